/*
 * Shows the shop category list inside TitleActivity. On each resume it rebuilds the list from the
 * addon_category table and wires the row clicks: a row either opens a ShopFragment for its
 * category or starts a purchase restore. The restore path sets g_restore_flg and asks
 * TitleActivity to query the add-on SKUs. Later, a local broadcast with the command "refresh"
 * makes refresh show the success dialog once and update the medal text. The receiver is registered
 * only between onResume and onPause, so refresh commands sent while the fragment is paused are not
 * received here.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCategoryFragment extends Fragment {
    private View my_view;
    /**
     * Passed to readListItem each time the list is rebuilt.
     */
    public int g_select_cateogry= 0;
    /**
     * The host activity cast once in onCreateView. It is used as the adapter's context and to
     * start the SKU query during a restore, so this fragment must be hosted by TitleActivity.
     */
    private TitleActivity context = null;

    private ListView listView = null;

    /**
     * Set to true when a restore starts and cleared by refresh, so only the first refresh after a
     * restore shows the success dialog.
     */
    private boolean g_restore_flg =false;
    /**
     * Handed on unchanged to each ShopFragment opened from this list.
     */
    public boolean g_shop_purchase =true;
    private A_DialogAlert g_dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = (TitleActivity) getActivity();
        // レイアウトを定義ファイルから読み込んで生成し、Viewを取得
        my_view = inflater.inflate(R.layout.shop_layout, container, false);

        return my_view;
    }
    @Override
    public void onResume() {
        super.onResume();
        MyLog.show(this, "onResume");

        // Broadcastの受信設定
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCommandRecivier, new IntentFilter("shop_category_fragment"));

        view_did_load();
    }

    @Override
    public void onPause(){
        super.onPause();

        // receiverの登録を解除
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCommandRecivier);
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    private void view_did_load() {
        ((TextView) my_view.findViewById(R.id.menu_bar_title)).setText(R.string.shop_category_title);

        Button home = (Button) my_view.findViewById(R.id.HomeReturn);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry, returning to the screen that sits beneath it.
                getFragmentManager().popBackStack();
            }
        });
        // メダル残数
        update_coint_text();

        makelistView();
    }

    public void makelistView(){
        listView = (ListView) my_view.findViewById(R.id.shop_category_view);

        // リストセット
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(0);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.setSoundEffectsEnabled(false);		// リストのクリック音
        // ボタンコントロールを優先
        listView.setItemsCanFocus(true);



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // クリックしたアイテムを取得します
                EpisodeItem item = (EpisodeItem) parent.getAdapter().getItem(position);
                // The row with category_index 3 is the restore entry; every other row opens that
                // category's shop.
                if(item.no==3){
                    // リストア
                    g_restore_flg =true;
                    restore_purchase();
                }else{
                    click_cateogry(item.no);
                }
            }
        });

        readListItem(g_select_cateogry);
    }


    public void readListItem(int i) {
        String where = null;
        // AU_PASSPORT users see only categories 1 and 2, so the restore row is not listed for
        // them. Otherwise no filter is applied and all rows appear.
        if(A_Data.loadBooleanData(getActivity(), "AU_PASSPORT",false)){
            where = " category_index > 0 and category_index < 3 ";
        }
        List<EpisodeItem> items = new ArrayList<EpisodeItem>();
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        String[] columns = { getString(R.string.tb_category),"category_index"};

        // Sorted by category_index, so rows appear in index order. The title column name comes
        // from the tb_category string resource.
        Cursor cursor = db.query("addon_category",columns, where,null, null, null, "category_index");
        boolean mov_flg = cursor.moveToFirst();
        while (mov_flg) {
            EpisodeItem item = new EpisodeItem();
            item.title = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_category)));
            // Rows with index 3 get no arrow, which matches the restore handling in the click
            // listener.
            item.next = cursor.getInt(cursor.getColumnIndex("category_index")) != 3;
            item.no = cursor.getInt(cursor.getColumnIndex("category_index"));
            items.add(item);
            mov_flg = cursor.moveToNext();
        }
        cursor.close();
        db.close();
        // アダプター設定
        ShopCategoryItemAdapter itemAdapter = new ShopCategoryItemAdapter(context, 0, items);
        listView.setAdapter(itemAdapter);
    }

    public  void click_cateogry(int index){
        FragmentManager fm = getFragmentManager();
        ShopFragment fragment= new ShopFragment();
        fragment.g_select_cateogry = index;
        fragment.g_shop_purchase = g_shop_purchase;
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The four animations cover enter and exit, plus the enter and exit used when this entry
        // is popped.
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.addToBackStack(null);
        // The fragment is added over the activity's content view rather than replacing this one.
        // The back-stack entry lets popBackStack remove it again.
        fragmentTransaction.add(android.R.id.content, fragment, "shop_fragment");
        fragmentTransaction.commit();
    }

    private void restore_purchase(){
        // 復元ダイアログ表示
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0.5");
        params.put("message_text_align", "center");
        g_dialog = new A_DialogAlert(getActivity());
        g_dialog.dialog_message(getActivity(), getString(R.string.restore_purchase), getString(R.string.restore_purchase_message), getString(R.string.yes), getString(R.string.no),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 閉じる
                        if(g_dialog!=null) {
                            g_dialog.dismiss();
                        }
                        // The restore continues in TitleActivity; its completion is expected as
                        // the "refresh" broadcast handled by mCommandRecivier.
                        context.querySkuDetailsAsync(InAppConfig.Companion.getAddonCode());
                    }

                },
                null, params);
    }


    private void refresh(){
        // Without a pending restore, refresh returns at once, so routine refresh broadcasts show
        // no dialog.
        if(g_restore_flg==false)
            return;

        g_restore_flg =false;

        // 同期が終わったら表示を更新する
        update_coint_text();
        // 復元ダイアログ表示
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0.5");
        params.put("message_text_align", "center");
        g_dialog = new A_DialogAlert(getActivity());
        // Passes only a yes label and no listeners.
        g_dialog.dialog_message(getActivity(), getString(R.string.restore_purchase), getString(R.string.restore_successful), getString(R.string.yes), null,
                null,
                null, params);
    }
    // メダル数表示
    private  void update_coint_text(){
        // The medal text stays hidden for users without AU_PASSPORT. For AU_PASSPORT users the
        // stored medal string is parsed, defaulting to "0" when none is saved.
        if(!A_Data.loadBooleanData(getActivity(), "AU_PASSPORT",false))
            return;

        String medal = A_NenshoUtil.load_profile(getActivity(),"medal" ,"0");

        TextView coin_text = (TextView) my_view.findViewById(R.id.coin_text);
        coin_text.setVisibility(View.VISIBLE);
        coin_text.setText( getString(R.string.medal_su) + Integer.parseInt(medal) +getString(R.string.medal_count));
    }


    private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            // When a restore is pending, refresh also calls update_coint_text, so in that case the
            // text is updated twice.
            if(command.equals("refresh")){
                // 画面表示の更新
                refresh();
                update_coint_text();
            }
        }
    };
}
