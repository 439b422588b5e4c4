/*
 * Holds a shared static catalog of items, each pairing a product ID with a string resource ID, an
 * int resId and a file name.
 */
package jp.torbetra.billing.inapp;

import jp.torbetra.nensho_eng.R;

public class CatalogEntry {

    /**
     * The IDs are the reserved static test products of Google Play in-app billing. Each entry has
     * resId -1 and a null file name.
     */
    public static final CatalogEntry[] CATALOG = new CatalogEntry[] {
        new CatalogEntry("android.test.canceled",
                R.string.android_test_canceled,-1,null),
        new CatalogEntry("android.test.refunded",
                R.string.android_test_refunded,-1,null),
        new CatalogEntry("android.test.item_unavailable",
                R.string.android_test_item_unavailable,-1,null),
        };
    
    
    
    public String productId;
    public int nameId;
    public int resId;
    public String fileName;

    public CatalogEntry(String prodId,int nameid,int resId,String fileName) {
        this.productId = prodId;
        this.nameId = nameid;
        this.resId = resId;
        this.fileName = fileName;
    }
}
