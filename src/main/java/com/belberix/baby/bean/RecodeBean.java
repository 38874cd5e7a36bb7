/*
 * Serializable order record holding an amount, a date, a type and a goods name, all as strings.
 * money is kept as text, not as a number. type has a setter but no getter here.
 */
package com.belberix.baby.bean;

import java.io.Serializable;

/**
 * 订购记录
 */
public class RecodeBean implements Serializable {
	private String money;
	// 订购日期 yyyy-MM-dd
	private String orderDate;
	private String type;
	private String goodsName;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
}
