/*
 * Holds SKU details and purchases in two hash maps, keyed by product id and by SKU, which the
 * package-private adders fill. It answers lookups by item type by scanning every stored purchase.
 */
package com.velriria.sdk.iabutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory 
{
	Map<String,SkuDetails> skus;
	Map<String,Purchase> purchases;
	
	Inventory()
	{
		skus=new HashMap<String,SkuDetails>();
		purchases=new HashMap<String,Purchase>();
	}
	
	public List<String> getPurchaseIdsByType(String itemType)
	{
		List<String> ids=new ArrayList<>();
		// Result order follows HashMap iteration, so it is unspecified. An empty list comes back
		// when nothing matches.
		for(Purchase purchase:purchases.values()){	
			if(purchase.getItemType().equals(itemType)){
				ids.add(purchase.getSku());
			}
		}
		
		return ids;
	}
	
	void addPurchase(Purchase p)
	{
		// Keyed by SKU, so a second purchase with the same SKU replaces the first.
		purchases.put(p.getSku(), p);
	}
	
	void addSku(SkuDetails s)
	{
		skus.put(s.getProductId(), s);
	}
	
	public List<Purchase> getPurchasesByType(String skuType)
	{
		List<Purchase> purchaseList=new ArrayList<>();
		for(Purchase purchase:purchases.values()){
			if(purchase.getItemType().equals(skuType)){
				purchaseList.add(purchase);
			}
		}
		return purchaseList;		
	}

}
