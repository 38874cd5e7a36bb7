/*
 * Serializable description of an orderable item. Every value is a string, including price, so
 * callers must parse it themselves if they need a number. The goodsType string decides which kind
 * of item it is, as the class comment says, and catalogId applies only to album items.
 */
package com.belberix.baby.bean;

import java.io.Serializable;

/**
 * 可订购的商品（视频服务 goodsType "0"，其余为相册）
 */
public class GoodEntity implements Serializable {
	private String goodsId;
	private String goodsCode;
	private String goodsName;
	private String goodsType;
	private String price;
	// 相册商品所属的相册目录id
	private String catalogId;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * goodsCode has a setter but no getter here, so the value is only carried inside the object
	 * and through serialization.
	 */
	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}
}
