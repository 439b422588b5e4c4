/*
 * Full-screen title screen that hosts the app's other screens as stacked fragments or hands off to
 * other activities. onCreate stores the display size in static fields and refreshes the active
 * scenario numbers for indices 0 to 2. It then shows or hides buttons depending on whether a
 * complete profile exists and on the episode clear value, locks the buttons, and starts two
 * chained one-second animations. The first holds the front overlay fully opaque; its end starts a
 * fade of that overlay, and the end of the fade unlocks the buttons, with g_animation_no telling
 * the two apart. Button clicks are routed by view tag, and every route that stays on this screen
 * calls enable_clickable(true) again, which undoes the lock that onClick puts on the tapped
 * button.
 */
package jp.torbetra.nensho;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import android.graphics.Point;
import androidx.fragment.app.Fragment;

import java.io.IOException;

public class TitleActivity extends PurchaseBaseActivity implements AnimationListener, OnCompletionListener{

    /**
     * When true, enable_clickable removes the mail button from the layout and onCreateOptionsMenu
     * leaves out the restore item; being static, it keeps its value when change_language starts a
     * fresh instance.
     */
    public	static boolean g_english_mode = true;
    // Menu Item ID
    private static final int ID_MENUITEM_EXIT	= 101;
    private static final int ID_RESTORE_ITEM	= 200;
    int g_item_no = 0;
    /**
     * Counts finished title animations: 0 while the opaque hold is running, 1 once the fade has
     * started.
     */
    int g_animation_no = 0;
    /**
     * Display width and height from A_Util.getDisplaySize, written in onCreate and static so they
     * can be read without an instance.
     */
    public static float g_disp_w, g_disp_h;
    public PopDLAlert alert;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  音声はメディアに
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        // タイトルバーなし・全画面
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setContentView comes after requestWindowFeature because Android requires window features
        // to be requested before content is added.
        setContentView(R.layout.title);
        Point disp = A_Util.getDisplaySize(this);
        g_disp_w = disp.x;
        g_disp_h = disp.y;

        //開始シナリオナンバーを更新
        A_PointSystem.get_active_senario_no(this,0);
        A_PointSystem.get_active_senario_no(this,1);
        A_PointSystem.get_active_senario_no(this,2);

        //表示
        appear_title();

        //ボタンをロック
        enable_clickable(false);

        //アニメーションの開始
        start_animation();

        check_execute_sequence();


    }

    //クリックさせる！
    private void enable_clickable(boolean flg){
        // Sets clickability of the main buttons; in English mode the mail button is set to GONE
        // instead, so the flag never reaches it there.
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
        // Alpha 1 to 1 changes nothing visible; it only makes a one-second pause whose end reaches
        // onAnimationEnd while g_animation_no is 0.
        AlphaAnimation animation_front = new AlphaAnimation(1,1);
        animation_front.setDuration(1000);
        // Fill-after keeps the final alpha once the animation ends; for the later fade this keeps
        // the overlay at alpha 0.
        animation_front.setFillAfter(true);
        animation_front.setAnimationListener(this);
        front.startAnimation(animation_front);
    }

    private void appear_animation(){
        //購入からの場合なら第一回避
        Bundle bundle = getIntent().getExtras();
        // The opening voice plays only when the intent has extras and none of them is a "purchase"
        // string; an intent with no extras at all plays nothing.
        if(bundle!= null){
            if(bundle.getString("purchase") == null){
                this.speak_voice(R.raw.se_m_pv_001);}
            }
        TextView front = (TextView)findViewById(R.id.front);
        // Fades the overlay from 1 to 0 over one second; this end arrives with g_animation_no
        // already at 1, so it unlocks the buttons.
        AlphaAnimation animation_front = new AlphaAnimation(1,0);
        animation_front.setDuration(1000);
        animation_front.setFillAfter(true);
        animation_front.setAnimationListener(this);


        front.startAnimation(animation_front);


    }

    //ユーザ情報が存在するかチェック
    private boolean check_data(){
        // True only when the stored name is non-empty, the age is at least 1 and the weight is not
        // below 1; a stored age or weight that is not a number makes the parse throw.
        boolean flg = false;

        //名前が存在するかチェック (入れるのを必須)

        if(A_NenshoUtil.load_profile(this, "user_name", "").length()>=1){
            //年齢が存在するかチェック
            int age  = Integer.parseInt(A_NenshoUtil.load_profile(this, "user_age", "0"));
            if(age >= 1){

                //体重を確認
                float weight  = Float.parseFloat(A_NenshoUtil.load_profile(this, "user_weight", "0"));

                // Written as !(weight < 1), so a parsed NaN also passes, unlike weight >= 1.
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
	        	// Without a complete profile, collection, training and shop are hidden, training
	        	// is also made unclickable, and the start button gets its first-time image.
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
            A_Data.saveIntData(this, "first_start", 1);
        }

        //すべてのクリアがなければ
        if(!"0".equals(A_DB.return_sql_result(this, "episode", "clear", "total_index = 0"))){
            // Runs whenever the clear value read for total_index 0 is anything other than the
            // string "0", hiding collection and training even when a profile exists.
            collection_button.setVisibility(View.INVISIBLE);
            traning_button.setVisibility(View.INVISIBLE);
            traning_button.setClickable(false);
        }

    }


    /**
     * Both title animations report here: the first end bumps the counter and starts the fade, and
     * any later end unlocks the buttons.
     */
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

    /**
     * Tapped buttons are routed by their tag, so each must carry a non-null tag; the view is made
     * unclickable first against repeated taps and is unlocked again later by enable_clickable.
     */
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
            add_fragment(new ProfileFragment());
        }
        else if(v.getTag().equals("mail_button")){
            send_claim();
        }
        else if(v.getTag().equals("app_store_button")){
            shop_button();
        }
        else{
            // Any unrecognised tag opens the debug fragment and unlocks the view at once, since no
            // enable_clickable call follows there.
            debug();
            v.setClickable(true);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent e)
    {

        // ホームキーと戻るキーは無効
        if( e.getAction() == KeyEvent.ACTION_DOWN ){
            // Down events for Home and Back are consumed, so Back neither pops a stacked fragment
            // nor closes the activity; up events and all other keys pass through.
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
        // Confirm-exit dialog: Yes finishes the activity, No only closes the dialog.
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
        add_fragment(new DebugFragment());
    }
    //メニュー生成
    @Override
    public boolean onCreateOptionsMenu( Menu menu ){
        super.onCreateOptionsMenu(menu);
        // The exit item is always added; the restore item only when not in English mode.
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
                // Restore hands the add-on code from InAppConfig to querySkuDetailsAsync,
                // inherited from PurchaseBaseActivity; every selection returns true.
                querySkuDetailsAsync(InAppConfig.Companion.getAddonCode());
                break;
        }

        return true;
    }

    private void start_button(){
        //名前が存在するかチェック

        if(A_NenshoUtil.load_profile(this, "user_name", "").length()>0){
            add_fragment(new EpisodeCategoryFragment());
        }
        else{
            add_fragment(new ProfileFragment());
        }
    }

    private void collection_button(){
        // Replaces the title screen: finish removes it, so the user does not come back to it from
        // the collection.
        Intent intent = new Intent(this,CollectionActivity.class);
        startActivity(intent);
        finish();
    }

    //トレーニング画面へ
    private void traning_button(){
        //名前が存在するかチェック
        if(A_NenshoUtil.load_profile(this, "user_name", "").length()>0){
            add_fragment(new TraningCategoryFragment());
        }
        else{
            add_fragment(new ProfileFragment());
        }
    }

    //ショップ画面へ
    public void shop_button(){
        add_fragment(new ShopSelectFragment());
    }

    //トレーニング設定画面へ
    public void replace_setting_fragment(int category){
        // The category is set on the fragment before add_fragment shows it, and the fragment is
        // added over the current screen, not swapped in.
        TraningSetFragment fragment = new TraningSetFragment();
        fragment.g_select_cateogry = category;
        add_fragment(fragment);
    }

    //トレーニング開始 (0:回数・時間 1:フリー)
    public void traning_start(int mode){
        String traning = A_Data.loadStringData(this, "selected_traning", "0");
        String chara = A_Data.loadStringData(this, "selected_traning_character", "0");
        // The scene found for the chosen character and training is only a fallback; for example,
        // training "3" and character "1" first read the key "costume_type_3_1" and use the scene
        // when nothing is saved there.
        int scene = Integer.parseInt(A_DB.return_sql_result(this, "addon_2", "total_index", "character = "+chara+" and traning = "+traning+" order by order_index "));
        Intent intent = new Intent(this, MainActivity.class);
        // Mode 0 sends "traning"; any other value sends "free".
        intent.putExtra("scenario_mode", (mode == 0)? "traning" : "free");
        intent.putExtra("scenario", A_Data.loadIntData(this, "costume_type_"+traning+"_"+chara, scene));
        startActivity(intent);
        finish();
    }

    //言語の切り替え後、タイトルを表示しなおす
    public void change_language(){
        // Rebuilds the title by starting a new instance and finishing this one, so onCreate reruns
        // with the current language.
        Intent intent = new Intent(this, TitleActivity.class);
        startActivity(intent);
        finish();
    }

    private void add_fragment(Fragment fragment){
        // Fragments are added on top of android.R.id.content with fade animations and put on the
        // back stack.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(null)
                .add(android.R.id.content, fragment)
                .commit();
        // Unlocks all buttons right after the commit, including the one onClick made unclickable.
        enable_clickable(true);
    }

    //音声処理
    private void speak_voice(int resource_id){
        //音声再生
        Uri fileUri = Uri.parse("android.resource://" + getPackageName() + "/" + resource_id);
        // Each call uses a new player for a raw resource addressed by package name and resource
        // id; onCompletion releases it when playback finishes.
        MediaPlayer player = new MediaPlayer();

        try {
            player.reset();
            player.setDataSource(getApplicationContext(), fileUri);
            // prepare() is synchronous, so the sound is loaded before seekTo and start run.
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

        // The player is stopped and released, and cannot be used again afterwards.
        mp.stop();
        mp.release();
    }


    //問い合わせメール入力ダイアログ
    private void send_claim(){
        // Feedback dialog that cannot be cancelled, so only Send or Cancel closes it; both paths
        // end in enable_clickable(true), Send through send_mail.
        View inflate_setting = LayoutInflater.from(this).inflate(R.layout.mail_form, null);
        final EditText text = (EditText)inflate_setting.findViewById(R.id.mail_edittext);
        final RatingBar star = (RatingBar)inflate_setting.findViewById(R.id.mail_rate);
        new AlertDialog.Builder(this)
                .setTitle(R.string.mail_head)
                .setView(inflate_setting)
                .setCancelable(false)
                .setPositiveButton(R.string.mail_send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        // The rating is truncated to an int before sending, so 3.5 stars becomes
                        // 3.
                        dialog.dismiss();
                        //読み込み
                        send_mail(text.getText().toString(),(int)star.getRating());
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

        // Repeats the star string once per rating point; a rating of 0 leaves it empty.
        String star = "";
        for(int i=0;i<rate;i++){
            star+=getString(R.string.mail_star);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The message/rfc822 type marks the intent as an email for apps that handle sending.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mailhost.example" });
        // The subject is the header, then the review text, then the stars in brackets; for
        // example, rating 2 gives header + review + "[" + star + star + "]".
        intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.mail_head)+(getString(R.string.mail_review)+"[#]".replace("#", star)));
        intent.putExtra(Intent.EXTRA_TEXT, mes);
        startActivity(intent);


        // Unlocks the buttons after the mail intent is started, undoing the onClick lock on the
        // mail button.
        enable_clickable(true);
    }

}
