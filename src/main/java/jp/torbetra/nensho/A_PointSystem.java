/*
 * Static helpers for a training app: a streak bonus read from the traning_timestamp table, share
 * text built from string resources by placeholder substitution, scenario state read from the
 * episode table, a piecewise-linear mapping from progress to a point value, font extraction from a
 * zipped asset, and locale switching. Each database helper opens its connection through
 * A_DB.mDbHelper and closes it before returning, so callers need no setup. The locale and font
 * helpers share the stored "language_mode" profile value and the package-name suffix.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class A_PointSystem {

	/**
	 * Font handed out by get_language_font; a null value there triggers set_typeface first.
	 */
	public static Typeface g_typeface=null;

	/**
	 * デイリートレ&統計用のポイント
	 * 現在のトレ(DB書いた後)の後に呼び出して下さいませ
	 */
	public static float get_day_traning_point(Context context,String traning_type)
	{
		int i;
        Calendar cal = Calendar.getInstance();
        
        int today_year=cal.get(Calendar.YEAR);
        int today_month=(cal.get(Calendar.MONTH)+1);
        int today_date=cal.get(Calendar.DATE);
        // Zero-padded yyyyMMdd makes string order match date order, which the range filter in the
        // query relies on.
        String today=String.format("%04d%02d%02d", today_year, today_month, today_date);

        Calendar cal_yesterday = Calendar.getInstance();
        cal_yesterday.add(Calendar.DAY_OF_MONTH, -1);//一日前

        today_year=cal_yesterday.get(Calendar.YEAR);
        today_month=(cal_yesterday.get(Calendar.MONTH)+1);
        today_date=cal_yesterday.get(Calendar.DATE);
        // Yesterday's key is the lower bound, so the query covers only yesterday and today.
        String goal_day=String.format("%04d%02d%02d", today_year, today_month, today_date);


        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        // Grouping by time_group gives one row per distinct day in the range, so no day appears
        // twice from the database.
        Cursor c = db.query("traning_timestamp", new String[] { "time_group","traning_count","traning_cal" } ,null ,null, "time_group" ,"time_group >= '"+goal_day+"'"+" and "+"time_group <= '"+today+"'",null);

        ArrayList<String> time_group_list = new ArrayList<String>();
        c.moveToFirst();
    	// 今日だけin
    	time_group_list.add(today);
        // The list is now today's key followed by the database rows; the loop below reads it from
        // the end.
        while(c.isAfterLast()==false)
        	{
        	  time_group_list.add(c.getString(0));
        	  c.moveToNext();
        	}
        c.close();
        db.close();

        int check_num=-1;

        //今日からチェック（今日は通年）
        for(i=time_group_list.size()-1;i>-1;i--)
        	{
        		// cal moves back one day per iteration, so today2 is the day expected at this
        		// position of a consecutive streak.
        		today_year=cal.get(Calendar.YEAR);
                today_month=(cal.get(Calendar.MONTH)+1);
                today_date=cal.get(Calendar.DATE);
                String today2=String.format("%04d%02d%02d", today_year, today_month, today_date);
        		 //本日と比較
                if(time_group_list.get(i).equals(today2)==true)
                	{
                	   check_num+=1;
                	}
                //今日以外
                else if(time_group_list.get(i).equals(today)==false)
                    {
                	// Any key that is neither the expected day nor today ends the streak.
                	break;
                    }
                //今日はinするが、日付けを減らして直す
                cal.add(Calendar.DATE, -1);
        	  }

        // check_num starts at -1 so today's own match counts as zero. Example: rows for yesterday
        // and today give [today, yesterday, today]; the last two match, check_num becomes 1, and
        // the point is 0.10.
        if(check_num<0)
        	{
        	   check_num=0;
        	}

        //マックス0.5
        float point=check_num*0.10f;
        point=Math.min(point,0.5f);

        return point;
	}

	public static String use_twitter(Context context,int time,int count,int back_bar_progress,String mode,int all_point)
	{

	  String result="";

	  if(mode.startsWith("scenario")==false)
	  {
		  if(mode.startsWith("free_mode_")==true)
		  {
	        // Bands of 100 in back_bar_progress pick the exercise text, e.g. 250 gives the squat
	        // text; 400 or more leaves result empty.
	        if (back_bar_progress < 100)
	        {
	            result = (String) context.getText(R.string.twitter_free_fukkin);
	        }
	        else if (back_bar_progress < 200)
	        {
	            result = (String) context.getText(R.string.twitter_free_udetate);
	        }
	        else if (back_bar_progress < 300)
	        {
	            result = (String) context.getText(R.string.twitter_free_squat);
	        }
	        else if (back_bar_progress < 400)
	        {
	            result = (String) context.getText(R.string.twitter_free_haikin);
	        }
		  }
		  else
		  {
	        if (back_bar_progress < 100)
	        {
	            result = (String) context.getText(R.string.twitter_fukkin);
	        }
	        else if (back_bar_progress < 200)
	        {
	            result = (String) context.getText(R.string.twitter_udetate);
	        }
	        else if (back_bar_progress < 300)
	        {
	            result = (String) context.getText(R.string.twitter_squat);
	        }
	        else if (back_bar_progress < 400)
	        {
	            result = (String) context.getText(R.string.twitter_haikin);
	        }
		  }
	        // Placeholders #count, #time and #point are filled in; #n becomes a newline last.
	        result=result.replace("#count",""+count);
	        result=result.replace("#time",""+time);
	        result=result.replace("#point",""+all_point);

	        // With no points earned the "MP earned!" phrase is removed from the text.
	        if(all_point<1)
	        {
		      result=result.replace("MP earned!","");
	        }

	        result=result.replace("#n","\n");
	  }
	  else
	  {
	        // In scenario mode back_bar_progress is used as a total_index to look up the episode
	        // title.
	        result = (String) context.getText(R.string.twitter_scene);
	        result=result.replace("#scene",get_title(context,back_bar_progress));
	  }

        return result;
	}


	public static String use_medal_twitter(Context context,int time,int count,int back_bar_progress,String mode,int all_point)
	{
        String result="";
        // Same bands as use_twitter; time, mode and all_point only feed the placeholders.
        if (back_bar_progress < 100)
        {
            result = (String) context.getText(R.string.twitter_medal_fukkin);
        }
        else if (back_bar_progress < 200)
        {
            result = (String) context.getText(R.string.twitter_medal_udetate);
        }
        else if (back_bar_progress < 300)
        {
            result = (String) context.getText(R.string.twitter_medal_squat);
        }
        else if (back_bar_progress < 400)
        {
            result = (String) context.getText(R.string.twitter_medal_haikin);
        }

        result=result.replace("#count",""+count);
        result=result.replace("#time",""+time);
        result=result.replace("#point",""+all_point);

        if(all_point<1)
        {
	      result=result.replace("MP earned!","");
        }

        result=result.replace("#n","\n");

        return result;
	}


	public static int get_active_senario_no(Context context,int mode)
	{

   		int scenario=0;
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
	    // The sort is carried inside the selection text, so the first row is the highest
	    // total_index with enabled = 0 in this category.
	    Cursor c = db.query("episode", new String[] { "total_index" } ,"category = "+mode+" and enabled = 0"+" order by total_index desc " ,null, null ,null,null);
	    c.moveToFirst();

        if(c.isAfterLast()==false)
            {
               scenario= c.getInt(0);//total_indexの0
               c.close();
            }
        else
        {
    	  c.close();

    	  // With no such row, mode 1 falls back to index 8 and any other mode to 0.
    	  if(mode==1)
    	  {
           scenario=8;
    	  }
    	  else
    	  {
    		//全クリア
            scenario=0;
    	  }
        }

        db.close();

        return scenario;
	}


	public static boolean  get_active_senario_no_9(Context context)
	{

   		boolean result=false;

   		int scenario=8;

		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
	    // Reads the clear flag of the episode with total_index 8 as a string.
	    Cursor c = db.query("episode", new String[] { "clear"} ,"total_index = "+scenario+"; " ,null, null ,null,null);
	    c.moveToFirst();

	    //clearが"0"の場合にtrue
        if(c.isAfterLast()==false)
            {
                // Only the exact string "0" gives true; no row also yields false.
                if(c.getString(0).equals("0")==true)
                	{
                	  result=true;
                	}
            }

       c.close();
       db.close();

       return result;
	}




	public static float calc_point(int progress)
	{
	   int i;
	   int max_num=16;
	   float point=0.0f;
	   float max_data[]={0.0f,100.0f,250.0f,400.0f,500.0f,600.0f,800.0f,1000.0f,2000.0f,3000.0f,4000.0f,5000.0f,6000.0f,8000.0f,10000.0f,15000.0f,999900.0f};
	   float max_result[]={0.0f,0.0f,0.0f,0.0f,0.10f,0.8f,0.9f,1.0f,1.0f,0.95f,0.9f,0.8f,0.6f,0.4f,0.01f,0.0f,0.0f};

	   // Example: progress 7 gives set_point 700.
	   int set_point=progress*100;

	   int tmp;

	   // Up to 500 returns -1, from 501 to 699 returns 0, and only 700 and above are interpolated.
	   if(set_point>500.0f)
	   {
		 if(set_point<700.0f)
		 {
	            point=0.0f;
		 }
		 else
		 {
		    tmp=max_num;
		    float max=0;
		    float base=0;
		    float max_r=0;
		    float base_r=0;
		    // Searches down for the highest breakpoint not above set_point; index 0 is never
		    // tested, but any set_point of 700 or more stops at 5 or higher.
		    for(i=max_num;i>0;i--)
		    {
		            if(max_data[i]<=set_point)
		            {
		                  tmp=i;
		                  break;
		            }
		    }

			//上
		    tmp+=1;
		    max=max_data[tmp];
		    max_r=max_result[tmp];

			//下
		    tmp-=1;
		    base=max_data[tmp];
		    base_r=max_result[tmp];

		    // Linear interpolation between the two breakpoints. Example: 700 lies between 600
		    // (0.8) and 800 (0.9), so (100/200)*0.1+0.8 = 0.85.
		    point=(set_point-base)/(max-base);//比率
		    point=point*(max_r-base_r);//指数
		    point+=base_r;//底上げ
		 }


	   }
	   else
	    {
	       point=-1.0f;
	    }

	   return point;

	}




	public static String  get_title(Context context,int total_index)
	{

   		String title="";

		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        // The column name comes from a string resource, so the title column can differ by resource
        // locale.
        Cursor c = db.query("episode", new String[] { context.getString(R.string.tb_title) } ,"total_index = "+total_index ,null, null ,null,null);
	    c.moveToFirst();

        if(c.isAfterLast()==false)
            {
        	  title=c.getString(0);
            }

        db.close();

         // Returns an empty string when no episode has this total_index.
         return title;
	}

    /**
     * assetに保存されているzip形式ファイルを展開します。
     *
     */
    public static Typeface getFontFromZip(final String assetName,Context context) {

        Typeface ret = null;
        File file = null;

        try {

            InputStream inputStream = context.getAssets().open(assetName, AssetManager.ACCESS_STREAMING);
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);

            // Only the first entry in the archive is extracted.
            ZipEntry ze = zipInputStream.getNextEntry();
            if (ze == null) {
                zipInputStream.close();
                return null;
            }

            file = new File(context.getFilesDir(), ze.getName());

            // The extracted file in the files directory acts as a cache, so later calls skip
            // extraction.
            if (file.exists()) {

            	return Typeface.createFromFile(file.getPath());
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at the end of the current entry, which ends the copy.
            while ((count = zipInputStream.read(buffer, 0, 1024)) > -1) {

                fileOutputStream.write(buffer, 0, count);
            }
            fileOutputStream.close();
            zipInputStream.closeEntry();

            ret = Typeface.createFromFile(file.getPath());

            zipInputStream.close();
        } catch (Exception e) {

            // On any failure ret stays null, so the caller gets null after the partial file is
            // removed.
            Log.e("FontUtil", "font extract fail", e);

            // 解凍中に異常があった場合、作成したファイルを削除する
            if (file != null && file.exists()) file.delete();
        }

        return ret;
    }


    public static void set_typeface(Context context)
    {
    }

    public static String check_application_type(Context context)
    {
 	   String result="";
 	   String packagename=context.getPackageName();

	   //これだけ場合は日本語パック
       if (packagename.endsWith("eng")==true)
       {
     	   // "enga" does not end in "eng", so the two suffix checks cannot both match.
     	   result="us";
       }
       else if (packagename.endsWith("enga")==true)
       {
     	   result="amazon";
       }
       else
       {
     	   result="ja";
       }

 	   return result;
    }

	//各アプリの言語固定に必要な値を取得
	public static int get_language_mode(Context context)
	{

		int result = 0;
		// The resource must hold an integer string, or parseInt throws NumberFormatException.
		result=Integer.parseInt(context.getApplicationContext().getString(R.string.language_mode));

		return result;
	}

    public static Typeface get_language_font(Context context)
    {
 	   if(g_typeface==null)
 	   {
 		   set_typeface(context);
 	   }

 	   boolean use_google_font=false;

 	   String android_type=check_application_type(context);

 	   // Stored profile value; "0" when nothing was saved.
 	   int language_mode=Integer.parseInt(A_NenshoUtil.load_profile(context, "language_mode", 0+""));
 	   //英語Force
	   if(android_type.equals("ja")==false  && language_mode<=0)
 	   {
		     use_google_font=true;
 	   }

       //アラビアもフォントが必要かも
 	   Typeface result = Typeface.DEFAULT ;

 	   if(use_google_font==true)
 	   {
 		  result=g_typeface;
 	   }

 	   return result;
    }

    public static void unbindDrawables(View view) {

        // Clearing the callback detaches the background drawable from this view.
        if (view.getBackground() != null) {

            view.getBackground().setCallback(null);
         }

         if (view instanceof ViewGroup) {

        	 final ViewGroup viewGroup = ((ViewGroup) view);
        	 for (int i = 0; i < viewGroup.getChildCount(); i++) {
               // Recurses depth-first so child drawables are detached before the group is emptied.
               unbindDrawables(viewGroup.getChildAt(i));
         }

         // ListView is skipped because AdapterView subclasses throw UnsupportedOperationException
         // from removeAllViews.
         if (!(view instanceof ListView)) {

            viewGroup.removeAllViews();

        }
       }
    }

    //言語を有効/無効にするか（戻り値は言語表示の場合はtrue）
    public static boolean change_language_mode(Context context)
	{
		int language_mode=0;

		// The stored profile wins; the build's language_mode resource is only the default.
		language_mode=Integer.parseInt(A_NenshoUtil.load_profile(context, "language_mode", get_language_mode(context)+""));

		boolean result=false;
	 	// Only mode 2 reports true, even though mode 2 also ends in the English branch.
	 	if(language_mode==2)
         {
            result=true;
         }

		MyLog.show(context,"lang"+language_mode);

        Configuration configuration;
        // 0 selects Japanese, 3 Korean, and any other value, including 1 and 2, English.
        if(language_mode==0)
          {
            //日本語

		    configuration = new Configuration();
	        configuration.locale = Locale.JAPANESE;
	        // Updates this context's resources in place; passing null keeps the current display
	        // metrics.
	        context.getResources().updateConfiguration(configuration, null);

	   }
	   else if(language_mode==3)
	   {
		    configuration = new Configuration();
	        configuration.locale = Locale.KOREAN;
	        context.getResources().updateConfiguration(configuration, null);
	   }
       else
       {

         //英語
         //すべて英語に固定
		  configuration = new Configuration();
 	      configuration.locale = Locale.ENGLISH;
 	      context.getResources().updateConfiguration(configuration, null);
       }

		return result;
	}

    public static void on_scenario0(Context context)
 	{

 			//シナリオをすべてクリア済みにする
 			for(int q=0;q<9;q++)
 			{
 			   // Flags clear_scenario0 through clear_scenario8, nine keys in all.
 			   A_Data.saveIntData(context, "clear_scenario" + q, 1);
 			}

 			A_Data.saveIntData(context, "point_system_0", 5000);
 	}

  //受け取った文字列がyyyyMMdd形式の有効な日付かの判定
  	  	public static boolean checkDate(String date){

  		  boolean flag = true;
  		  String ymdStr = "yyyyMMdd";

  		  SimpleDateFormat sdf = new SimpleDateFormat(ymdStr);

  		  // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
  		  // into a later date.
  		  sdf.setLenient(false);

  		  try {

  		  sdf.parse(date);

  		  } catch (ParseException e) {

  			    // A ParseException marks the input invalid; nothing is thrown to the caller.
  			    e.printStackTrace();

  			   flag = false;

  		  }

  		  return flag;

  		 }
}
