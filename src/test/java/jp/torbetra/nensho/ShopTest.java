/*
 * Walks through the shop screens from the title. Before each test the shop menu is opened, and
 * openShop then picks either the store or the medal exchange. List rows are built through their
 * adapters and clicked with performItemClick, and each click advances the host by 200 ms so that
 * the next fragment is in place. The tests check the medal balance in the profile and the enabled
 * column of the add-on tables, which reads "-1" while locked and "0" once unlocked. They cover
 * prices saved through savePrice, a purchase that finds no store, restore, and purchases handed
 * straight to onPurchasesUpdated.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Shop: Title -> shop -> store or medal exchange -> category -> add-ons; purchase, exchange, restore. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * Set again before every test by startAtTitle.
	 */
	private Host host;
	private TitleActivity title;

	@Before
	public void startAtTitle() {
		host = new Host();
		title = host.toTitle();
		host.run(500);
		host.click(R.id.app_store_button);
	}

	// the 100 first-start medals do not buy a story (500) but buy Mayu's sportswear (100)
	@Test
	public void medalExchange() {
		assertEquals("100", medal());
		ListView categories = openShop(false);
		itemClick(categories, 0); // stories
		// Opening a category shows the current balance, which is 100 here.
		assertEquals("Medals: 100 medals", text(frag("shop_fragment"), R.id.coin_text));
		ListView items = list("shop_fragment");
		assertEquals("Push-up Story", text(row(items, 1), R.id.title));
		// The story costs 500 against the 100 held, so the exchange is refused with the not-enough
		// message and the balance and lock stay as they were.
		row(items, 1).findViewById(R.id.purchase_button).performClick();
		host.run(100);
		assertEquals(title.getString(R.string.medal_not_enough), dialogText(R.id.message));
		dialogButton(R.id.positive_button);
		assertEquals("100", medal());
		assertEquals("-1", enabled("addon_0", "epsode_00_00"));

		// Popping once returns to the category list, whose ListView is still the categories view.
		title.getSupportFragmentManager().popBackStackImmediate();
		itemClick(categories, 2); // costumes
		items = list("shop_fragment");
		// The list keeps its view while each click refills it, so items stays valid across both
		// clicks.
		itemClick(items, 0); // Mayu
		itemClick(items, 0); // sit-ups
		assertEquals("Sportswear", text(row(items, 0), R.id.title));
		Button buy = row(items, 0).findViewById(R.id.purchase_button);
		// In the medal exchange the purchase button shows the medal price rather than a store
		// price.
		assertEquals("100", buy.getText().toString());
		buy.performClick();
		host.run(100);
		dialogButton(R.id.positive_button); // exchange
		// 100 held minus the price of 100 leaves 0, and the costume's row is set to enabled "0".
		assertEquals("0", medal());
		assertEquals("0", enabled("addon_2", "costume_00_01"));
		assertEquals(title.getString(R.string.purchased), text(row(items, 0), R.id.purchase_button));
		assertEquals("Medals: 0 medals", text(frag("shop_fragment"), R.id.coin_text));

		// the sportswear opens in the training's costume screen (Title -> training -> sit-ups -> costume)
		while (title.getSupportFragmentManager().popBackStackImmediate()) ;
		A_NenshoUtil.save_profile(title, "user_name", "Taro");
		host.click(R.id.traning_button);
		host.click(R.id.traning_category_button_0);
		host.click(R.id.traning_mode_button_3);
		ListView costumes = list("traning_costume_fragment");
		View sportswear = row(costumes, 1);
		assertEquals("Sportswear", text(sportswear, R.id.title));
		assertEquals(View.GONE, sportswear.findViewById(R.id.locked).getVisibility());
		itemClick(costumes, 1);
		// Picking the row saves 24 under costume_type_0_0.
		assertEquals(24, A_Data.loadIntData(title, "costume_type_0_0", 0));
	}

	// prices Play gave are listed; a purchase attempt finds no Play Store and ends unpaid
	@Test
	public void storePurchaseEndsUnpaid() throws Exception {
		// A SkuDetails parsed from JSON carries the price string "$1.99" for epsode_00_00.
		title.savePrice(new SkuDetails("{\"productId\":\"epsode_00_00\",\"type\":\"inapp\",\"price\":\"$1.99\"}"));
		openShop(true);
		itemClick(list("shop_category_fragment"), 0); // stories
		ListView items = list("shop_fragment");
		Button buy = row(items, 1).findViewById(R.id.purchase_button);
		assertEquals("$1.99", buy.getText().toString());
		// Items with no saved price show an empty button text.
		assertEquals("", text(row(items, 2), R.id.purchase_button)); // no price from Play
		buy.performClick();
		host.run(500);
		// Robolectric has no Play Store, so the purchase fails with a toast. The lock, price and
		// medals stay unchanged.
		assertEquals(title.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("-1", enabled("addon_0", "epsode_00_00"));
		assertEquals("$1.99", text(row(list("shop_fragment"), 1), R.id.purchase_button));
		assertEquals("100", medal());
	}

	// restore asks Play, which answers nothing here, and reports its result
	@Test
	public void restore() {
		ListView categories = openShop(true);
		// The store menu has four rows, and the last one (index 3) is restore.
		assertEquals(4, categories.getCount());
		itemClick(categories, 3);
		assertEquals(title.getString(R.string.restore_purchase_message), dialogText(R.id.message));
		dialogButton(R.id.positive_button);
		host.run(500);
		// With no purchases returned, restore still reports success and unlocks nothing.
		assertEquals(title.getString(R.string.restore_successful), dialogText(R.id.message));
		assertEquals("-1", enabled("addon_0", "epsode_00_00"));
	}

	// a purchase handed to the program's billing listener unlocks the add-on; a pending one does not
	@Test
	public void handedPurchaseUnlocks() throws Exception {
		openShop(true);
		itemClick(list("shop_category_fragment"), 1); // characters
		ListView items = list("shop_fragment");
		assertEquals("", text(row(items, 0), R.id.purchase_button));

		// In the billing library's JSON a purchaseState of 4 reads as pending, which leaves the
		// add-on locked.
		title.onPurchasesUpdated(ok(), Collections.singletonList(purchase("chacter_02", 4)));
		host.run(100);
		assertEquals("-1", enabled("addon_1", "chacter_02"));

		// A purchaseState of 0 reads as purchased, which sets enabled to "0" and marks the first
		// row as purchased.
		title.onPurchasesUpdated(ok(), Collections.singletonList(purchase("chacter_01", 0)));
		host.run(100);
		assertEquals("0", enabled("addon_1", "chacter_01"));
		assertEquals(title.getString(R.string.purchased), text(row(items, 0), R.id.purchase_button));
		assertEquals("", text(row(items, 1), R.id.purchase_button));
	}

	// ---- helpers
	private ListView openShop(boolean store) {
		// Category button 0 opens the store and button 1 opens the medal exchange. The "Costumes"
		// check confirms that the category list has loaded.
		host.click(store ? R.id.traning_category_button_0 : R.id.traning_category_button_1);
		ListView categories = list("shop_category_fragment");
		assertEquals("Costumes", text(row(categories, 2), R.id.title));
		return categories;
	}

	private Fragment frag(String tag) {
		Fragment f = title.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, f);
		return f;
	}

	private ListView list(String tag) {
		// Every shop fragment holds its list under the same id, shop_category_view.
		return frag(tag).getView().findViewById(R.id.shop_category_view);
	}

	private View row(ListView lv, int i) {
		// A new row built by the adapter with no view to reuse, so it reflects the current data
		// even when it is off screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	private void itemClick(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i, lv.getItemIdAtPosition(i));
		host.run(200);
	}

	private static String text(Object holder, int id) {
		// Accepts either a fragment, whose root view is searched, or a view.
		View v = holder instanceof Fragment ? ((Fragment) holder).getView() : (View) holder;
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog still showing counts, so a dismissed dialog fails here.
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		host.run(200);
	}

	private String medal() {
		return A_NenshoUtil.load_profile(title, "medal", "0");
	}

	private String enabled(String table, String code) {
		// Reads the enabled column of the row in the given add-on table whose addon_code_android
		// equals code.
		return A_DB.return_sql_result(title, table, "enabled", "addon_code_android = '" + code + "'");
	}

	private static BillingResult ok() {
		return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
	}

	private static Purchase purchase(String sku, int state) throws Exception {
		// A Purchase parsed from JSON with the dummy signature "sig", already acknowledged and
		// holding the chosen state.
		return new Purchase("{\"orderId\":\"GPA.test\",\"packageName\":\"jp.torbetra.nensho_eng\",\"productId\":\"" + sku
				+ "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + sku + "\",\"acknowledged\":true}", "sig");
	}
}
