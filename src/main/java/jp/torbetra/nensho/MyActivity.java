/*
 * Wraps the Play Billing library for in-app products. onCreate builds the client with this
 * activity as the purchase listener and starts connecting. Each public call goes through connect,
 * which runs its work at once when the client is ready and otherwise after setup. New purchases
 * arrive in onPurchasesUpdated and owned ones through querySkuDetailsAsync. Both paths pass items
 * to saveItem and end by broadcasting a refresh on the UI thread.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

// Play Billing (4.0.0) の共通処理
public class MyActivity extends FragmentActivity implements PurchasesUpdatedListener {

    protected BillingClient billingClient;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        connect(null);
    }

    @Override protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }

    // 接続後に処理を実行
    private void connect(final Runnable next) {
        if (billingClient.isReady()) {
            if (next != null) next.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            // next runs whatever the setup result is, so a failed setup shows up as an error
            // result in the queries that follow.
            @Override public void onBillingSetupFinished(BillingResult result) {
                if (next != null) next.run();
            }

            // Nothing happens on disconnect; isReady is false afterwards, so the next connect call
            // starts a new connection.
            @Override public void onBillingServiceDisconnected() {
            }
        });
    }

    // 購入
    public void inAppPurchase(final String sku) {
        connect(new Runnable() {
            @Override public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, (result, list) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                        billingClient.launchBillingFlow(MyActivity.this, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                    } else {
                        // Errors are routed here to reuse the failure toast and the refresh. An OK
                        // result with an empty list passes the code check there and only
                        // refreshes.
                        onPurchasesUpdated(result, null);
                    }
                });
            }
        });
    }

    // 価格の取得と購入済みアイテムの復元
    public void querySkuDetailsAsync(final List<String> skus) {
        connect(new Runnable() {
            @Override public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, (result, list) -> {
                    if (list != null) {
                        for (SkuDetails details : list) savePrice(details);
                    }
                    // Owned purchases are queried even when the price query failed, so restoring
                    // does not depend on prices.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (r, purchases) -> {
                        for (Purchase purchase : purchases) {
                            // Pending purchases are not restored; only PURCHASED ones reach
                            // saveItem, with is_restore true.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) saveItem(purchase, true);
                        }
                        runOnUiThread(() -> refresh());
                    });
                });
            }
        });
    }

    @Override public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending and unknown states are skipped; only completed purchases are
                // acknowledged and saved.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), r -> { });
                }
                saveItem(purchase, false);
            }
        }
        runOnUiThread(() -> {
            int code = result.getResponseCode();
            // A user cancel shows no toast, and every outcome, failure included, refreshes the
            // screens.
            if (code != BillingClient.BillingResponseCode.OK && code != BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
            }
            refresh();
        });
    }

    // 各画面の再表示
    private void refresh() {
        // Sends one local broadcast per action name, each carrying command "refresh"; only
        // receivers in this process registered for these names get it.
        for (String name : new String[]{"shop_fragment", "shop_category_fragment", "traning_chara_fragment", "traning_costume_fragment"}) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(name).putExtra("command", "refresh"));
        }
    }

    /**
     * Does nothing here. An overriding subclass receives each completed purchase, with is_restore
     * false from onPurchasesUpdated and true from querySkuDetailsAsync.
     */
    public void saveItem(final Purchase item, final boolean is_restore) {
    }

    /**
     * Empty here; it is called once for each SkuDetails the price query returns.
     */
    public void savePrice(final SkuDetails details) {
    }
}
