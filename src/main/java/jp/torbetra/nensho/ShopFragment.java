/*
 * Lists shop add-ons read from the SQLite tables addon_0, addon_1 and addon_2, and lets the user
 * buy them through the activity's in-app purchase or by spending medals stored in the profile.
 * g_select_cateogry chooses the listing, and category 2 is a three-step drill-down (characters,
 * then trainings, then matching costumes) tracked by now_costume_addon, now_character and
 * now_traning, with the back button walking back up. Each resume rebuilds the listeners and
 * reloads the list through view_did_load, makelistView and readListItem. Buying goes from
 * purchase_listener to purchase or medal_purchase. After a medal exchange, or a "refresh" local
 * broadcast received while resumed, refresh re-reads ownership and redraws the rows and the medal
 * count.
 */
package jp.torbetra.nensho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// =========================================================================================
public class ShopFragment extends Fragment {

    // ---------------------------------------------------------------------------------------------------
    // パブリック変数

    public int g_select_cateogry = 0;

    // ---------------------------------------------------------------------------------------------------
    // プライベート変数

    private TitleActivity context = null;
    private View          my_view = null;
    private ListView      listView = null;

    /**
     * True selects store purchase mode and false selects medal exchange mode; readListItem reads
     * it to choose the price source, the buy listener to choose purchase() or medal_purchase(),
     * and update_coint_text to decide whether to show the medal count.
     */
    public boolean    g_shop_purchase                 = true;
    /**
     * Held as a field so the confirm button's listener, created inside the same dialog call, can
     * dismiss the dialog it belongs to.
     */
    private A_DialogAlert g_dialog;

    // アドオンアイテムリスト
    List<EpisodeItem> list = new ArrayList<>();

    // ---------------------------------------------------------------------------------------------------
    // ブロードキャストレシーバ
    private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only broadcasts sent to the "shop_fragment" action reach here, and only while the
            // fragment is resumed; the intent is expected to carry a "command" extra, and any
            // value other than "refresh" is ignored.
            String command = intent.getStringExtra("command");

            if(command.equals("refresh")){

                refresh();
            }
        }
    };

    // ----------------------------------------------------------------
    // Fragement にViewを設定
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // コンテキストを保持
        context = (TitleActivity) getActivity();

        my_view = inflater.inflate(R.layout.shop_layout, container, false);

        // Viewを返す
        return my_view;
    }

    // --------------------------------------------------------------------
    // アプリ復帰時処理
    @Override
    public void onResume() {
        // The receiver is registered here and removed in onPause, so refresh requests arrive only
        // while the list is on screen; view_did_load then rebuilds the list from the database on
        // every resume.
        super.onResume();

        // ブロードキャスト登録
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCommandRecivier, new IntentFilter("shop_fragment"));

        // 各種オブジェクトの初期化
        view_did_load();
    }

    // --------------------------------------------------------------------
    // アプリ退避時処理
    @Override
    public void onPause() {
        super.onPause();

        // ブロードキャストの登録を解除
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCommandRecivier);
    }

    // --------------------------------------------------------------------
    // 画面遷移時処理
    @Override
    public void onStop(){
        super.onStop();
    }

    // ---------------------------------------------------------------------------------------------------
    // view_did_load イベント
    private int now_costume_addon = 0;
    /**
     * 99 means no character or training has been chosen; otherwise these hold list positions from
     * the category 2 drill-down and are put straight into the costume query's character and
     * traning filters.
     */
    private int now_character     = 99;
    private int now_traning       = 99;

    private void view_did_load(){

        // コイン描画
        update_coint_text();

        // Resetting the step to 0 makes every resume restart category 2 at its first list
        // (characters), whatever step was shown before.
        now_costume_addon = 0;

        // 戻るボタン処理
        ((Button)my_view.findViewById(R.id.HomeReturn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In category 2, back walks up the drill-down: from the training list (step 2) it
                // clears the training and reloads the character list, from the costume list (step
                // 99) it sets step 1 so readListItem reloads the training list, and only from the
                // character list (step 1) does it leave the fragment. Other categories leave at
                // once.
                if(g_select_cateogry == 2){

                    switch(now_costume_addon){
                        // トレーニング選択時
                        case 2:
                            now_traning       = 99;
                            now_costume_addon = 0;
                            readListItem(g_select_cateogry);
                            break;
                        // キャラクター選択時
                        case 1:
                            now_character = 99;
                            getFragmentManager().popBackStack();
                            break;
                        // カテゴリ選択時
                        case 99:
                            now_costume_addon = 1;
                            readListItem(g_select_cateogry);
                            break;
                    }
                }
                else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // リストビュー初期化
        makelistView();
    }

    // ---------------------------------------------------------------------------------------------------
    // リストビュー初期化
    public void makelistView(){

        listView = my_view.findViewById(R.id.shop_category_view);

        // リストビューの初期化
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(0);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);      // 選択を有効に
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.setSoundEffectsEnabled(false);    // クリック時の音を消す
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Row clicks act only in category 2 and only on the character and training lists;
                // in the costume list (step 99) and in other categories clicks do nothing, and
                // rows not yet owned are ignored.
                if(g_select_cateogry == 2){

                    EpisodeItem item = (EpisodeItem)adapterView.getItemAtPosition(i);

                    if(now_costume_addon < 99) {

                        if (!item.purchased) return;

                        MyLog.show(this,"g_select_category" + g_select_cateogry);

                        switch(now_costume_addon) {

                            // トレーニングカテゴリ決定時
                            case 2:
                                // The list position i, not a column value, is stored as the chosen
                                // training; the costume query compares it directly with the
                                // traning column.
                                now_traning = i;
                                break;

                            // キャラクター選択時
                            case 1:
                                // Likewise the list position is stored as the chosen character and
                                // later compared with the character column.
                                now_character = i;
                                break;
                        }

                        // The current step decides what loads next: step 1 loads the training
                        // list, step 2 the costume list.
                        readListItem(g_select_cateogry);

                    }
                }
            }
        });

        // リストアイテムを読み込む
        readListItem(g_select_cateogry);
    }

    // ---------------------------------------------------------------------------------------------------
    // リストアイテムの表示
    private void readListItem(int g_select_category){

        // メニューバータイトル
        TextView menu_bar_title = my_view.findViewById(R.id.menu_bar_title);

        // リストアイテムの初期化
        list.clear();

        // Stays null for category 0, which makes the query return every row of addon_0.
        String AND = null;

        // コスチューム・追加環境の場合
        if(     g_select_cateogry == 2) {

            // now_costume_addon is the drill-down step: 0 = not started, 1 = character list shown,
            // 2 = training list shown, 99 = costume list shown. Each branch loads the list for the
            // next step and advances the step, so the value on entry names the list currently on
            // screen. Example: after a character click, step 1 loads addon_0 and sets step 2.
            switch(now_costume_addon){

                // トレーニング選択時
                case 2:
                    now_costume_addon = 99;

                    menu_bar_title.setText(R.string.shop_costume_addon_title);

                    if(now_costume_addon == 99) {

                        // Costumes come from addon_2, limited to store-type rows with an Android
                        // product code that match the chosen positions; e.g. now_traning 1 and
                        // now_character 0 add "traning = 1 and character = 0".
                        AND = " addon_type==0 and addon_code_android is not null and traning = "+ now_traning + " and character = "+ now_character;
                    }

                    // The parameter, spelled differently from the field g_select_cateogry, picks
                    // the table addon_N; it is overwritten per step while the field stays 2.
                    g_select_category = 2;

                    break;

                // キャラクター選択時
                case 1:
                    now_costume_addon = 2;
                    menu_bar_title.setText(R.string.shop_story_addon_title);
                    // The training list comes from addon_0, skipping rows whose total_index is 4
                    // or 5.
                    g_select_category = 0;
                    AND = " total_index <> 4 and total_index <> 5 ";
                    break;

                // カテゴリ選択時
                case 0:
                    now_costume_addon = 1;
                    menu_bar_title.setText(R.string.shop_chara_addon_title);
                    g_select_category = 1;
                    AND = " total_index <> 4 and total_index <> 5 ";
                    break;
            }
        }
        else if(g_select_cateogry == 1){

            menu_bar_title.setText(R.string.shop_chara_addon_title);
            // Category 1 also drops the row with total_index 0.
            AND = " total_index > 0 and total_index <> 4 and total_index <> 5 ";
        }
        else if(g_select_cateogry == 0){

            menu_bar_title.setText(R.string.shop_story_addon_title);
        }

        // 言語モードを取得
        int lang_mode = Integer.parseInt(A_NenshoUtil.load_profile(context, "language_mode", A_PointSystem.get_language_mode(context) + ""));

        // Training icons are picked by the row's total_index (0 to 3) and take now_character + 1
        // as a three-digit number; e.g. total_index 2 with now_character 0 gives
        // "squat_cos_c001_00".
        String icon_name[] = { "situp_cos_c%03d_00", "pusuup_cos_c%03d_00", "squat_cos_c%03d_00", "backex_cos_c%03d_00"};

        // DBヘルパーにソートした要素を渡す
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        // The table suffix comes from the parameter, so category 2 reads addon_1, addon_0 or
        // addon_2 by step; AND is the WHERE clause and rows are sorted by total_index.
        Cursor cursor = db.query("addon_"+ g_select_category,
                new String[]{"*"},
                AND,
                null,
                null,
                null,
                "total_index");

        // カーソルの先頭に
        cursor.moveToFirst();
        EpisodeItem sb = null;

        // カーソル末端までループ
        while (!cursor.isAfterLast()) {

            // lits配列にEpisodeItemを追加して行く
            sb = new EpisodeItem();
            // Every row shares purchase_listener; ShopItemAdapter tags the buy button with the row
            // so the listener can find it.
            sb.listener  = purchase_listener;
            // An enabled value of 0 marks the add-on as owned; any other value means not yet
            // owned.
            sb.purchased = (cursor.getInt(cursor.getColumnIndex("enabled")) == 0 )?true:false;
            sb.purchase_code = cursor.getString(cursor.getColumnIndex("addon_code_android"));
            sb.mode          = cursor.getInt(cursor.getColumnIndex("mode"));

            // プライスを設定
            String local_price = A_Data.loadStringData(getContext(), "addon_price_" + sb.purchase_code, "");

            // 購入モード時
            if(g_shop_purchase){

                // 価格を入れる
                sb.price         = local_price;
            }
            // メダル交換モード時
            else {

                // Medal mode uses the coin column as the price, turning null into an empty string,
                // while store mode uses the price saved under "addon_price_" plus the code, empty
                // when none was saved; medal_purchase later parses this text as an integer.
                String str = cursor.getString(cursor.getColumnIndex("coin"));
                if(str == null) str = "";

                // 価格を入れる
                sb.price = str;
            }

            // コスチューム選択時
            if(g_select_cateogry == 2){

                // 次へのボタンを表示
                if(now_costume_addon == 99) sb.next = false;
                else sb.next = (sb.purchased)?true:true;

                // トレーニングカテゴリ
                if(g_select_category == 0){
                    // Training rows in category 2 always get the next-arrow, since only the
                    // costume step hides it, and their icon is built from the pattern array
                    // instead of the icon column.
                    int total_index = cursor.getInt(cursor.getColumnIndex("total_index"));
                    sb.icon_name = String.format(icon_name[total_index], now_character + 1);
                    // Column names come from string resources, so the resource set for the current
                    // locale decides which title and description columns are read.
                    sb.title     = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_traning_title)));

                    if(!sb.purchased && total_index > 0){

                        sb.episode   = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_need_description)));
                    }
                    else {
                        // A training row with total_index 0, or one already enabled, is shown as
                        // owned with its normal description; only a locked row with total_index
                        // above 0 shows the requirement text.
                        sb.purchased = true;
                        sb.episode   = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_traning_description)));
                    }
                }
                // その他のカテゴリ
                else {

                    sb.icon_name = cursor.getString(cursor.getColumnIndex("icon"));
                    // 英語(ボイス付き)の場合の処理
                    if(g_select_category == 1 && lang_mode == 2){

                        // In addon_1 with language mode 2 the title is read from title_eng_cv
                        // instead of the resource-named column.
                        sb.title = cursor.getString(cursor.getColumnIndex("title_eng_cv"));
                    }
                    else {

                        sb.title = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_title)));
                    }

                    // キャラクターが未購入の場合
                    if(g_select_category == 1 && !sb.purchased){

                        // Locked characters show the requirement text; owned characters and every
                        // addon_2 costume row show the normal description.
                        sb.episode = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_need_description)));
                    }
                    // 購入済みの場合
                    else {
                        sb.episode = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_description)));
                    }
                }
            }
            else {

                // 英語(ボイス付き)の場合の処理
                if(g_select_category == 1 && lang_mode == 2){

                    sb.title = cursor.getString(cursor.getColumnIndex("title_eng_cv"));
                }
                else {
                    sb.title = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_title)));
                }
                sb.episode   = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_description)));
                sb.icon_name = cursor.getString(cursor.getColumnIndex("icon"));
                // Outside category 2 rows never show the next-arrow, so owned rows get the
                // disabled purchased button.
                sb.next      = false;
            }

            // List order follows the query's total_index order, and the click handler's stored
            // positions refer to this order.
            list.add(sb);

            //次へ
            cursor.moveToNext();
        }

        // Cursor and database are closed after every load; each call opens them again.
        cursor.close();
        db.close();

        // アダプターを指定
        ShopItemAdapter adapter = new ShopItemAdapter(context, 0, list);

        // アダプターをセット
        listView.setAdapter(adapter);
    }

    // ***************************************************************************************************
    // 取得ボタンリスナー
    private View.OnClickListener purchase_listener = new View.OnClickListener() {
        // The row comes from the button's tag; store mode passes its product code to the
        // activity's in-app purchase flow, and medal mode passes the whole row to medal_purchase.
        @Override
        public void onClick(View v) {

            // 購入ボタンのタグを取得
            EpisodeItem item = (EpisodeItem) v.getTag();

            // 購入モード
            if(g_shop_purchase) {

                // アプリ内課金処理
                purchase(item.purchase_code);
            }
            // コイン交換モード
            else {

                // コイン交換処理
                medal_purchase(item);
            }
        }
    };

    // ***************************************************************************************************
    // アプリ内課金処理
    private void purchase(String purchase_code){

        // アプリ内課金処理開始
        context.inAppPurchase(purchase_code);
    }

    // ***************************************************************************************************
    // メダル購入処理
    private void medal_purchase(EpisodeItem item){

        // メダルの所持数を読み込む
        int medal = Integer.parseInt(A_NenshoUtil.load_profile(context, "medal", "0"));
        // Both values are parsed as integers, so item.price must be decimal text here. Example: 50
        // medals and a price of 30 open the exchange confirmation, while 20 medals open the
        // not-enough notice.
        int price = Integer.parseInt(item.price);

        // もメダルが足りない場合
        if(medal < price){
            // This notice has only an OK button and no listener, so nothing changes.
            Map<String, String> extra = new HashMap<>();
            extra.put("type", "0.6");
            extra.put("message_text_align", "center");
            g_dialog = new A_DialogAlert(getActivity());
            g_dialog
                    .dialog_message(getActivity(),
                            getString(R.string.attention),
                            getString(R.string.medal_not_enough),
                            getString(R.string.ok),
                            null,
                            null,
                            null,
                            extra);
        }
        // メダルが足りる場合
        else {
            Map<String, String> extra = new HashMap<>();
            extra.put("type", "0.6");
            extra.put("message_text_align", "center");
            g_dialog = new A_DialogAlert(getActivity());
            // The price fills the message format; confirming dismisses the dialog and runs
            // push_medal_accept, while cancel does nothing.
            g_dialog
                    .dialog_message(getActivity(),
                            getString(R.string.dialog_kakunin),
                            String.format(getString(R.string.medal_purchase_title), price),
                            getString(R.string.medal_exchange),
                            getString(R.string.dl_cancel),
                            new View.OnClickListener() {
                        // At confirm time the medal count is read again and reduced by the price,
                        // floored at 0, then the add-on is recorded for its mode with value "0",
                        // the add-on data for that mode is updated, and refresh redraws the list
                        // and count.
                        @Override
                        public void onClick(View view) {

                            // ダイアログを閉じる
                            g_dialog.dismiss();

                            // 交換処理
                            push_medal_accept(item);
                        }
                    },
                            null,
                            extra);
        }
    }

    // ***************************************************************************************************
    // メダル購入処理
    private void push_medal_accept(EpisodeItem item){

        // メダルの所持数を読み込む
        int medal = Integer.parseInt(A_NenshoUtil.load_profile(context, "medal", "0")) - Integer.parseInt(item.price);

        // メダルが0以下なら0を格納
        if(medal < 0) medal = 0;

        // メダル数を保存
        A_NenshoUtil.save_profile(context, "medal", medal + "");

        // 購入したアドオンを記録
        A_NenshoUtil.save_addon_code(context, item.mode, item.purchase_code, "0");

        // アドオン情報を更新
        A_NenshoUtil.update_addon_code(context, item.mode);

        // リフレッシュ
        refresh();
    }

    // ***************************************************************************************************
    // リフレッシュ
    private void refresh(){

        // Ownership of each row with a product code is checked again against all three tables, so
        // buttons switch to purchased without reloading the list; rows without a code keep their
        // flag. The medal count is redrawn too.
        if(list != null) {

            for(EpisodeItem item:list){

                if(item.purchase_code != null) {

                    // 購入状態を更新
                    item.purchased = get_purchase_enabled(item.purchase_code);
                }
            }

            // ディスプレイを更新
            ((ShopItemAdapter) listView.getAdapter()).notifyDataSetChanged();

            // リフレッシュ
            listView.invalidateViews();
        }

        // コイン描画
        update_coint_text();

    }

    // ***************************************************************************************************
    // 購入状態取得
    private boolean get_purchase_enabled(String addon_code){

        // 購入状態を更新(購入されていなければNG)
        boolean state = false;

        // DBヘルパーにソートした要素を渡す
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        // The same code is bound to all three placeholders; a row in any addon table with enabled
        // 0, addon_type 0 and that code counts as owned.
        Cursor cursor = db.rawQuery("select addon_code_android,mode from addon_0 where addon_code_android is not null and addon_type == 0 and enabled = 0 and addon_code_android = ?" +
                " union " +
                "select addon_code_android,mode from addon_1 where addon_code_android is not null and addon_type == 0 and enabled = 0 and addon_code_android = ?" +
                " union " +
                "select addon_code_android,mode from addon_2 where addon_code_android is not null and addon_type == 0 and enabled = 0 and addon_code_android = ?;",
                new String[]{addon_code, addon_code, addon_code});

        // カーソルの先頭に
        cursor.moveToFirst();

        // Any result row means owned; an empty result leaves false.
        if(!cursor.isAfterLast()) {

            // 検索結果があれば購入済み
            state = true;
        }

        cursor.close();
        db.close();

        return state;
    }

    // ***************************************************************************************************
    // コインテキスト同期
    private void update_coint_text(){

        // 購入モードの場合は処理しない
        if(g_shop_purchase) return;

        // メダルの所持数を読み込む
        int coin = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "medal", "0"));

        // Store mode has already returned, leaving this text untouched; medal mode makes it
        // visible and shows the profile's medal count, 0 when none is saved, between the two label
        // strings.
        TextView coin_text = my_view.findViewById(R.id.coin_text);
        coin_text.setVisibility(View.VISIBLE);

        coin_text.setText(getString(R.string.medal_su) + coin + getString(R.string.medal_tanni));
    }
}
