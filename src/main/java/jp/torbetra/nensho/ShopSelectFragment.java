/*
 * Shows the shop's entry screen with two image buttons: one opens a ShopCategoryFragment in store
 * purchase mode, the other in medal exchange mode. view_did_load runs on every resume and sets the
 * title, the back button, which pops the back stack, and the button listeners through
 * button_enabled. click_shop sets the new fragment's g_shop_purchase before committing, so the
 * mode is in place when that fragment starts.
 */
package jp.torbetra.nensho;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ShopSelectFragment extends Fragment {

    // ---------------------------------------------------------------------------------------------------
    // パブリック変数

    public int g_select_cateogry = 0;

    // ---------------------------------------------------------------------------------------------------
    // プライベート変数

    private TitleActivity context = null;
    private View          my_view = null;

    private A_DialogAlert g_dialog;

    // ----------------------------------------------------------------
    // Fragement にViewを設定
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // コンテキストを保持
        context = (TitleActivity) getActivity();

        my_view = inflater.inflate(R.layout.shop_select_layout, container, false);

        // Viewを返す
        return my_view;
    }

    // --------------------------------------------------------------------
    // アプリ復帰時処理
    @Override
    public void onResume() {
        super.onResume();

        MyLog.show(this, "onRsume");

        // 各種オブジェクトの初期化
        view_did_load();
    }

    // --------------------------------------------------------------------
    // アプリ退避時処理
    @Override
    public void onPause() {
        super.onPause();
    }

    // --------------------------------------------------------------------
    // 画面遷移時処理
    @Override
    public void onStop(){
        super.onStop();
    }

    // ---------------------------------------------------------------------------------------------------
    // view_did_load イベント
    private void view_did_load(){

        // メニューバータイトル
        ((TextView)my_view.findViewById(R.id.menu_bar_title)).setText(R.string.addon_title);

        // 戻るボタン処理
        ((Button)my_view.findViewById(R.id.HomeReturn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFragmentManager().popBackStack();
            }
        });

        // ボタンを有効にする
        button_enabled(true);
    }

    // ****************************************************************************
    // ボタンリスナーイベント
    public void button_enabled(boolean set){

        // ID 配列
        int id_set[] = { R.id.traning_category_button_0, R.id.traning_category_button_1};

        // Passing false removes the listeners from both buttons, so they stop reacting; true
        // attaches a fresh listener on each call.
        for(int i = 0;i < id_set.length;i ++) {

            int id = id_set[i];
            ImageButton body = (ImageButton) my_view.findViewById(id);

            // ボタンをクリック可能かどうかを設定する
            if (set) {

                // ボタンにクリックリスナを設定
                body.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Each button's tag must be numeric text; 0 opens store mode and any other
                        // number opens medal exchange.
                        int number = Integer.parseInt(view.getTag().toString());

                        switch (number){

                            // ストアモード
                            case 0:
                                click_shop(true);
                                break;

                            // メダル交換モード
                            default:
                                click_shop(false);
                                break;

                        }

                    }
                });
            }
            // クリックリスナを外す
            else {

                body.setOnClickListener(null);
            }
        }

    }

    // ****************************************************************************
    // ストア画面へ移行
    private void click_shop(boolean shop){

        // ShopCategoryFragment画面へ移行
        FragmentManager    fragmentManager = getFragmentManager();
        ShopCategoryFragment fragment      = new ShopCategoryFragment();
        fragment.g_shop_purchase = shop;

        // The fragment is added over android.R.id.content rather than replacing this one, and put
        // on the back stack so back removes it; the four animations cover enter, exit, pop-enter
        // and pop-exit.
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.fade_out)
                .addToBackStack(null)
                .add(android.R.id.content, fragment, "shop_category_fragment")
                .commit();
    }


}
