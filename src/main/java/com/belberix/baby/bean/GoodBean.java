/*
 * Plain mutable holder that pairs an ImageView with the order time, goods name and price text for
 * one gallery page. Every field stays null until its setter runs.
 */
package com.belberix.baby.bean;

import android.widget.ImageView;

/**
 * 订购记录画廊中的一页：封面图片和订购信息
 */
public class GoodBean {
	private ImageView view;
	private String orderTime;
	private String goodsName;
	private String price;

	public ImageView getView() {
		return view;
	}

	public void setView(ImageView view) {
		this.view = view;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
