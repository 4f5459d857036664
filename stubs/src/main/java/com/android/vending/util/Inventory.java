/* Stand-in for the in-app billing helper's inventory: the purchases owned, by SKU. */
package com.android.vending.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
