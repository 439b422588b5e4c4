/*
 * Sets up app data when the activity is created, runs a startup sequence of queued steps, and
 * records in-app purchases and prices. Each step in the sequence removes the next command name
 * from method_array, and the chain goes on only when that step calls execute_sequence again,
 * either directly or from a dialog or button click. The goal step reads past_data rows one type at
 * a time (types 0 to 5) and adds medals for newly met goals. It stops at the first type with any
 * award and shows a popup whose close button resumes at the next type. The billing callbacks save
 * the bought addon code and the price of each sku.
 */
package jp.torbetra.nensho;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// アプリ固有の処理を行うクラスです。
public class PurchaseBaseActivity extends MyActivity {


    /**
     * Queue of command names that execute_sequence consumes from the front; check_execute_sequence
     * clears and refills it.
     */
    private ArrayList<String> method_array = new ArrayList<>();
    // 初期起動処理

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        A_Data.saveBooleanData(this, "amazon", false);
        // Runs on every creation, so this addon row is deleted again on each launch.
        A_DB.execute_sql(this, "delete from addon_2 where addon_code = 'AdditionalCostume_00_10';");

        // アプリの初期セットアップ
        if (InAppConfig.Companion.getAddonCode().isEmpty()) {
            // Init and both SQL loads run together, and only while getAddonCode() returns an empty
            // string.
            InAppConfig.Companion.init();
            set_medal_param();
            set_past_data_param();
        }
    }

    // メダルマスタのセットアップ
    private void set_medal_param() {
        try {
            // If reading the SQL file throws IOException, the flag below is never set and the
            // error is only logged.
            A_DB.execFileSql(this, "db_sql/set_medal_param.sql");
            A_Data.saveBooleanData(this, "set_medal_param", true);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("Comment", "error:" + e.getMessage());
        }
    }

    private void set_past_data_param() {
        try {
            // On IOException, "past_data" stays unset, just as the medal flag does above.
            A_DB.execFileSql(this, "db_sql/past_data.sql");
            A_Data.saveBooleanData(this, "past_data", true);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("Comment", "error:" + e.getMessage());
        }
    }

    // シーケンスの開始
    protected void check_execute_sequence() {
        // Clearing first makes a repeated call restart from the first step instead of appending
        // after leftover commands.
        method_array.clear();
        method_array.add("check_first_play");
        method_array.add("start_error_dialog");
        method_array.add("request_permission");
        method_array.add("goal_result");
        execute_sequence();
    }

    // シーケンスの実行
    private void execute_sequence() {
        // An empty queue ends the chain without doing anything.
        if (method_array.size() == 0) {
            return;
        }
        String command = method_array.get(0);
        Log.v("Comment", "Command:" + command);
        // The command is removed before dispatch because handlers call execute_sequence again;
        // otherwise the same command would run forever.
        method_array.remove(0);
        if (command.equals("check_first_play")) {
            check_first_play();

        } else if (command.equals("request_permission")) {
            // 権限の確認
            request_permission();

        } else if (command.equals("start_error_dialog")) {
            // エラーダイアログの起動
            MyUncaughtExceptionHandler.showBugReportDialogIfExist(this);
            // The next step starts right away rather than waiting for any dialog to close.
            execute_sequence();

        } else if (command.equals("goal_result")) {
            // 目標達成結果を確認
            goal_result(0);

        } else {
            // An unknown command does not call execute_sequence, so the remaining queued commands
            // never run.
            Log.v("Comment", "Command_not_found:" + command);
        }
    }

    // 初期起動の確認
    private void check_first_play() {
        // The default of true gives a fresh install the gift exactly once. Example: stored medal
        // "25" becomes "125", then the flag is saved as false.
        if (A_Data.loadBooleanData(this, "present_medal", true)) {
            String medal = A_NenshoUtil.load_profile(this, "medal", "0");
            int num = Integer.parseInt(medal) + 100;
            A_NenshoUtil.save_profile(this, "medal", "" + num);
            A_Data.saveBooleanData(this, "present_medal", false);
            String message = getString(R.string.get_medal100);
            // The sequence resumes only when the dialog's OK button is clicked.
            sequence_message(getString(R.string.attention), message);

        } else {
            // The date checks run only on launches without the gift, and then the queue continues
            // immediately.
            A_Util.serialDatecheck(this, PlayListActivity.goal_category_app);
            A_Util.serialTraningDatecheck(this);
            execute_sequence();
        }
    }

    /**
     * Because the OK handler always advances the queue, every call to this method also moves the
     * sequence forward once it is dismissed.
     */
    public void sequence_message(String title, String message) {
        final A_DialogAlert dialog = new A_DialogAlert(this);
        Map<String, String> map = new HashMap<>();
        map.put("type", "0.5");
        map.put("message_text_align", "center_vertical");
        dialog.dialog_message(this, title, message, "OK", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                execute_sequence();
            }
        }, null, map);
    }

    // 権限の確認
    protected void request_permission() {
        // The base version only advances the queue, so an override that neither calls this nor
        // otherwise continues the chain stops the sequence at this step.
        execute_sequence();
    }

    /**
     * For one type, compares the stored counter goal_count_<type> with each row's goal and skips
     * rows already marked "YES". Example: a count of 30 with unmarked goals of 10, 20 and 50
     * awards the first two.
     */
    private void goal_result(int type) {
        final String language = getString(R.string.language_head);
        // The database comes from the shared helper and is closed at the end of this call.
        final SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        // 各目標達成判定
        String sql = "select * from past_data where type = " + type + " order by past_index;";
        Cursor c = db.rawQuery(sql, null);
        // For an empty result the cursor is already after the last row, so the loop is skipped.
        c.moveToFirst();
        String message, submsg, goal_count;
        boolean do_comp = false;
        while (c.isAfterLast() == false) {
            int past_index = c.getInt(c.getColumnIndex("past_index"));
            String goal_type = A_Data.loadStringData(this, "goal_type_" + type + "_" + past_index, "");
            if (!goal_type.equals("YES")) {
                // When no counter has been saved for the type, every row of that type is skipped.
                goal_count = A_Data.loadStringData(this, "goal_count_" + type, null);
                if (goal_count != null) {
                    int count = Integer.parseInt(goal_count);
                    int goal = c.getInt(c.getColumnIndex("goal"));
                    Log.v("Comment", "type:" + type + "  count:" + count + " goal:" + goal);
                    if (count >= goal) {
                        // 目標達成
                        // 達成結果のメッセージの取得
                        int medal = c.getInt(c.getColumnIndex("medal"));
                        // The column named by the language_head string holds a format template,
                        // and the goal value is put into it.
                        message = String.format(c.getString(c.getColumnIndex(language)), goal);
                        // 取得メダル数のメッセージ
                        submsg = String.format(getString(R.string.medal_get_point), medal);
                        // メダル数を加える
                        String total_medal = A_NenshoUtil.load_profile(this, "medal", "0");
                        // Example: a stored total of "40" plus a row medal of 5 saves "45".
                        int num = Integer.parseInt(total_medal) + medal;
                        A_NenshoUtil.save_profile(this, "medal", "" + num);
                        A_Data.saveStringData(this, "goal_type_" + type + "_" + past_index, "YES");
                        // A past_index of 7 is handled as full completion. The stamp is chosen by
                        // type, which runs from 0 to 5 to match the six-entry array.
                        if (past_index == 7) {
                            // 完全達成
                            // スタンプの保存
                            String[] stamps = {"nensho_1_stamp_sp_01.png", "nensho_1_stamp_sp_02.png", "nensho_1_stamp_sp_03.png", "nensho_1_stamp_sp_04.png", "nensho_1_stamp_sp_05.png", "nensho_1_stamp_sp_06.png"};
                            A_Data.saveBooleanData(this, stamps[type], true);
                            show_comp_alert(message, type);
                        } else {
                            show_alert(message, submsg, type);
                        }
                        // Several rows can be awarded in one pass, and each one adds its own popup
                        // on top of the content.
                        do_comp = true;
                    }
                }
            }
            c.moveToNext();
        }
        c.close();
        db.close();
        // After any award the recursion stops here, and the popup's close button continues with
        // type + 1.
        if (do_comp) {
            return;
        }
        // 次の種類
        type = type + 1;
        // Types run from 0 to 5; after type 5 nothing further is checked and the sequence is over.
        if (type < 6) {
            goal_result(type);
        }
    }

    // 達成ポップアップの表示
    private void show_alert(String message, String submsg, int type) {
        // Captured so that the close handler resumes checking at the following type.
        final int next_type = type + 1;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View myview = inflater.inflate(R.layout.my_alert, null);

        Point point = A_Util.getDisplaySize(this);
        // The popup is added as a full-screen overlay on top of the activity's current content.
        addContentView(myview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // RelativeLayout 設定
        PercentRelativeLayout layout = (PercentRelativeLayout) myview.findViewById(R.id.messageBackground);
        // The height is the width times 0.69078946. Example: a width of 1080 gives a height of
        // 746.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(point.x, (int) (point.x * 0.69078946f));
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(relativeParams);

        FontFitTextView messageLabel = (FontFitTextView) myview.findViewById(R.id.messageLabel);

        messageLabel.setText(message);

        messageLabel = (FontFitTextView) myview.findViewById(R.id.subLabel);
        messageLabel.setText(submsg);

        // 終了ボタンの生成
        Button closebuttton = (Button) myview.findViewById(R.id.close_button);

        // クリックリスナーの登録
        closebuttton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The view is removed only while it is still attached, and then goal checking
                // continues.
                ViewGroup parent = (ViewGroup) myview.getParent();
                if (parent != null) {
                    parent.removeView(myview);
                }
                goal_result(next_type);
            }
        });

        // SEの再生
        A_VoiceController.init_voice(this, R.raw.decision21, null);
    }

    // 完全達成ポップアップの表示
    private void show_comp_alert(String message, int type) {
        final int next_type = type + 1;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View myview = inflater.inflate(R.layout.my_alert, null);

        Point point = A_Util.getDisplaySize(this);
        addContentView(myview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // RelativeLayout 設定
        PercentRelativeLayout layout = (PercentRelativeLayout) myview.findViewById(R.id.messageBackground);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(point.x, (int) (point.x * 0.69078946f));
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(relativeParams);

        // Uses the same layout as show_alert, but fills the title and shows fixed complete texts
        // instead of the medal sub message.
        FontFitTextView messageLabel = (FontFitTextView) myview.findViewById(R.id.titleLabel);
        messageLabel.setText(R.string.past_complete);

        messageLabel = (FontFitTextView) myview.findViewById(R.id.messageLabel);
        // Only this message label is recolored; the title and sub labels keep the layout's colors.
        messageLabel.setText(message);
        // 色の変更
        messageLabel.setTextColor(Color.rgb(210, 168, 62));

        messageLabel = (FontFitTextView) myview.findViewById(R.id.subLabel);
        messageLabel.setText(R.string.past_sub_complete);

        // 終了ボタンの生成
        Button closebuttton = (Button) myview.findViewById(R.id.close_button);

        // クリックリスナーの登録
        closebuttton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Works the same way as in show_alert: detach if still attached, then check the
                // next type.
                ViewGroup parent = (ViewGroup) myview.getParent();
                if (parent != null) {
                    parent.removeView(myview);
                }
                goal_result(next_type);
            }
        });

        // SEの再生
        A_VoiceController.init_voice(this, R.raw.decision21, null);
    }

    @Override public void saveItem(final Purchase item, final boolean is_restore) {
        super.saveItem(item, is_restore);
        // 購入されたスキュー
        String sku = item.getSkus().get(0);
        String work = InAppConfig.Companion.getAddonMode().get(sku);
        // A sku missing from the addon mode map gets no addon record; only the base class handling
        // runs.
        if (work == null) {
            return;
        }
        int addon_mode = Integer.parseInt(work);
        // 取得したアドオンコードの保存
        A_NenshoUtil.save_addon_code(this, addon_mode, sku, "0"); // 0 = 購入済み (A_DB.check_voice_purchase, ShopFragment.get_purchase_enabled)
        // Runs after the code is saved as purchased, for the same addon mode.
        A_NenshoUtil.update_addon_code(this, addon_mode);
    }

    @Override public void savePrice(final SkuDetails details) {
        super.savePrice(details);
        // 商品のスキューと価格の保存
        String sku = details.getSku();
        String price = details.getPrice();
        // Stored under "addon_price_" followed by the sku, as the formatted price string from the
        // billing library.
        A_Data.saveStringData(this, "addon_price_" + sku, price);
    }
}
