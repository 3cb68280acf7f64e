/*
 * Holds an order as returned with server result fields: errorCode and errorMessage sit alongside
 * the order data, and nothing here checks that the two agree. Fields that are never set keep Java
 * defaults, so errorCode reads 0 and price reads 0.0 until set.
 */
package com.velriria.sdk.data.model;

public class ServerOrderModel {
	/**
	 * Holds a single string, unlike the int array held in GameModel's czmethods.
	 */
	private String czmethod;
	private int errorCode;
	private String errorMessage;
	private String goodsId;
	private String orderId;
	private float price;
	private String unit;
	
	public String getCzmethod() {
		return czmethod;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public String getOrderId() {
		return orderId;
	}
	public float getPrice() {
		return price;
	}
	public String getUnit() {
		return unit;
	}
	public void setCzmethod(String czmethod) {
		this.czmethod = czmethod;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
}
