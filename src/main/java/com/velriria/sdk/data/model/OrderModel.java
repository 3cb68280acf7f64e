/*
 * Carries one purchase order as a mutable bean. The constructors fill the request fields supplied
 * by the game, while orderId, purchaseData and purchaseCode are assigned only through their
 * setters and stay null until then. No field is validated, so empty or null ids pass straight
 * through.
 */
package com.velriria.sdk.data.model;

public class OrderModel {
	private String cpOrderId;
	private String extData;
	private String gameGoodsId;
	/**
	 * Stored as a float, so a price such as 0.1 is held only approximately and should not be
	 * compared for exact equality.
	 */
	private float goodsPrice;
	private String goodsPriceUnit;
	private String googleGoodsId;
	private String orderId;
	private String serverId;
	private String uid;
	private String purchaseData;
	private String purchaseCode;
	
	/**
	 * Leaves every field at its default, including goodsPriceUnit, which is null here rather than
	 * the "USD" the seven-argument constructor supplies.
	 */
	public OrderModel() {
		
	}
	/**
	 * Parameters arrive in a different order from the field declarations. goodsPriceUnit is always
	 * set to "USD", so a call with price 4.99f produces an order priced 4.99 in USD whatever goods
	 * ids are passed.
	 */
	public OrderModel(String uid,String serverId,String cpOrderId,String gameGoodsId,String googleGoodsId, float goodsPrice,String extData)
	{
		this.uid=uid;
		this.serverId=serverId;
		this.cpOrderId=cpOrderId;
		this.gameGoodsId=gameGoodsId;
		this.googleGoodsId=googleGoodsId;
		this.goodsPrice=goodsPrice;
		this.extData=extData;
        this.goodsPriceUnit ="USD";
	}
	/**
	 * Same as the seven-argument form, except that the last argument becomes goodsPriceUnit
	 * exactly as given, so passing null leaves the unit null.
	 */
	public OrderModel(String uid,String serverId,String cpOrderId,String gameGoodsId,String googleGoodsId, float goodsPrice,String extData,String googleGoodsPriceUnit)
	{
		this.uid=uid;
		this.serverId=serverId;
		this.cpOrderId=cpOrderId;
		this.gameGoodsId=gameGoodsId;
		this.googleGoodsId=googleGoodsId;
		this.goodsPrice=goodsPrice;
		this.extData=extData;
		this.goodsPriceUnit =googleGoodsPriceUnit;

	}
	
	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getExtData() {
		return extData;
	}

	public String getGameGoodsId() {
		return gameGoodsId;
	}

	public float getGoodsPrice() {
		return goodsPrice;
	}
	
	public String getGoodsPriceUnit() {
		return goodsPriceUnit;
	}

	public String getGoogleGoodsId() {
		return googleGoodsId;
	}

	public String getOrderId() {
		return orderId;
	}
	public String getPurchaseCode() {
		return purchaseCode;
	}
	public String getPurchaseData() {
		return purchaseData;
	}

	public String getServerId() {
		return serverId;
	}
	public String getUid() {
		return uid;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setExtData(String extData) {
		this.extData = extData;
	}

	public void setGameGoodsId(String gameGoodsId) {
		this.gameGoodsId = gameGoodsId;
	}

	public void setGoodsPrice(float goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	
	public void setGoodsPriceUnit(String goodsPriceUnit) {
		this.goodsPriceUnit = goodsPriceUnit;
	}

	public void setGoogleGoodsId(String googleGoodsId) {
		this.googleGoodsId = googleGoodsId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPurchaseCode(String purchaseCode) {
		this.purchaseCode = purchaseCode;
	}
	
	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
