/*
 * Shows and edits the user's settings as a list built from a `profile` table in SQLite, with
 * values read and written through A_NenshoUtil profile storage. Each resume rebinds the buttons
 * and calls start_profile, which builds the list through readListItem and enables the start/back
 * button only when check_data finds a name, an age and a weight. Tapping a row sends its tag
 * through show_dialog to an edit dialog, and the choice is saved by set_profile_data or set_timer,
 * which then rebuild the list. Toggle rows store an on/off flag and arm or cancel the alarm.
 * Before the first scenario starts or a voice is picked, check_file_data confirms the needed files
 * exist and otherwise offers a download.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen fragment for the profile. Its views live in my_view, and most methods look widgets up
 * there again instead of caching them.
 */
public class ProfileFragment extends Fragment {

    private ListView listView = null;
    /**
     * Rebuilt by every readListItem call, so it always wraps the list from the latest database
     * read.
     */
    private ProfileItemAdapter adapter;
    private View my_view;
    /**
     * Host activity, cast in onCreateView. Later code relies on TitleActivity members such as
     * change_language, finish and the alert field.
     */
    private TitleActivity context = null;
    /**
     * The only dialog reference shared by all dialog builders. Each new dialog overwrites it, and
     * the confirm handlers dismiss whatever it currently holds.
     */
    private A_DialogAlert g_dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast fails with ClassCastException if this fragment is hosted by any activity other
        // than TitleActivity.
        context = (TitleActivity) getActivity();
        my_view = inflater.inflate(R.layout.profile_layout, container, false);
        return my_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.show(this,"onResume");

        // Listeners and the list are set up on every resume, not once in onCreateView, so
        // returning from the calendar fragment or a download shows freshly loaded values.
        view_did_load();
        return;
    }

    @Override
    public void onPause() {
        super.onPause();
        return;
    }

    @Override
    public void onStop() {
        super.onStop();
        return;
    }

    private void view_did_load() {
        ((TextView) my_view.findViewById(R.id.menu_bar_title))
                .setText(R.string.profile_title);

        Button return_btn = (Button) my_view.findViewById(R.id.HomeReturn);
        return_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null first_start marks a profile that has never been completed. nensho_start
                // sets it to "false" once the first scenario launches.
                String first_start = A_NenshoUtil.load_profile(getActivity(),"first_start",null);
                if (first_start == null) {
                    nensho_start(0);
                } else {
                    // Flag for whoever resumes underneath, telling it the profile may have changed
                    // before this fragment is popped.
                    A_Data.saveStringData(getActivity(), "profile_change", "YES");
                    getFragmentManager().popBackStack();
                }
            }

        });
        // Called before the other buttons are wired, so the list and the start/back button state
        // are ready as soon as the screen shows.
        start_profile();

        Button calender_btn = (Button) my_view.findViewById(R.id.calendar_button);
        calender_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                calendar_fragment();
            }
        });

        Button dialog_btn = (Button) my_view.findViewById(R.id.menu_bar_info);
        dialog_btn.setVisibility(View.VISIBLE);
        dialog_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Map<String, String> d = new HashMap<String, String>();
                // The "type" and alignment entries are passed straight to A_DialogAlert as
                // options. Each dialog in this class uses its own type value.
                d.put("type", "0.4");
                d.put("message_text_align", "center");
                g_dialog = new A_DialogAlert(getActivity());
                g_dialog.dialog_message(getActivity(), getString(R.string.dialog_kakunin),
                        "Version\n"+ A_Util.getVersionName(getActivity()), getString(R.string.ok),  null,null, null, d);
            }
        });

        return;
    }

    /**
     * Shared by every toggle row built in readListItem (share, alarm and sensor). Each row carries
     * its preference key as the view tag that toggle_push reads.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggle_push(v);
        }
    };

    /**
     * On a first run the button reads "start" and stays disabled. It is enabled only after
     * makelistView has run and check_data passes, so a user cannot begin with missing required
     * fields.
     */
    private void start_profile() {

        String first_start;
        Button btn = (Button) my_view.findViewById(R.id.HomeReturn);
        first_start = A_NenshoUtil.load_profile(getActivity(), "first_start",null);
        if(first_start == null){
            btn.setText(R.string.profile_start);
            btn.setEnabled(false);
            btn.setClickable(false);
        }else{
            btn.setText(R.string.back_button);
        }

        makelistView();

        if(check_data()){
            btn.setEnabled(true);
            btn.setClickable(true);
        }

    }

    /**
     * Stores the toggle as a string flag under the key in the view's tag: checked becomes "0" and
     * unchecked becomes "-1". So "0" means on, matching the checks in set_timer and
     * set_profile_data.
     */
    public void toggle_push(View v) {
        ToggleButton out = (ToggleButton) v;
        String value_able = "";
        String profile_name = (String)v.getTag();

        MyLog.show(this,profile_name);
        value_able = "" + (out.isChecked() ? 0 : -1);

        A_NenshoUtil.save_profile(getActivity(),profile_name, ""+value_able);

        // Only the alarm toggle has a side effect beyond saving. Turning it on schedules the alarm
        // at once, and turning it off cancels it.
        if(profile_name.equals("alarm_flg")) {
            if(out.isChecked()) {
                A_Alarm.timer_set(getActivity());
            } else {
                A_Alarm.cancel_alerm(getActivity());
            }
        }

    }

    /**
     * Configures the ListView for single choice and item clicks, then fills it. Item clicks go
     * through the row's tag to show_dialog, so rows without a handled tag do nothing when tapped.
     */
    public void makelistView() {


        listView = (ListView) my_view.findViewById(R.id.profile_view);

        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.setSoundEffectsEnabled(false);
        // Lets focusable children inside rows, such as the toggle buttons, take focus and clicks
        // alongside the row itself.
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v,
                                    int position, long id) {

                // クリックしたアイテムを取得します
                ListView listView = (ListView) adapterView;
                // The item comes from the adapter that readListItem last installed. Its tag
                // decides which dialog show_dialog opens.
                ProfileItem item = (ProfileItem) listView.getItemAtPosition(position);

                show_dialog(item.tag);

            }

        });

        readListItem(); // ListItem読み出し
    }


    /**
     * Reads the stored settings first, then walks the profile table ordered by profile_index. Each
     * row is mapped to a ProfileItem whose tag, label and toggle key depend on that index, and a
     * new adapter is installed.
     */
    public void readListItem() {
        List<ProfileItem> objects = new ArrayList<ProfileItem>();
        int alarm_person;

        String user_name = A_NenshoUtil.load_profile(getActivity(), "user_name", "");
        // Unlike the weight below, the age string goes to Integer.parseInt without the isNumber
        // guard.
        int user_age = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "user_age", "0"));
        String witem = A_NenshoUtil.load_profile(getActivity(), "user_weight", "0");
        // A weight that Float.parseFloat rejects is overwritten with "0" in storage, so later
        // reads and check_data see a number.
        if (!isNumber(witem)) {
            A_NenshoUtil.save_profile(getActivity(), "user_weight", "0");
            witem = "0";
        }
        float user_weight = Float.parseFloat(witem);
        String alarm_time = A_NenshoUtil.load_profile(getActivity(), "alarm_time", "");
        int dificult_level = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "dificult_level", "0"));
        int sensor_level = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "sensor_level", "0"));
        int language = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "language_mode", "0"));
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        // Chooses which title column of the table to read. Mode 3 uses the _kr column, modes 1 and
        // 2 use the _eng column, and mode 0 uses the base column.
        String lang_index;
        if(language == 3)  {
            lang_index = "profile_name_kr";
        } else if(language != 0) {
            lang_index = "profile_name_eng";
        } else {
            lang_index = "profile_name";
        }

        A_Data.loadBooleanData(getActivity(), "AU_PASSPORT", false);

        A_Data.loadBooleanData(getActivity(), "passport", false);

        // Only the chosen title column plus switch, next and profile_index are fetched. Sorting by
        // profile_index fixes the display order of the rows.
        Cursor cursor = db.query("profile", new String[] { lang_index, "switch","next","profile_index"}, null, null, null, null, "profile_index");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ProfileItem p = new ProfileItem();
            String title = cursor.getString(cursor.getColumnIndex(lang_index));
            // In the table, 0 means enabled, so a stored 0 becomes true and any other value
            // becomes false.
            boolean switch_flg = ((cursor.getInt(cursor.getColumnIndex("switch")) == 0 ) ? true : false);
            boolean next_flg = ((cursor.getInt(cursor.getColumnIndex("next")) == 0 ) ? true : false);
            p.title = title;
            p.switch_flg = switch_flg;
            p.next_flg = next_flg;
            p.listener = null;
            // Default state for toggles. The sensor case overrides it with "0".
            p.on_off_def = "-1";

            // Row indexes not handled here still get a ProfileItem, but they are listed only if
            // label_data ends up non-null below.
            switch (cursor.getInt(cursor.getColumnIndex("profile_index"))) {

                case 0:
                    p.tag = "user_name";
                    p.title += " " + getString(R.string.required);
                    p.label_data = user_name;
                    p.on_off_key = null;
                    break;
                case 1:
                    p.tag = "user_age";
                    p.title += " " + getString(R.string.required);
                    // An age of 0 or less, including the "0" fallback, shows as an empty label.
                    // The row still appears so the user can tap it to fill the value in.
                    if (user_age > 0) {
                        p.label_data = user_age + "";
                        p.on_off_key = null;
                    } else {
                        p.label_data = "";
                    }
                    break;
                case 2:
                    p.tag = "user_weight";
                    // The unit shown in the title follows the device locale and not the app's
                    // language_mode. An "en" locale shows lb, and every other locale shows kg.
                    if (Locale.getDefault().getLanguage().equals("en")) {
                        p.title += "[lb] " + getString(R.string.required);
                    } else {

                        p.title += "[kg] " + getString(R.string.required);
                    }
                    if (user_weight > 0) {
                        p.label_data = user_weight + "";
                        p.on_off_key = null;
                    } else {
                        p.label_data = "";
                    }
                    break;
                case 3:
                    p.tag = "share";
                    p.label_data = "";
                    p.on_off_key = "share_flg";
                    p.on_off_def = "-1";
                    p.listener = listener;
                    break;
                case 400:
                    p.tag = "alarm_person";
                    // The stored voice index 0–5 chooses a name string appended after the time. An
                    // index outside that range leaves only the two spaces.
                    alarm_person = A_Data.loadIntData(getActivity(), "alarm_person", 0);
                    Log.v("Comment","alerm"+  alarm_person);
                    String alerm_name = "  ";
                    switch(alarm_person) {
                        case 0:
                        { alerm_name += getString(R.string.mayu); break; }
                        case 1:
                        { alerm_name += getString(R.string.yuki); break; }
                        case 2:
                        { alerm_name += getString(R.string.marika); break; }
                        case 3:
                        { alerm_name += getString(R.string.sana); break; }
                        case 4:
                        { alerm_name += getString(R.string.erika); break; }
                        case 5:
                        { alerm_name += getString(R.string.sakura); break; }
                    }
                    // For example, a stored time "07:30" with index 2 gives "07:30" followed by
                    // two spaces and the third name string.
                    p.label_data = alarm_time + alerm_name;

                    p.on_off_key = "alarm_flg";
                    p.on_off_def = "-1";
                    p.listener = listener;
                    break;
                case 500:
                    p.tag = "dificult_level";
                    // Stored 0 shows "Hard" and any other value shows "Soft", matching
                    // level_dialog where position 0 is the hard option.
                    p.label_data = (dificult_level == 0 ? "Hard" : "Soft");

                    p.on_off_key = null;
                    break;
                case 600:
                    p.tag = "sensor_level";
                    // The stored level counts from 0 but is shown from 1. A stored 0 displays as
                    // level 1, and the highest choice in sensor_dialog, position 4, displays as 5.
                    p.label_data = getString(R.string.level) + ((sensor_level + 1));
                    p.on_off_key = "sensor_flg";
                    p.on_off_def = "0";
                    p.listener = listener;
                    break;
                case 700:
                    p.tag = "language_mode";
                    switch (language) {
                        case 0:
                        { p.label_data = getString(R.string.language1); break; }
                        case 1:
                        { p.label_data = getString(R.string.language2); break; }
                        case 2:
                        { p.label_data = getString(R.string.language3); break; }
                        case 3:
                        { p.label_data = getString(R.string.language4); break; }
                    }

                    // Writes back the language value just parsed, so storage holds a plain integer
                    // string even when the default "0" was used.
                    A_NenshoUtil.save_profile(getActivity(), "language_mode", ""+ language);
                    break;

            }
            // Only items with a label are listed. Empty-string labels (blank name, age or weight)
            // still count and are shown.
            if(p.label_data != null) {
                objects.add(p);
            }
            cursor.moveToNext();
        }
        cursor.close();
        // The cursor and database are closed before the adapter is built, so ProfileItem fields
        // must already hold copies of every value needed.
        db.close();

        // A new adapter replaces the old one on every call, so the list always reflects the
        // storage state at the moment of the call.
        adapter = new ProfileItemAdapter(this.getActivity(), 0, objects);
        listView.setAdapter(adapter);
    }


    private void show_dialog(String str) {

        // Rows such as "share" have a tag that no branch matches, so tapping them does nothing
        // here. Their toggle handles the change instead.
        if(str == null) return;

        if(str.equals("user_name")) {
            name_age_weight_dialog(0);
        } else if(str.equals("user_age")) {
            name_age_weight_dialog(1);
        } else if(str.equals("user_weight")) {
            name_age_weight_dialog(2);
        } else if(str.equals("alarm_person")) {
            alarm_dialog();
        } else if(str.equals("dificult_level")) {
            level_dialog();
        } else if(str.equals("sensor_level")) {
            sensor_dialog();
        }else if(str.equals("language_mode")) {
            language_dialog();
        }
    }

    private void name_age_weight_dialog(int mode) {
        // Both arrays are indexed by mode. show_dialog passes only 0 (text), 1 (integer) and 2
        // (decimal). Entries 3 and 4 are not reached from this class.
        final int[] l = {R.layout.dialog_text_edit,R.layout.dialog_num_edit,R.layout.dialog_num_decimal_edit,0, R.layout.dialog_time_edit};
        final int[] mess = {R.string.name,R.string.age,R.string.weight,0, R.string.profile_time};
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View inputView = factory.inflate(l[mode], null);
        // The mode travels on the view's tag as a string and is parsed back in the confirm
        // handler, which picks the preference key from it.
        inputView.setTag(""+mode);
        final EditText edit_text = (EditText)inputView.findViewById(R.id.dialog_edittext);

        Map<String, String> d = new HashMap<String, String>();
        d.put("type", "0.7");
        d.put("dialog_position", "top");
        d.put("keyboard_appear","dialog_edittext");
        g_dialog = new A_DialogAlert(getActivity());
        g_dialog.dialog_message(getActivity(), getString(mess[mode]), inputView, getString(R.string.dialog_yes),  getString(R.string.dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(g_dialog != null) {
                    g_dialog.dismiss();
                }


                int j = Integer.parseInt((String)inputView.getTag());
                // The input is trimmed before saving. set_profile_data drops an empty result, so
                // confirming a blank field keeps the old value.
                String st = edit_text.getText().toString().trim();
                switch(j) {
                    case 0:
                        set_profile_data("user_name",st);
                        break;
                    case 1:

                        set_profile_data("user_age",st);
                        break;
                    case 2:
                        set_profile_data("user_weight",st);
                        break;
                }

            }
        }, null, d);

    }


    private void alarm_dialog() {
        // A voice add-on counts as enabled only when its addon_0 row has enabled equal to "0".
        boolean addon4 = A_DB.get_result_sql(context, "select * from addon_0 where addon_code = 'AdditionalChacter_04'", "enabled").equals("0");

        boolean addon5 = A_DB.get_result_sql(context, "select * from addon_0 where addon_code = 'AdditionalChacter_05'", "enabled").equals("0");

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View inputView = factory.inflate(R.layout.dialog_time_edit, null);
        final TimePicker timePicker = (TimePicker)inputView.findViewById(R.id.dialog_timer);

        timePicker.setIs24HourView(true);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        // The picker starts at the current time, then is overridden by a saved "HH:mm" value if
        // one exists.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);
        String n = A_NenshoUtil.load_profile(getActivity(), "alarm_time", "").trim();

        if(n.length() > 0) {
            // Assumes the stored time has the form written by set_timer. For example, "07:05"
            // splits into hour 7 and minute 5.
            timePicker.setCurrentHour(Integer.parseInt(n.split(":")[0]));
            timePicker.setCurrentMinute(Integer.parseInt(n.split(":")[1]));
        }

        final TableRadioGroup radioGroup = (TableRadioGroup) inputView.findViewById(R.id.radioGroup1);

        final RadioButton radio0 = (RadioButton) radioGroup.findViewById(R.id.radio0);
        final RadioButton radio1 = (RadioButton) radioGroup.findViewById(R.id.radio1);
        final RadioButton radio2 = (RadioButton) radioGroup.findViewById(R.id.radio2);
        final RadioButton radio3 = (RadioButton) radioGroup.findViewById(R.id.radio3);
        final RadioButton radio4 = (RadioButton) radioGroup.findViewById(R.id.radio4);
        final RadioButton radio5 = (RadioButton) radioGroup.findViewById(R.id.radio5);

        // Voices 1–3 are gated by check_addon_1_purchase and voices 4–5 by the addon_0 rows read
        // above. Locked options are disabled and relabelled instead of hidden.
        if (!A_DB.check_addon_1_purchase(getActivity(), 1)) {
            radio1.setEnabled(false);
            radio1.setText(R.string.not_purchase);
        } else {

            final String langHead = A_NenshoUtil.get_language_head(getActivity());
            radio1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 音声ファイルのチェック
                    String id = "voice_collection_1_" + langHead;
                    // Checks that every voice file listed for this voice and language exists
                    // locally. If any is missing, the user is offered the download and the
                    // selection falls back to voice 0, so a voice without files is never left
                    // selected.
                    boolean b = check_file_data(id, "voice", 1, langHead);

                    if(!b) {
                        show_pop_dl(langHead + "_traning_" + 1);
                        radio0.setChecked(true);
                    }
                }
            });

        }
        if (!A_DB.check_addon_1_purchase(getActivity(), 2)) {
            radio2.setEnabled(false);
            radio2.setText(R.string.not_purchase);
        } else {

            final String langHead = A_NenshoUtil.get_language_head(getActivity());
            radio2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 音声ファイルのチェック
                    String id = "voice_collection_2_" + langHead;
                    boolean b = check_file_data(id, "voice", 2, langHead);
                    if(!b) {
                        show_pop_dl(langHead + "_traning_" + 2);
                        radio0.setChecked(true);
                    }
                }
            });
        }
        if (!A_DB.check_addon_1_purchase(getActivity(), 3)) {
            radio3.setEnabled(false);
            radio3.setText(R.string.not_purchase);
        } else {

            final String langHead = A_NenshoUtil.get_language_head(getActivity());
            radio3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 音声ファイルのチェック
                    String id = "voice_collection_3_" + langHead;
                    boolean b = check_file_data(id, "voice", 3, langHead);

                    if(!b) {
                        show_pop_dl(langHead + "_traning_" + 3);
                        radio0.setChecked(true);
                    }
                }
            });
        }
        if (addon4 == false) {
            radio4.setEnabled(false);
            radio4.setText(R.string.not_purchase);
        } else {

            radio4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 音声ファイルのチェック
                    String id = "voice_collection_4_" + "ja";
                    // Voices 4 and 5 always use the "ja" file set, whatever the app language.
                    boolean b = check_file_data(id, "voice", 4, "ja");

                    if (!b) {
                        show_pop_dl("ja" + "_traning_" + 4);
                        radio0.setChecked(true);
                    }
                }
            });
        }

        if (addon5 == false) {
            radio5.setEnabled(false);
            radio5.setText(R.string.not_purchase);
        } else {

            radio5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 音声ファイルのチェック
                    String id = "voice_collection_5_" + "ja";
                    boolean b = check_file_data(id, "voice", 5, "ja");

                    if (!b) {
                        show_pop_dl("ja" + "_traning_" + 5);
                        radio0.setChecked(true);
                    }
                }
            });
        }

        // Maps a stored voice index to its radio id. The order must match the reverse mapping in
        // the confirm handler below.
        final int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, };

        int a = A_Data.loadIntData(getActivity(), "alarm_person", 0);

        // Stored values above 6 fall back to voice 0 before the matching radio is checked.
        a = ((a > 6) ?0:a);
        radioGroup.check(radios[a]);

        //ダイアログ表示
        Map<String, String> d = new HashMap<String, String>();
        d.put("type", "1.8");
        d.put("message_text_align", "center");
        g_dialog = new A_DialogAlert(getActivity());
        g_dialog.dialog_message(getActivity(), getString(R.string.profile_time), inputView, getString(R.string.dialog_yes), getString(R.string.dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(g_dialog != null) {
                    g_dialog.dismiss();
                }

                int hour = timePicker.getCurrentHour();
                int min = timePicker.getCurrentMinute();
                // Converts the checked radio id back to the voice index 0–5 that set_timer stores.
                int check = radioGroup.getCheckedRadioButtonId();
                switch (check) {
                    case R.id.radio0:
                        check = 0;
                        break;
                    case R.id.radio1:
                        check = 1;
                        break;
                    case R.id.radio2:
                        check = 2;
                        break;
                    case R.id.radio3:
                        check = 3;
                        break;
                    case R.id.radio4:
                        check = 4;
                        break;
                    case R.id.radio5:
                        check = 5;
                        break;

                }

                // Zero-padded 24-hour time. Hour 7 and minute 5 become "07:05", the form
                // alarm_dialog and readListItem parse back.
                String dt = String.format("%02d:%02d", hour, min);
                set_timer(dt, check);

            }
        }, null, d);

    }

    /**
     * Saves the voice index and time, re-arms the alarm only if its toggle flag is "0" (on), then
     * rebuilds the list so the row shows the new time and voice.
     */
    private void set_timer(String item, int person) {

        A_Data.saveIntData(getActivity(), "alarm_person", person);
        A_NenshoUtil.save_profile(context, "alarm_time", item);
        String str = A_NenshoUtil.load_profile(getActivity(), "alarm_flg", "-1");
        if (str.equals("0")) {
            A_Alarm.timer_set(getActivity()); //アラーム設定
        }

        readListItem();
        return;
    }

    private void level_dialog() {
        String[] items = {getString(R.string.profile_hard),
                getString(R.string.profile_soft)};
        Map<String, String> d = new HashMap<String, String>();
        d.put("type", "0.65");
        d.put("message_text_align", "center");
        g_dialog = new A_DialogAlert(getActivity());
        g_dialog.dialog_message(getActivity(), getString(R.string.profile_level), items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(g_dialog != null) {
                    g_dialog.dismiss();
                }
                // The list position is stored as the level: 0 for hard and 1 for soft.
                set_profile_data("dificult_level", ""+i);
            }
        }, d);
    }

    private void language_dialog() {
        String[] items = {getString(R.string.language1),
                getString(R.string.language2),
                getString(R.string.language3),
                getString(R.string.language4)};
        Map<String, String> d = new HashMap<String, String>();
        d.put("type", "1.0");
        d.put("message_text_align", "center");
        g_dialog = new A_DialogAlert(getActivity());
        g_dialog.dialog_message(getActivity(), getString(R.string.language), items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(g_dialog != null) {
                    g_dialog.dismiss();
                }
                // Position 0–3 is stored directly as language_mode, matching the four labels
                // readListItem maps back.
                set_profile_data("language_mode", ""+i);
            }
        }, d);
    }

    private void sensor_dialog() {
        String[] items = {getString(R.string.level) + "1",
                getString(R.string.level) + "2",
                getString(R.string.level) + "3",
                getString(R.string.level) + "4",
                getString(R.string.level) + "5",};
        Map<String, String> d = new HashMap<String, String>();
        d.put("type", "1.25");
        d.put("message_text_align", "center");
        g_dialog = new A_DialogAlert(getActivity());
        g_dialog.dialog_message(getActivity(), getString(R.string.sensor_level), items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(g_dialog != null) {
                    g_dialog.dismiss();
                }

                // Position 0–4 is stored, so the first entry ("level 1") is saved as 0.
                set_profile_data("sensor_level", ""+i);
            }
        }, d);
    }

    /**
     * The profile is complete when the name is non-empty, the age is at least 1 and the weight is
     * at least 1.0. Any failure returns false at once, so later fields are not checked.
     */
    private boolean check_data() {

        // 名前
        String user_name = A_NenshoUtil.load_profile(getActivity(), "user_name","");
        if(user_name.length() < 1) return false;

        // 年齢
        int user_age = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "user_age","0"));
        if(user_age < 1) return false;

        // 体重
        String witem = A_NenshoUtil.load_profile(getActivity(), "user_weight","0");
        // A weight that does not parse is reset to "0" in storage, the same repair readListItem
        // makes, and then fails the 1.0 minimum.
        if(!isNumber(witem)) {
            A_NenshoUtil.save_profile(getActivity(), "user_weight","0");
            witem = "0";
        }
        float user_weight = Float.parseFloat(witem);
        if(user_weight < 1.0) return false;

        return true;
    }

    /**
     * Common save path for dialog results. An empty value is ignored. Otherwise the value is
     * stored, any side effects for its key run, the start button is re-enabled if the profile is
     * now complete, and the list is rebuilt.
     */
    private void set_profile_data(String group, String a) {
        if(a.length() < 1) return;
        A_NenshoUtil.save_profile(getActivity(),group, a);

        // Re-arms a running alarm so a new time takes effect. The alarm is cancelled first so the
        // old time does not stay scheduled.
        if(group.equals("alarm_time")) {
            String str = A_NenshoUtil.load_profile(getActivity(), "alarm_flg", "-1");
            if (str.equals("0")) {
                A_Alarm.cancel_alerm(getActivity());
                A_Alarm.timer_set(getActivity()); //アラーム設定
            }
        }

        // After the activity switches language, labels already on screen are set again from
        // resources so they pick up the new strings. start_profile then re-reads titles from the
        // column for the new language.
        if(group.equals("language_mode")) {
            A_PointSystem.change_language_mode(getActivity());
            context.change_language();
            ((TextView) my_view.findViewById(R.id.menu_bar_title))
                    .setText(R.string.profile_title);
            ((Button) my_view.findViewById(R.id.HomeReturn)).setText(R.string.back_button);
            start_profile();
            ((Button) my_view.findViewById(R.id.calendar_button)).setText(R.string.calendar);
            ((Button) my_view.findViewById(R.id.user_prof)).setText(R.string.user_profile);
        }

        // Enables the start button as soon as the last required field is filled, without waiting
        // for the next resume.
        if(check_data()) {
            Button button = (Button) my_view.findViewById(R.id.HomeReturn);
            button.setEnabled(true);
            button.setClickable(true);
        }

        readListItem();
        // readListItem has already set a fresh adapter, so this notify acts on the new one.
        adapter.notifyDataSetChanged();
        return;

    }

    private void calendar_fragment() {
        FragmentManager fm = getFragmentManager();
        ProfileCalendarFragment fragment = new ProfileCalendarFragment();
        // The calendar is added on top of the activity content and put on the back stack, so Back
        // removes it. This fragment's onResume then rebuilds the list.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(null)
                .add(android.R.id.content, fragment, "calendar_fragment")
                .commit();

    }

    /**
     * True for anything Float.parseFloat accepts, such as "60.5" or "1e2". Used to sanitize the
     * stored weight before parsing it.
     */
    public boolean isNumber(String s) {
        boolean result;
        try {
            Float.parseFloat(s);
            result = true;
        } catch (NumberFormatException ex) {
            result = false;
        }
        return result;
    }

    public void nensho_start(int i) {
        // episode_0の読み込みチェック
        String id = A_NenshoUtil.get_language_head(getActivity()) + "_episode_0";
        boolean b = check_file_data(id, "file", 0, null);
        if(!b) {
            show_pop_dl(id);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("scenario_mode", "scenario");
            intent.putExtra("scenario", 0);
            startActivity(intent);
            // first_start is set only after the scenario activity is started. It turns the home
            // button into a back button on later visits and stops this path from running again.
            A_NenshoUtil.save_profile(getActivity(), "first_start", "false");
            // Finishes the host activity so that Back from the scenario does not return to this
            // screen.
            context.finish();
        }
    }

    private void show_pop_dl(final String filename) {
        // Closes any open dialog first, such as the alarm dialog that called this, since g_dialog
        // can hold only one.
        if (g_dialog != null) {
            g_dialog.dismiss();
            g_dialog = null;
        }

        Map<String, String> d = new HashMap<String, String>();
        d.put("type", "0.5");
        d.put("message_text_align", "left");
        g_dialog = new A_DialogAlert(getActivity());
        g_dialog.dialog_message(getActivity(), getString(R.string.dialog_kakunin), getString(R.string.dlc_download), getString(R.string.ok), getString(R.string.dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (g_dialog != null) {
                    g_dialog.dismiss();
                }
                // Confirming goes to the network check and download. Declining just closes the
                // prompt.
                pop_dl_fragment(filename);
            }
        }, null, d);
    }

    private void pop_dl_fragment(String dl_file) {

        // ネットワークの確認
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means no connection, so the user gets a toast and no download
        // dialog is created.
        if(info == null) {
            Toast.makeText(getActivity(), R.string.netrowktrouble, Toast.LENGTH_LONG).show();
            return;
        }

        // The download dialog is stored on the host activity, not on this fragment, so the
        // activity keeps the reference.
        context.alert = new PopDLAlert(getActivity());
        context.alert.dl_file = dl_file;
        context.alert.show_dialog(getActivity());

    }

    /**
     * Reads every row of the table named id, turns each row's cid value into a path under the
     * app's files directory, and checks that path. It returns false at the first missing file and
     * true when all exist, including when the table is empty.
     */
    private boolean check_file_data(String id, String cid,int k, String lang) {
        boolean flag = false;
        String filename;
        // Called before getting the database, presumably so A_DB's helper is ready for the query.
        A_DB.check_db(getActivity());
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        Cursor cursor = db.query(id, new String[]{cid}, null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            filename = cursor.getString(0);
            // For plain file lists the stored name is used with its .m4a extension switched to
            // .ogg.
            filename = filename.replace(".m4a",".ogg");
            if(cid.equals("voice")) {
                // Voice rows are rebuilt into a path by language and voice number. For example,
                // language "ja", voice 2 and row value "a01" give "voice/ja/traning/2/ja_a01.ogg".
                filename = "voice/" + lang + "/traning/" + k + "/" + lang + "_" +  cursor.getString(0) + ".ogg";
            }
            boolean b = A_File.returnFile(getActivity().getFilesDir() + "/" + filename);

            if (b != true) {
                MyLog.show(this, "File not Found:" + filename);
                // Records the miss and stops the scan. The caller only needs to know whether any
                // file is absent.
                flag = true;
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return !flag;
    }


}
