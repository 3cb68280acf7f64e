/*
 * Parses the purchase JSON once, in the constructor, into final fields, and keeps the raw JSON and
 * the signature for verification and logging. optString turns missing keys into empty strings
 * instead of failing, so only malformed JSON throws JSONException.
 */
package com.velriria.sdk.iabutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌订单信息
 */
public class Purchase {
	// 商品类型
	private final String itemType;
	// Json信息
	private final String originalJson;
	// 谷歌订单号
	private final String transactionNumber;
	// 商品标识
	private final String sku;
	// 下单时附带的 SDK 订单号
	private final String developerPayload;
	// 消耗用的令牌
	private final String token;
	// 签名
	private final String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(this.originalJson);
		this.transactionNumber = o.optString("orderId");
		this.sku = o.optString("productId");
		this.developerPayload = o.optString("developerPayload");
		// Uses purchaseToken when token is absent; when both are missing the value is an empty
		// string, which consumeAsync rejects with -1002.
		this.token = o.optString("token", o.optString("purchaseToken"));
		this.signature = signature;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getGoodsId() {
		return sku;
	}

	/**
	 * SDK 订单号
	 */
	public String getOrderId() {
		return developerPayload;
	}

	/**
	 * 谷歌订单号
	 */
	public String getTransactionNumber() {
		return transactionNumber;
	}

	public String getPurchaseData() {
		return originalJson;
	}

	public String getToken() {
		return token;
	}

	public String getSignature() {
		return signature;
	}
}
