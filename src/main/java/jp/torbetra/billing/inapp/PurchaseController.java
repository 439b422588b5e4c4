/*
 * Relays a completed purchase to one statically held callback. regist stores the callback and
 * replaces any earlier one, and unregist clears it. purchaseComplete forwards the IDs only while a
 * callback is set.
 */
package jp.torbetra.billing.inapp;

public class PurchaseController {
	private static PurchaseCallback sPurchaseCallback;	
	
	/**
	 *	登録 
	 **/
	public static void regist(PurchaseCallback callback) {
		sPurchaseCallback = callback;
	}
	
	/**
	 * 登録解除
	 **/
	public static void unregist(PurchaseCallback callback) {
		sPurchaseCallback = null;
	}
	
	/**
	 * 通知
	 **/
	public static void purchaseComplete(String orderId, String productId) {
		if(sPurchaseCallback != null) {
			sPurchaseCallback.onPurchaseComplete(orderId,productId);
		}
	}
}
