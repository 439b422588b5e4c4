/*
 * Abstract listener that receives the order ID and product ID once a purchase completes.
 */
package jp.torbetra.billing.inapp;

public abstract class PurchaseCallback {
	public abstract void onPurchaseComplete(String orderId,String productId);
}
