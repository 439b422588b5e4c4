/*
 * Holds the sellable add-on SKUs read from the database. init must run before the getters return
 * anything. It clears both collections and refills them from tables addon_0 to addon_2, taking
 * rows with a non-null Android code and addon_type 0.
 */
package jp.torbetra.nensho;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// アプリ内課金の設定 (Kotlin の companion object を Java から呼ぶ形: InAppConfig.Companion.xxx())
public class InAppConfig {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private final List<String> addonCode = new ArrayList<>();
        private final Map<String, String> addonMode = new HashMap<>();

        private Companion() {
        }

        // 販売するアドオンのスキュー
        public List<String> getAddonCode() {
            return addonCode;
        }

        // スキュー -> アドオンテーブル ("0"〜"2")
        public Map<String, String> getAddonMode() {
            return addonMode;
        }

        public void init() {
            addonCode.clear();
            addonMode.clear();
            SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
            for (int i = 0; i < 3; i++) {
                Cursor c = db.rawQuery("select addon_code_android from addon_" + i + " where addon_code_android is not null and addon_type == 0;", null);
                while (c.moveToNext()) {
                    addonCode.add(c.getString(0));
                    // The value is the table index as text. A SKU found in two tables is listed
                    // twice and maps to the later table's index.
                    addonMode.put(c.getString(0), "" + i);
                }
                c.close();
            }
            db.close();
        }
    }
}
