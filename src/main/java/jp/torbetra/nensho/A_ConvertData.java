/*
 * Migrates settings and progress from the old SharedPreferences file into the stores written by
 * A_NenshoUtil's save methods. That old file is named after the app's package. convert_data runs
 * five passes one after another: add-ons, profile, points, scenario clears and voice collection.
 * Each pass reads old keys through the load helpers at the bottom of the class, which return 0,
 * false, 0.0f or null for a missing key, and then writes only where its own rules allow. The voice
 * pass also asks A_DB for the total_index of each voice name and uses it as the key of the new
 * records. Flags are mostly written as the strings "0" for true and "-1" for false.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class A_ConvertData {

	/**
	 * Every pass reads the same package-named preferences file, and the code shown never removes
	 * an old key after copying it.
	 */
	public static void convert_data(Context context) {

		convert_addon(context);
		convert_profile(context);
		convert_point(context);
		convert_scenario(context);
		convert_voice_collection(context);
	}

	/**
	 * Each add-on is checked against up to three sources and the checks stop at the first true
	 * one: the old flag under addon_name, the same file under addon_key, and then
	 * A_NenshoUtil.check_and_write_addon_flg for the add-on's package.
	 */
	private static void convert_addon(Context context) {

		// addon_name, addon_key, package_name and addon_type are parallel arrays read at the same
		// index i. They must keep the same length and order, because the loop bound comes from
		// addon_name alone. Indexes 0 and 2 both lead to costume_00_00, and indexes 1 and 3 both
		// lead to costume_00_01, so either old name unlocks the same costume.
		String[] addon_name = { 
				"follow", 
				"review", 
				"costume_addon_0", 
				"costume_addon_1",
				"costume_addon_2",
				"costume_addon_3",
				"episode_addon_1", 
				"episode_addon_2",
				"episode_addon_3",
			};

		String[] addon_key = { 
				"costume_00_00", 
				"costume_00_01",
				"costume_00_00", 
				"costume_00_01",
				"costume_00_02",
				"costume_00_03",
				"epsode_00_00",
				"epsode_01_00",
				"epsode_02_00",
			};
		
		String[] package_name = { 
				"jp.torbetra.nensho_costume0",
				"jp.torbetra.nensho_costume1", 
				"jp.torbetra.nensho_costume0", 
				"jp.torbetra.nensho_costume1",
				"jp.torbetra.nensho_costume2",
				"jp.torbetra.nensho_costume3",
				"jp.torbetra.nensho_addon1", 
				"jp.torbetra.nensho_addon2",
				"jp.torbetra.nensho_addon3",
			};

		// 2:コスチューム 0:エピソード
		int[] addon_type = {
				2,
				2,
				2,
				2,
				2,
				2,
				0,
				0,
				0,
		};

		String package_name_local = context.getPackageName();

		for (int i = 0; i < addon_name.length; i++) {

			// A missing key reads as false, which is why a false result falls through to the next
			// source.
			boolean value = loadBooleanData(context, addon_name[i],
					package_name_local);

			// value無い状態は存在しなかった場合
			if (!value) {

				// addon_key から無いかチェック
				value = loadBooleanData(context, addon_key[i],
						package_name_local);
			}
			
			//まだない場合
			if( !value ){
				
				//アドオンチェック
				value = A_NenshoUtil.check_and_write_addon_flg(context,
						package_name[i]);
			}

			// Only a found add-on is saved; value is true inside this branch, so the code handed
			// to save_addon_code is always "0".
			if (value) {

				// 各アドオンを初期化する
				A_NenshoUtil.save_addon_code(context, addon_type[i],
						addon_key[i], value ? "0" : "-1");
			}

		}
	}
	
	
	//アドオンパーツのみ選択した場合のアドオンパーツ変換
	public static void convert_addon_parts(Context context) {

		// Unlike convert_addon, the old preference flags are skipped here and the result comes
		// only from the package check. The arrays are again parallel at index i, and costume_00_02
		// appears at indexes 2 and 3, so either of those two packages leads to the same save.
		String[] addon_key = { 
				"costume_00_00", 
				"costume_00_01",
				"costume_00_02",
				"costume_00_02",
				"costume_00_03",
				"epsode_00_00",
				"epsode_01_00",
				"epsode_02_00",
			};
		
		String[] package_name = { 
				"jp.torbetra.nensho_costume0",
				"jp.torbetra.nensho_costume1", 
				"jp.torbetra.nensho_costume2", 
				"jp.torbetra.nensho_xmas",
				"jp.torbetra.nensho_costume3",
				"jp.torbetra.nensho_addon1", 
				"jp.torbetra.nensho_addon2",
				"jp.torbetra.nensho_addon3",
			};

		// 2:コスチューム 0:エピソード
		int[] addon_type = {
				2,
				2,
				2,
				2,
				2,
				0,
				0,
				0,
		};

		String package_name_local = context.getPackageName();

		for (int i = 0; i < addon_key.length; i++) {

			boolean value = false;
				
			//アドオンチェック
			value = A_NenshoUtil.check_and_write_addon_flg(context,
					package_name[i]);

			if (value) {

				// 各アドオンを初期化する
				A_NenshoUtil.save_addon_code(context, addon_type[i],
						addon_key[i], value ? "0" : "-1");
			}

		}

	}

	/**
	 * Name, age and weight are written only when present or positive. Language, speed, sensor and
	 * alarm settings are always written, using the loader's default when the old key is missing.
	 */
	private static void convert_profile(Context context) {

		String package_name = context.getPackageName();

		// 名前等の他の基本的な事
		String user_name = loadStringData(context, "user_name", package_name);

		// loadStringData returns null for a missing key, so an absent name is skipped rather than
		// saved.
		if (user_name != null)
			A_NenshoUtil.save_profile(context, "user_name", user_name);
		
		// 年齢
		int user_age = loadIntData(context, "user_age", package_name);

		// Age 0 is treated as missing because it is the loader's default; a stored 25 is saved as
		// "25".
		if (user_age > 0)
			A_NenshoUtil.save_profile(context, "user_age", ""+user_age);

				
		//体重
		float user_weight = loadFloatData( context ,"user_weight", package_name );
		
		// Weight uses the same rule with 0.0f; a stored 60.5f is concatenated and saved as "60.5".
		if(user_weight > 0.0f)
			A_NenshoUtil.save_profile(context, "user_weight",  ""+user_weight);
		
		//言語選択
		int language_mode = Integer.parseInt( context.getApplicationContext().getString(R.string.language_mode) );
		// The default comes from the language_mode string resource. Integer.parseInt throws
		// NumberFormatException if that resource is not a number. An old stored value, when
		// present, replaces the default.
		language_mode = loadIntData(context, "language_mode", package_name, language_mode);
		
		A_NenshoUtil.save_profile(context, "language_mode", ""+language_mode );
		
		//歩き速度変更
		int speed_level = loadIntData( context ,"dificult_level", package_name );
		// A missing level is written as "0" rather than skipped, under the same key spelling it is
		// read with.
		A_NenshoUtil.save_profile(context, "dificult_level",  ""+speed_level);
		
		//センサーの基準値
		int sensor_level = loadIntData( context ,"sensor_level" , package_name);
		A_NenshoUtil.save_profile(context, "sensor_level",  ""+sensor_level);
		
		//傾き制限機能
		boolean sensor_flg = loadBooleanData( context ,"sensor_flg", package_name);
		// A stored true becomes "0"; a false or missing flag becomes "-1".
		A_NenshoUtil.save_profile(context, "sensor_flg",  ""+( (sensor_flg )?(0):(-1) ));
		
		//目覚まし設定の変換
		boolean alarm_flg = loadBooleanData( context , "alarm_flg", package_name);
		String alarm_time  =loadStringData( context, "alarm_time", package_name );
		
		//文字列取得できない場合はflgをオフにして空文字
		if( alarm_time == null ){
			
			// An alarm without a time is never migrated as on: a true alarm_flg with no alarm_time
			// is saved as "-1" with an empty time string.
			alarm_flg = false;
			alarm_time  = "";
		}
		
		A_NenshoUtil.save_profile(context, "alarm_flg",  ""+( (alarm_flg )?(0):(-1) ));
		A_NenshoUtil.save_profile(context, "alarm_time", ""+alarm_time );
		
		// A missing name is logged as "user_name:null" because of string concatenation.
		MyLog.show(context, "user_name:" + user_name);
		MyLog.show(context, "user_age:" + user_age);		
	}

	/**
	 * Merges four old counters into three new slots.
	 */
	public static void convert_point(Context context) {

		String package_name = context.getPackageName();

		// ポイント変換
		final int MAX_POINT = 4000;
		int sensor_point = loadIntData(context, "point_system_0", package_name);

		// Only the sensor counter is capped, and the step counter is added after the cap, so the
		// sum can exceed 4000. For example, sensor 5000 and step 300 give 4000 + 300 = 4300 in
		// slot "0".
		if (sensor_point > MAX_POINT)
			sensor_point = MAX_POINT;
		
		int step_point   = loadIntData(context, "point_system_1", package_name); 
		sensor_point     = sensor_point + step_point;

		int touch_point = loadIntData(context, "point_system_2", package_name);
		int bak_point = loadIntData(context, "point_system_3", package_name);

		// Slot "1" is not written; the old step points are carried inside slot "0".
		A_NenshoUtil.save_point_system(context, "0", "" + sensor_point);
		A_NenshoUtil.save_point_system(context, "2", "" + touch_point);
		A_NenshoUtil.save_point_system(context, "3", "" + bak_point);
	}

	public static void convert_scenario(Context context) {

		String package_name = context.getPackageName();

		// シナリオクリア状態の変換
		for (int i = 0; i < 20; i++) {

			// Scenarios 0 to 19 are checked. Only a stored int of exactly 1 counts as cleared, and
			// a missing key reads as 0.
			boolean clear = (loadIntData(context, "clear_scenario" + i,
					package_name) == 1) ? true : false;

			if (clear) {

				A_NenshoUtil
						.save_episode(context, "clear", "" + i, "0" );

				// ゲームごとの有効処理
				if (i != 11 && i != 15 && i != 19) {

					// Clearing scenario i enables scenario i + 1, except after 11, 15 and 19. For
					// example, clearing 10 enables 11, while clearing 11 enables nothing here.
					A_NenshoUtil.save_episode(context, "enabled", ""
							+ (i + 1), "0");
				}
				
				//エピソードのnewデータを移行
				boolean episode_new =loadBooleanData(context, "episode_new_" + i, package_name, true);
				
				// The old flag defaults to true, so only an explicit false writes "-1" to new. A
				// missing flag leaves the new store untouched.
				if( !episode_new ){
					A_NenshoUtil.save_episode(context, "new", ""+i, ""+(-1) );
				}				
			}
		}
	}
	
	//ボイス集の移行
	private static void convert_voice_collection(Context context)
	{
		// Maps each old collection_voice_on_ key to a voice name, which is looked up in A_DB to
		// get the total_index that keys the new records. The entries are listed one by one because
		// the voice numbers do not follow the key suffixes; for example, scenario0 is tv_19 and
		// scenario2 is tv_18.
		Map<String,String> voice_key_list = new HashMap<String,String>();
		voice_key_list.put( "collection_voice_on_start0" , "cv_m_tv_1" );
		voice_key_list.put( "collection_voice_on_start1" , "cv_m_tv_2" );
		voice_key_list.put( "collection_voice_on_start2" , "cv_m_tv_3" );
		voice_key_list.put( "collection_voice_on_start3" , "cv_m_tv_4" );
		voice_key_list.put( "collection_voice_on_start4" , "cv_m_tv_5" );
		voice_key_list.put( "collection_voice_on_start5" , "cv_m_tv_6" );
		
		voice_key_list.put( "collection_voice_on_sp_start0" , "cv_m_tv_29b" );
		voice_key_list.put( "collection_voice_on_sp_start1" , "cv_m_tv_67" );
		voice_key_list.put( "collection_voice_on_sp_start2" , "cv_m_tv_72" );
		
		voice_key_list.put( "collection_voice_on_start6" , "cv_m_tv_90" );
		
		voice_key_list.put( "collection_voice_on_addon_maid_start1" , "cv_m_tv_81" );
		voice_key_list.put( "collection_voice_on_addon_miko_start1" , "cv_m_tv_86" );
		voice_key_list.put( "collection_voice_on_addon_miko_start2" , "cv_m_tv_87" );
			
		
		voice_key_list.put( "collection_voice_on_scenario0" , "cv_m_tv_19" );
		voice_key_list.put( "collection_voice_on_scenario1" , "cv_m_tv_20" );
		voice_key_list.put( "collection_voice_on_scenario2" , "cv_m_tv_18" );
		voice_key_list.put( "collection_voice_on_scenario3" , "cv_m_tv_17" );
		voice_key_list.put( "collection_voice_on_scenario4" , "cv_m_tv_16" );
		voice_key_list.put( "collection_voice_on_scenario5" , "cv_m_tv_21" );
		voice_key_list.put( "collection_voice_on_scenario6" , "cv_m_tv_23" );
		voice_key_list.put( "collection_voice_on_scenario7" , "cv_m_tv_27" );
		voice_key_list.put( "collection_voice_on_scenario8" , "cv_m_tv_28" );
		voice_key_list.put( "collection_voice_on_scenario9" , "cv_m_tv_24" );
		voice_key_list.put( "collection_voice_on_scenario10" , "cv_m_tv_26" );
		voice_key_list.put( "collection_voice_on_scenario11" , "cv_m_tv_25" );
		voice_key_list.put( "collection_voice_on_scenario12" , "cv_m_tv_40" );
		voice_key_list.put( "collection_voice_on_scenario13" , "cv_m_tv_41" );
		voice_key_list.put( "collection_voice_on_scenario14" , "cv_m_tv_42" );
		
		voice_key_list.put( "collection_voice_on_scenario15" , "cv_m_tv_46" );
		voice_key_list.put( "collection_voice_on_scenario16" , "cv_m_tv_47" );
		voice_key_list.put( "collection_voice_on_scenario17" , "cv_m_tv_48" );
		voice_key_list.put( "collection_voice_on_scenario18" , "cv_m_tv_43" );
		voice_key_list.put( "collection_voice_on_scenario19" , "cv_m_tv_44" );
		voice_key_list.put( "collection_voice_on_scenario20" , "cv_m_tv_45" );
		voice_key_list.put( "collection_voice_on_scenario21" , "cv_m_tv_49" );
		voice_key_list.put( "collection_voice_on_scenario22" , "cv_m_tv_50" );
		voice_key_list.put( "collection_voice_on_scenario23" , "cv_m_tv_51" );
		
		voice_key_list.put( "collection_voice_on_scenario24" , "cv_m_tv_55" );
		voice_key_list.put( "collection_voice_on_scenario25" , "cv_m_tv_56" );
		voice_key_list.put( "collection_voice_on_scenario26" , "cv_m_tv_57" );
		voice_key_list.put( "collection_voice_on_scenario27" , "cv_m_tv_58" );
		voice_key_list.put( "collection_voice_on_scenario28" , "cv_m_tv_59" );
		voice_key_list.put( "collection_voice_on_scenario29" , "cv_m_tv_60" );
				
		voice_key_list.put( "collection_voice_on_sp_scenario0", "cv_m_tv_7" );
		voice_key_list.put( "collection_voice_on_sp_scenario1", "cv_m_tv_38" );
		voice_key_list.put( "collection_voice_on_sp_scenario2", "cv_m_tv_69" );
		voice_key_list.put( "collection_voice_on_sp_scenario3", "cv_m_tv_70" );
		voice_key_list.put( "collection_voice_on_sp_scenario4", "cv_m_tv_73" );
		
		voice_key_list.put( "collection_voice_on_scenario30" , "cv_m_tv_88" );
		voice_key_list.put( "collection_voice_on_scenario31" , "cv_m_tv_89" );
		voice_key_list.put( "collection_voice_on_scenario32" , "cv_m_tv_91" );
		voice_key_list.put( "collection_voice_on_scenario33" , "cv_m_tv_93" );
		voice_key_list.put( "collection_voice_on_scenario34" , "cv_m_tv_94" );
		voice_key_list.put( "collection_voice_on_scenario35" , "cv_m_tv_95" );
		voice_key_list.put( "collection_voice_on_scenario36" , "cv_m_tv_96" );
			
		voice_key_list.put( "collection_voice_on_addon_maid_scenario1", "cv_m_tv_80" );
		voice_key_list.put( "collection_voice_on_addon_neko_scenario1", "cv_m_tv_83" );
		voice_key_list.put( "collection_voice_on_addon_santa_scenario1", "cv_m_tv_84" );
		voice_key_list.put( "collection_voice_on_addon_santa_scenario2", "cv_m_tv_85" );
		
		voice_key_list.put( "collection_voice_on_wait0" , "cv_m_tv_35" );
		voice_key_list.put( "collection_voice_on_wait1" , "cv_m_tv_9" );
		voice_key_list.put( "collection_voice_on_wait2" , "cv_m_tv_10" );
		voice_key_list.put( "collection_voice_on_wait3" , "cv_m_tv_11" );
		voice_key_list.put( "collection_voice_on_wait4" , "cv_m_tv_12" );
		voice_key_list.put( "collection_voice_on_wait5" , "cv_m_tv_13" );
		voice_key_list.put( "collection_voice_on_wait6" , "cv_m_tv_14" );
		
		voice_key_list.put( "collection_voice_on_sp_wait0" , "cv_m_tv_15" );
		voice_key_list.put( "collection_voice_on_sp_wait1" , "cv_m_tv_66" );
		voice_key_list.put( "collection_voice_on_sp_wait2" , "cv_m_tv_75" );
		
		voice_key_list.put( "collection_voice_on_success0" , "cv_m_tv_36" );
		voice_key_list.put( "collection_voice_on_success1" , "cv_m_tv_37" );
		voice_key_list.put( "collection_voice_on_success2" , "cv_m_tv_30" );
		voice_key_list.put( "collection_voice_on_success3" , "cv_m_tv_31" );
		voice_key_list.put( "collection_voice_on_success4" , "cv_m_tv_32" );
		
		voice_key_list.put( "collection_voice_on_sp_success0" , "cv_m_tv_22" );
		voice_key_list.put( "collection_voice_on_sp_success1" , "cv_m_tv_76" );
		voice_key_list.put( "collection_voice_on_sp_success2" , "cv_m_tv_71" );
		
		voice_key_list.put( "collection_voice_on_cheat0" , "cv_m_tv_52" );
		voice_key_list.put( "collection_voice_on_cheat1" , "cv_m_tv_53" );
		voice_key_list.put( "collection_voice_on_cheat2" , "cv_m_tv_54" );
		
		voice_key_list.put( "collection_voice_on_end0" , "cv_m_tv_34" );
		voice_key_list.put( "collection_voice_on_end1" , "cv_m_11_020" );
		voice_key_list.put( "collection_voice_on_end2" , "cv_m_10_014" );
		voice_key_list.put( "collection_voice_on_end3" , "cv_m_tv_77" );
		voice_key_list.put( "collection_voice_on_end4" , "cv_m_tv_78" );
		voice_key_list.put( "collection_voice_on_end5" , "cv_m_tv_79" );
	
		
		voice_key_list.put( "collection_voice_on_sp_end0" , "cv_m_tv_33" );
		voice_key_list.put( "collection_voice_on_sp_end1" , "cv_m_tv_68" );
		voice_key_list.put( "collection_voice_on_sp_end2" , "cv_m_tv_74" );
		
		voice_key_list.put( "collection_voice_on_end6" , "cv_m_tv_92" );
		voice_key_list.put( "collection_voice_on_addon_neko_end1" , "cv_m_tv_82" );
		
		String package_name = context.getPackageName();
		
		// HashMap iteration order is unspecified, so nothing in this loop may depend on which key
		// is handled first.
		for( String key : voice_key_list.keySet() )
		{
			// A missing key reads as 0, and only a value of -1 triggers the on_off writes below.
			int open = loadIntData(context, key, package_name);
			
			
			// total_index comes from the Japanese table only and is used for both the 0_ja and
			// 0_en records, so the two languages share index numbers.
			String total_index = A_DB.return_sql_result( context,
					"voice_collection_0_ja" ,
					"total_index",
					"voice = '"+voice_key_list.get(key)+"'"
					);

			// An old value of -1 is copied as "-1" to on_off in both language records; any other
			// value leaves on_off as it is.
			if((-1) == open )
			{
				//移行の場合は新旧はどっちもいっしょ
				A_NenshoUtil.save_voice_collection(context, "0_ja", "on_off", total_index, "-1" );
				A_NenshoUtil.save_voice_collection(context, "0_en", "on_off", total_index, "-1" );
			}
		
			//newがついていた場合new状態を移す
			int new_value = loadIntData(context, "collection_voice_new"+total_index , package_name,-1);

			//0だったらnewで(-1)はどっちもいっしょ
			if(0 == new_value)
			{
				// The old new flag is keyed by total_index, not by the old key, and its default is
				// -1. Only a stored 0 writes "-1" to new in both records, and this check runs
				// whether or not the on_off write above happened.
				A_NenshoUtil.save_voice_collection(context, "0_ja", "new", total_index, "-1" );
				A_NenshoUtil.save_voice_collection(context, "0_en", "new", total_index, "-1" );				
			}
			
		}

		// Second table for the sp voices, read from collection_enabled_ keys and pointing to the
		// same voice names as the sp entries in the first map.
		Map<String,String> voice_enabled_key_list = new HashMap<String,String>();
		voice_enabled_key_list.put( "collection_enabled_sp_start0" , "cv_m_tv_29b" );
		voice_enabled_key_list.put( "collection_enabled_sp_start1" , "cv_m_tv_67" );
		voice_enabled_key_list.put( "collection_enabled_sp_start2" , "cv_m_tv_72" );
		
		voice_enabled_key_list.put( "collection_enabled_sp_scenario0", "cv_m_tv_7" );
		voice_enabled_key_list.put( "collection_enabled_sp_scenario1", "cv_m_tv_38" );
		voice_enabled_key_list.put( "collection_enabled_sp_scenario2", "cv_m_tv_69" );
		voice_enabled_key_list.put( "collection_enabled_sp_scenario3", "cv_m_tv_70" );
		voice_enabled_key_list.put( "collection_enabled_sp_scenario4", "cv_m_tv_73" );
		
		voice_enabled_key_list.put( "collection_enabled_sp_wait0" , "cv_m_tv_15" );
		voice_enabled_key_list.put( "collection_enabled_sp_wait1" , "cv_m_tv_66" );
		voice_enabled_key_list.put( "collection_enabled_sp_wait2" , "cv_m_tv_75" );
		
		voice_enabled_key_list.put( "collection_enabled_sp_success0" , "cv_m_tv_22" );
		voice_enabled_key_list.put( "collection_enabled_sp_success1" , "cv_m_tv_76" );
		voice_enabled_key_list.put( "collection_enabled_sp_success2" , "cv_m_tv_71" );
		
		voice_enabled_key_list.put( "collection_enabled_sp_end0" , "cv_m_tv_33" );
		voice_enabled_key_list.put( "collection_enabled_sp_end1" , "cv_m_tv_68" );
		voice_enabled_key_list.put( "collection_enabled_sp_end2" , "cv_m_tv_74" );

		for( String key : voice_enabled_key_list.keySet() )
		{
			int open = loadIntData(context, key, package_name);

			//1の場合のみ移行
			if( open == 1  )
			{
				// The database is queried only when the old value is exactly 1, and sp_open is
				// then set to "0" in both languages. Missing keys read as 0 and are skipped.
				String total_index = A_DB.return_sql_result( context,
						"voice_collection_0_ja" ,
						"total_index",
						"voice = '"+voice_enabled_key_list.get(key)+"'"
						);

				A_NenshoUtil.save_voice_collection(context, "0_ja", "sp_open", total_index, "0" );
				A_NenshoUtil.save_voice_collection(context, "0_en", "sp_open", total_index, "0" );
			}		
		}		
	}
	


	public static int loadIntData(final Context context, final String keyIntData,final  String fileName) {
		// Opens the file named fileName with mode 0 (MODE_PRIVATE) and returns 0 for a missing
		// key. SharedPreferences throws ClassCastException if the key holds a non-int value.
		SharedPreferences prefs = context.getSharedPreferences(fileName, 0); //Context.MODE_PRIVATE
		return prefs.getInt(keyIntData, 0);
	}
	
	public static int loadIntData(final Context context, final String keyIntData,final  String fileName,final int default_value ) {
		SharedPreferences prefs = context.getSharedPreferences(fileName, 0); //Context.MODE_PRIVATE
		// Same read with a caller-chosen default, for cases where a stored 0 has to be told apart
		// from a missing key, such as the voice new flag read with -1.
		return prefs.getInt(keyIntData, default_value );
	}

	/*
	 * bool型のデータ読み込み。
	 */
	public static boolean loadBooleanData(final Context context, final String keyBooleanData, final String fileName) {
		SharedPreferences prefs = context.getSharedPreferences(fileName, 0); //Context.MODE_PRIVATE
		// A missing key gives false, which convert_addon relies on to move on to its next source.
		return prefs.getBoolean(keyBooleanData, false);
	}
	/*
	 * bool型のデータ読み込み。
	 */
	public static boolean loadBooleanData(final Context context, final String keyBooleanData, final String fileName,final boolean default_value ) {
		SharedPreferences prefs = context.getSharedPreferences(fileName, 0); //Context.MODE_PRIVATE
		// convert_scenario passes true here, so a missing episode_new_ flag keeps the episode
		// marked new.
		return prefs.getBoolean(keyBooleanData, default_value);
	}
		
	/*
	 * float型のデータ読み込み。
	 */
	public static float loadFloatData(final Context context,
			final String keyFloatData, final String fileName) {
		SharedPreferences prefs = context.getSharedPreferences(fileName, 0); //Context.MODE_PRIVATE
		// A missing key gives 0.0f, which convert_profile treats as no weight.
		return prefs.getFloat(keyFloatData, 0.0f);
	}

	/*
	 * String型のデータ読み込み。
	 */
	public static String loadStringData(final Context context,
			final String keyStringData, final String fileName) {
		SharedPreferences prefs = context.getSharedPreferences(fileName, 0); //Context.MODE_PRIVATE

		// A missing key is marked by null, not an empty string; convert_profile checks for null to
		// skip the name and to turn the alarm off.
		return prefs.getString(keyStringData, null);
	}

}
