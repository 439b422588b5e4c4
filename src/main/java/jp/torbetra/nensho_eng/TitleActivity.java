package jp.torbetra.nensho_eng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import jp.torbetra.billing.inapp.BillingService;
import jp.torbetra.billing.inapp.PurchaseCallback;
import jp.torbetra.billing.inapp.PurchaseController;

public class TitleActivity extends Activity implements AnimationListener, OnCompletionListener{

    public	static boolean g_english_mode = true;
    // Menu Item ID
    private static final int ID_MENUITEM_EXIT	= 101;
    private static final int ID_RESTORE_ITEM	= 200;
    int g_item_no = 0;
    int g_animation_no = 0;
    DataAssist g_da = new DataAssist(this);
    //Play_store OBJ
    private ListView	google_play_list = null;
    private AlertDialog google_play_dialog = null;
    private GoogleAddonItemAdapter  google_play_adapter = null;

    // チェック用
    private NenshoPurchaseCallback mNenshoPurchaseCallback;
    BillingService mBillingService;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  音声はメディアに
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        // タイトルバーなし・全画面
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.title);

        if(!g_english_mode){
            //シリアル確認
            check_parchase();
        }

        //開始シナリオナンバーを更新
        Assist_PointSystem_Util.get_active_senario_no(this,0);
        Assist_PointSystem_Util.get_active_senario_no(this,1);
        Assist_PointSystem_Util.get_active_senario_no(this,2);

        //表示
        appear_title();

        //ボタンをロック
        enable_clickable(false);

        //新データのポートのためのコード//
        int before_max = g_da.da_loadIntData("senario_voice_max", -1);
        //シナリオデータが無い場合
        if(g_da.da_loadIntData("clear_scenario0",-1) == -1){
            //シナリオ発声データがある場合
            if(before_max > 10){
                //すべてにクリア印をつける
                for(int i=0;i<9;i++){
                    g_da.da_saveIntData("clear_scenario"+i, 1);
                }
                //無料ポイントを設定
                g_da.da_saveIntData("point_system_0", 4000);
            }
            //シナリオ発声データが不明
            else if(before_max != -1){
                //クリア分のシナリオデータを作成
                int senario_no = g_da.da_loadIntData("senario_no");
                for(int i=0;i<senario_no;i++){
                    g_da.da_saveIntData("clear_scenario"+i, 1);
                }
                ArrayList point = Assist_Plist_Util.getArray(Assist_Plist_Util.read_plist(this, "free_point.plist"),"point");
                //ポイントを修正
                g_da.da_saveIntData("point_system_0", Integer.parseInt(point.get(senario_no).toString()));
            }

        }

        //発声テストを終わる
        Assist_PointSystem_Util.turn_off_voice(this);

        //アニメーションの開始
        start_animation();


    }

    //クリックさせる！
    private void enable_clickable(boolean flg){
        Button start_button = (Button)findViewById(R.id.start_button);
        Button traning_button = (Button)findViewById(R.id.traning_button);
        Button profile_button = (Button)findViewById(R.id.profile_button);
        Button collection_button = (Button)findViewById(R.id.collection_button);
        Button app_store_button = (Button)findViewById(R.id.app_store_button);
        Button mail_button = (Button)findViewById(R.id.mail_button);


        start_button.setClickable(flg);
        traning_button.setClickable(flg);
        profile_button.setClickable(flg);
        collection_button.setClickable(flg);
        app_store_button.setClickable(flg);

        if(!g_english_mode){
            mail_button.setClickable(flg);
        }
        else{
            mail_button.setVisibility(View.GONE);
        }
    }

    //アニメーションの開始
    private void start_animation(){
        TextView front = (TextView)findViewById(R.id.front);
        AlphaAnimation animation_front = new AlphaAnimation(1,1);
        animation_front.setDuration(1000);
        animation_front.setFillAfter(true);
        animation_front.setAnimationListener(this);
        front.startAnimation(animation_front);
    }

    private void appear_animation(){
        //購入からの場合なら第一回避
        Bundle bundle = getIntent().getExtras();
        if(bundle!= null){
            if(bundle.getString("purchase") == null){
                this.speak_voice(R.raw.se_m_pv_001);}
            }
        TextView front = (TextView)findViewById(R.id.front);
        AlphaAnimation animation_front = new AlphaAnimation(1,0);
        animation_front.setDuration(1000);
        animation_front.setFillAfter(true);
        animation_front.setAnimationListener(this);


        front.startAnimation(animation_front);


    }

    //ユーザ情報が存在するかチェック
    private boolean check_data(){
        boolean flg = false;

        //名前が存在するかチェック (入れるのを必須)

        if(Assist_Data_Util.da_loadStringData(this, "user_name").toString().length()>=1){
            //年齢が存在するかチェック
            int age  = (Assist_Data_Util.da_loadIntData(this,"user_age"));
            if(age >= 1){

                //体重を確認
                float weight  = (Assist_Data_Util.da_loadFloatData(this,"user_weight"));

                if(!(weight < 1)){
                    flg = true;
                }
            }
        }


        return flg;
    }

    //タイトルの表示
    private void appear_title(){

        Button start_button = (Button)findViewById(R.id.start_button);
        Button traning_button = (Button)findViewById(R.id.traning_button);
        Button profile_button = (Button)findViewById(R.id.profile_button);
        Button collection_button = (Button)findViewById(R.id.collection_button);
        Button app_store_button = (Button)findViewById(R.id.app_store_button);

        //ユーザ情報が見つからない場合

        if(!check_data()){
	        	start_button.setBackgroundResource(R.drawable.start_button);
	        	collection_button.setVisibility(View.INVISIBLE);
	            traning_button.setVisibility(View.INVISIBLE);
	            traning_button.setClickable(false);
	        	start_button.setBackgroundResource(R.drawable.start_first_button);
	        	app_store_button.setVisibility(View.INVISIBLE);
        }
        //ユーザ情報がある場合
        else{
            //初回モード解除
            Assist_Data_Util.da_saveIntData(this, "first_start", 1);
        }

        //すべてのクリアがなければ
        if(g_da.da_loadIntData("clear_scenario0",-1) != 1){
            collection_button.setVisibility(View.INVISIBLE);
            traning_button.setVisibility(View.INVISIBLE);
            traning_button.setClickable(false);
        }

    }


    public void onAnimationEnd(Animation animation) {
        if(g_animation_no == 0){
            g_animation_no++;
            appear_animation();
        }
        else{
            enable_clickable(true);
        }

    }
    public void onAnimationRepeat(Animation animation) {

    }
    public void onAnimationStart(Animation animation) {

    }

    public void onClick(View v) {
        //ボタン連打対策
        v.setClickable(false);
        if(v.getTag().equals("start_button")){
            start_button();
        }
        else if(v.getTag().equals("traning_button")){
            traning_button();
        }
        else if(v.getTag().equals("collection_button")){
            collection_button();
        }
        else if(v.getTag().equals("profile_button")){
            Intent intent = new Intent(this,ProfileView.class);
            startActivity(intent);
            finish();
        }
        else if(v.getTag().equals("mail_button")){
            send_claim();
        }
        else if(v.getTag().equals("app_store_button")){
            if(!g_english_mode){
                Intent intent = new Intent(this,AddonView.class);
                startActivity(intent);
                finish();
            }
            else{
                v.setClickable(true);
                show_google_play_alert();
            }
        }
        else{
            debug();
            v.setClickable(true);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent e)
    {

        // ホームキーと戻るキーは無効
        if( e.getAction() == KeyEvent.ACTION_DOWN ){
            switch( e.getKeyCode() ){
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }

        }

        return super.dispatchKeyEvent(e);
    }
    //終了ダイアログ
    private void show_dialog(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.title_activity_kakunin)
                .setMessage(R.string.title_activity_dialog_title_return)
                .setPositiveButton(R.string.title_activity_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.title_activity_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which ) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void debug(){

        String str_items[] = {"閉じる","開放","通常シナリオポイント加算","追加シナリオ１ポイント加算","追加シナリオ２ポイント加算",
                "addon1OK","addon2OK","addon1NO","addon2NO",
                "mode0 add 100","mode1 add 100","mode2 add 100",
                "mode0 add 200","mode1 add 200","mode2 add 200",};

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle("Debug")
                .setItems(str_items, new DialogInterface.OnClickListener(){
                    public void onClick( DialogInterface dialog, int whichButton ){
                        dialog.dismiss();
                        set_clear_data(whichButton);
                    }
                })
                .create().show();



    }

    private void set_clear_data(int whichButton){

        switch(whichButton){
            case 0:
                Assist_Data_Util.da_saveIntData(this, "point_system_0", 0);
                Assist_Data_Util.da_saveIntData(this, "point_system_1", 0);
                Assist_Data_Util.da_saveIntData(this, "point_system_2", 0);

            case 1:

                for(int i=0;i<15;i++){
                    Assist_Data_Util.da_saveIntData(this, "clear_scenario"+i, (whichButton));
                }
                break;
            case 2:
                Assist_Data_Util.da_saveIntData(this, "point_system_0", 5000);
                break;
            case 3:
                Assist_Data_Util.da_saveIntData(this, "point_system_1", 5000);
                break;
            case 4:
                Assist_Data_Util.da_saveIntData(this, "point_system_2", 5000);
                break;
            case 5:
                Assist_Data_Util.da_saveBooleanData(this, "episode_addon_1",true);
                break;
            case 6:
                Assist_Data_Util.da_saveBooleanData(this, "episode_addon_2",true);
                break;
            case 7:
                Assist_Data_Util.da_saveBooleanData(this, "episode_addon_1",false);
                break;
            case 8:
                Assist_Data_Util.da_saveBooleanData(this, "episode_addon_2",false);
                break;
            case 9:
                Assist_Data_Util.da_saveIntData(this, "point_system_0", Assist_Data_Util.da_loadIntData(this, "point_system_0") + 100);
                break;
            case 10:
                Assist_Data_Util.da_saveIntData(this, "point_system_1", Assist_Data_Util.da_loadIntData(this, "point_system_1") + 100);
                break;
            case 11:
                Assist_Data_Util.da_saveIntData(this, "point_system_2", Assist_Data_Util.da_loadIntData(this, "point_system_2") + 100);
                break;
            case 12:
                Assist_Data_Util.da_saveIntData(this, "point_system_0", Assist_Data_Util.da_loadIntData(this, "point_system_0") + 200);
                break;
            case 13:
                Assist_Data_Util.da_saveIntData(this, "point_system_1", Assist_Data_Util.da_loadIntData(this, "point_system_1") + 200);
                break;
            case 14:
                Assist_Data_Util.da_saveIntData(this, "point_system_2", Assist_Data_Util.da_loadIntData(this, "point_system_2") + 200);
                break;
            default:


        }


    }
    //メニュー生成
    @Override
    public boolean onCreateOptionsMenu( Menu menu ){
        super.onCreateOptionsMenu(menu);
        menu.add(0,ID_MENUITEM_EXIT,  0,R.string.menu_end).setIcon(R.drawable.cross);
        if(!g_english_mode){
            menu.add(1,ID_RESTORE_ITEM,  1,R.string.restore_item).setIcon(R.drawable.refresh);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected( int featureId, MenuItem item ){
        switch(item.getItemId()){
            case ID_MENUITEM_EXIT:
                show_dialog();
                break;
            case ID_RESTORE_ITEM:
                mBillingService.restoreTransactions();
                break;
        }

        return true;
    }

    private void start_button(){
        //名前が存在するかチェック

        if(g_da.da_loadStringData("user_name").toString().length()>0){
            Intent intent = new Intent(this,EpisodeView.class);
            startActivity(intent);
            finish();
        }
        else{
            Intent intent = new Intent(this,ProfileView.class);
            startActivity(intent);
            finish();
        }
    }

    private void collection_button(){
        Intent intent = new Intent(this,CollectionView.class);
        startActivity(intent);
        finish();
    }

    //トレーニング画面へ
    private void traning_button(){
        //名前が存在するかチェック
        if(g_da.da_loadStringData("user_name").toString().length()>0){
            Intent intent = new Intent(this,TraningView.class);
            startActivity(intent);
            finish();
        }
        else{
            Intent intent = new Intent(this,ProfileView.class);
            startActivity(intent);
            finish();
        }
    }

    //音声処理
    private void speak_voice(int resource_id){
        //音声再生
        Uri fileUri = Uri.parse("android.resource://" + getPackageName() + "/" + resource_id);
        MediaPlayer player = new MediaPlayer();

        try {
            player.reset();
            player.setDataSource(getApplicationContext(), fileUri);
            player.prepare();
            player.seekTo(0);
            player.setVolume(1.0f, 1.0f);
            player.setLooping(false);
            player.setOnCompletionListener(this);
            player.start();


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //発声終了処理
    public void onCompletion(MediaPlayer mp){

        mp.stop();
        mp.release();
    }


    private void check_parchase(){
        // アプリ内課金のチェック
        // 購入情報復旧のための処理を行う

        mBillingService = new BillingService();
        mBillingService.setContext(this);
        // コールバックをマネージャーにインスタンスを保持しておく
        mNenshoPurchaseCallback = new NenshoPurchaseCallback();
        PurchaseController.regist(mNenshoPurchaseCallback);
        boolean isFirst = Assist_Data_Util.da_loadBooleanData(this, "is_first2.1", true);
        // 初回はRestoreTransactionsを呼び出す
        if(isFirst){
            // フラグ切り替え
            Assist_Data_Util.da_saveBooleanData(this, "is_first2.1", false);
            mBillingService.restoreTransactions();

        }else{
            // 購入後は購入する証拠が無く、復元ができないためここで処理を終わる
            Bundle bundle = getIntent().getExtras();
            if(bundle == null){
                // Preferenceからisパースのフラグを確認して、Restoreするかを決める
                boolean isPurchase = Assist_Data_Util.da_loadBooleanData(this, "is_purchase", false);
                if(isPurchase){
                    // 購入後の場合は一度も終了処理（onDestory)を通っていないので、
                    // 購入したアドオンを設定する処理が走っていないと思われる。
                    Assist_Data_Util.da_saveBooleanData(this, "is_purchase", false);
                    // ReStoreを行って、アドオンの購入状態を戻す
                    mBillingService.restoreTransactions();
                    return;
                }
            }

            if(bundle!= null){
                if(bundle.getString("purchase") == null){

                    //アドオンの設定が正しいかを確認する（保険的な処理）
                    boolean ad_1 = Assist_Data_Util.da_loadBooleanData(this, "episode_addon_1");
                    boolean ad_2 = Assist_Data_Util.da_loadBooleanData(this, "episode_addon_2");
                    boolean ep_1 = Assist_Data_Util.da_loadBooleanData(this, getString(R.string.epsode_00_00));
                    boolean ep_2 = Assist_Data_Util.da_loadBooleanData(this, getString(R.string.epsode_01_00));

                    if(ad_1 != ep_1){
                        if(ep_1)
                            change_ad("result", getString(R.string.epsode_00_00));
                        else
                            change_ad("cancel", getString(R.string.epsode_00_00));
                    }
                    if(ad_2 != ep_2){
                        if(ep_2)
                            change_ad("result", getString(R.string.epsode_01_00));
                        else
                            change_ad("cancel", getString(R.string.epsode_01_00));
                    }
                }else{
                    String str = bundle.getString("purchase");
                    if(str != null){
                        boolean flg = mBillingService.requestPurchase(str);
                        // 購入項目のIDでのパースが終わったのでフラグをOFF
                        Assist_Data_Util.da_saveBooleanData(this, "is_purchase", false);
                        if(!flg){
                            // エラーのトースト
                            Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

        }
    }

    class NenshoPurchaseCallback extends PurchaseCallback{
        @Override
        public void onPurchaseComplete(String status,String product_id) {
            change_ad(status, product_id);
        }
    }

    // 課金処理の完了時に呼ばれる処理（PurchaseCallBackからも復旧処理で呼ばれる）
    public void change_ad(String status, String product_id){


        //アドオン設定変更
        if(status.equals("result")){
            if(product_id.equals(getString(R.string.epsode_00_00))){
                Assist_Data_Util.da_saveBooleanData(this, "episode_addon_1",true);
                //すべてのクリアを提供
                int i=0;
                for(i=0;i<9;i++){
                    Assist_Data_Util.da_saveIntData(this, "clear_scenario"+i, 1);
                }
                //ポイントを提供
                Assist_Data_Util.da_saveIntData(this, "point_system_0", 5000);
            }
            if(product_id.equals(getString(R.string.epsode_01_00))){
                Assist_Data_Util.da_saveBooleanData(this, "episode_addon_2",true);
                //すべてのクリアを提供
                int i=0;
                for(i=0;i<9;i++){
                    Assist_Data_Util.da_saveIntData(this, "clear_scenario"+i, 1);
                }
                Assist_Data_Util.da_saveIntData(this, "point_system_0", 5000);
            }

        }

        else if(status.equals("cancel")){
            //アドオン回収　アドオンが回収
            if(product_id.equals(getString(R.string.epsode_00_00))){
                Assist_Data_Util.da_saveBooleanData(this, "episode_addon_1",false);
                //追加シナリオのクリアを取り消す
                int i=0;
                for(i=9;i<12;i++){
                    Assist_Data_Util.da_saveIntData(this, "clear_scenario"+i, 0);
                }
            }
            if(product_id.equals(getString(R.string.epsode_01_00))){
                Assist_Data_Util.da_saveBooleanData(this, "episode_addon_2",false);
                //追加シナリオのクリアを取り消す
                int i=0;
                for(i=12;i<16;i++){
                    Assist_Data_Util.da_saveIntData(this, "clear_scenario"+i, 0);
                }
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!g_english_mode){
            PurchaseController.regist(mNenshoPurchaseCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!g_english_mode){
            PurchaseController.unregist(mNenshoPurchaseCallback);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!g_english_mode){
            mBillingService.unbind();
        }
    }
    //問い合わせメール入力ダイアログ
    private void send_claim(){
        View inflate_setting = LayoutInflater.from(this).inflate(R.layout.mail_form, null);
        final EditText text = (EditText)inflate_setting.findViewById(R.id.mail_edittext);
        final RatingBar star = (RatingBar)inflate_setting.findViewById(R.id.mail_rate);
        new AlertDialog.Builder(this)
                .setTitle(R.string.mail_head)
                .setView(inflate_setting)
                .setCancelable(false)
                .setPositiveButton(R.string.mail_send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
                        //読み込み
                        send_mail(text.getText().toString(),star.getNumStars());
                    }
                })
                .setNeutralButton(R.string.mail_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.dismiss();
                        enable_clickable(true);
                    }
                })
                .create().show();

    }

    private void send_mail(String mes,int rate){

        String star = "";
        for(int i=0;i<rate;i++){
            star+=getString(R.string.mail_star);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mailhost.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.mail_head)+(getString(R.string.mail_review)+"[#]".replace("#", star)));
        intent.putExtra(Intent.EXTRA_TEXT, mes);
        startActivity(intent);


        enable_clickable(true);
    }

    //play_Storeを開く
    private void google_play(int no){
        if(no == 0){
            Uri uri = Uri.parse(getString(R.string.market_addon1));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
        else{
            Uri uri = Uri.parse(getString(R.string.market_addon2));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
        finish();

    }

    //アドオン一覧ダイアログの表示
    public void show_google_play_alert(){
        google_play_list = new ListView(this);
        //共通設定
        google_play_list.setScrollingCacheEnabled(false);
        google_play_list.setCacheColorHint(0);
        google_play_list.setBackgroundResource(R.drawable.pinkback);
        google_play_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        google_play_list.setClickable(true);
        google_play_list.setFocusable(true);
        google_play_list.setFocusableInTouchMode(true);
        google_play_list.setSoundEffectsEnabled(false);
        google_play_list.setItemsCanFocus(true);


        google_play_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                google_play_dialog.dismiss();
                google_play(position);

            }
        });

        this.read_google_play_list();

        google_play_dialog = new AlertDialog.Builder(this)
                .setNegativeButton(R.string.traning_cancel, null)
                .setView(google_play_list)
                .create();

        google_play_dialog.show();

    }
    public void read_google_play_list(){

        int[] google_play = {R.drawable.shit_upaddon_icon,R.drawable.push_upaddon_icon};
        int[] title = {R.string.addon_title_1,R.string.addon_title_2};
        int[] subtitle = {R.string.addon_sub_title_1,R.string.addon_sub_title_2};
        boolean[] flg = {false,false};

        ArrayList<GoogleAddonItem> view_list = new ArrayList<GoogleAddonItem>();

        for(int i=0;i < google_play.length;i++){
            GoogleAddonItem item = new GoogleAddonItem();
            item.title = this.getString(title[i]);
            item.image_no = google_play[i];
            //改行対応
            item.subtitle = getString(subtitle[i]).replace(" + ", "\n");
            item.play_ok = flg[i];

            view_list.add(item);

        }

        google_play_adapter = new GoogleAddonItemAdapter(this, 0, view_list);
        google_play_list.setAdapter(google_play_adapter);

    }


}
