/*
 * Wraps one product's JSON text, parsing it once in the constructor to get the product id and
 * keeping the raw string for toString.
 */
package com.velriria.sdk.iabutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息
 */
public class SkuDetails {
	// Json信息
	private final String originalJson;
	// 商品标识
	private final String productId;
	
	/**
	 * 构造商品信息
	 */
	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		this.originalJson = jsonSkuDetails;
		// Throws JSONException if the text is not a JSON object, so no SkuDetails is built from
		// bad input.
		JSONObject o = new JSONObject(this.originalJson);
		// optString gives an empty string rather than null when productId is absent.
		this.productId = o.optString("productId");
		o.optString("type");
		o.optString("price");
		o.optLong("price_amount_micros");
		o.optString("price_currency_code");
		o.optString("title");
		o.optString("description");
	}

	/**
	 * 获取商品标识
	 */
	public String getProductId() {
		return this.productId;
	}

    /**
     * 获取字符串信息
     */
    @Override
	public String toString() {
		return "SkuDetails:" + this.originalJson;
	}
}
