/* Stand-in for the in-app billing helper's purchase: its SKU and developer payload. */
package com.android.vending.util;

public class Purchase {

	final String sku;
	final String developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase(sku:" + sku + ")";
	}
}
