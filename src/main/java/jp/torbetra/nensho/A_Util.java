/*
 * Static helpers shared across the app. They cover screen size queries, font setup, applying fonts
 * to dialogs and view trees, sizing views as a percentage of the screen, storage and version
 * lookups, date stamps, and goal counters stored through A_Data. Fonts need a fixed order of
 * calls: getFontFromZip writes the font files into the files directory, set_typeface loads them
 * into g_typeface, and only then do set_dialog_font and overrideFonts have typefaces to apply.
 * Until set_typeface succeeds, the g_typeface slots stay null. The streak counters keep day flags
 * under keys made of a prefix plus a yyyyMMdd stamp from get_datestamp_now and
 * get_datestamp_yesterday.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class A_Util {




	/**
	 * Shared font slots. Index 0 is loaded from font_normal.ttf and index 1 from font_bold.ttf by
	 * set_typeface. The index arguments of set_dialog_font and overrideFonts select a slot, so
	 * only 0 and 1 are in range.
	 */
	public static Typeface[] g_typeface = new Typeface[2];

	public static String get_package_name(Context ctx) {

		return ctx.getPackageName();
	}

	/**
	 * Gives the full physical pixel size through getRealMetrics, including areas used by system
	 * bars. getDisplaySize gives only the area the app can use.
	 */
	public static Point getHardwareSize(Context context) {
		
		return getDisplaySizeMinSdk17(context);
	}

	/**
	 * Display.getSize may leave out system decoration, so the result can be smaller than
	 * getHardwareSize. Every view-sizing helper below sizes from this value.
	 */
	public static Point getDisplaySize(Context context){
		
			return getDisplaySizeMinSdk13(context);
	}

	public static Point getDisplaySizeMinSdk17(Context ctx) {
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    
	    
	    DisplayMetrics metrics = new DisplayMetrics();
	    // getRealMetrics needs API level 17, which is the reason for the method's suffix.
	    display.getRealMetrics(metrics);
        
        Point point = new Point();
        point.x = metrics.widthPixels;
        point.y = metrics.heightPixels;
          
        return point;
	}

	public static  Point getDisplaySizeMinSdk13(Context ctx) {
	    WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
	    Point size = new Point();
	    // Display.getSize needs API level 13.
	    wm.getDefaultDisplay().getSize(size);
        return size;
        }

	public static  Point getDisplaySizeMinSdk1(Context ctx) {
	    WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
	    
	    Display display = wm.getDefaultDisplay();
	          
		Point point = new Point();
	    // getWidth and getHeight exist from API level 1, so this variant does not depend on the
	    // newer calls.
	    point.x = display.getWidth();
	    point.y = display.getHeight();
	  
	    return point;
 	}


	/**
	 * Copies each entry of the zipped asset at inDir into getFilesDir() under the entry's own
	 * name. Entries whose file already exists are skipped, so a second call does not rewrite them.
	 * On any exception the error is logged and the file being written at that moment is deleted,
	 * so a partly written font is not kept.
	 */
	public static void getFontFromZip(String inDir, Context context) {
		InputStream is = null;
		ZipInputStream zis = null;
		File file = null;
		try {
			is = context.getAssets().open(inDir, AssetManager.ACCESS_STREAMING);
			zis = new ZipInputStream(is);
			ZipEntry entry = zis.getNextEntry();
			while (entry != null) {
				
				file = new File(context.getFilesDir(), entry.getName());
				if (!file.exists()) {
					FileOutputStream os = new FileOutputStream(file, false);
					// ZIP から取り出して、書き出し
					byte[] buffer = new byte[1024];
					int len;
					// ZipInputStream.read returns -1 at the end of the current entry, so this loop
					// copies exactly one entry's bytes.
					while ((len = zis.read(buffer, 0, buffer.length)) > -1) {
						os.write(buffer, 0, len);
					}
					os.close();
					zis.closeEntry();
				}
				
				entry = zis.getNextEntry();
			}

			zis.close();

		} catch (Exception e) {
			Log.e("FontUtil", "font extract fail", e);

			if (file != null && file.exists()) {
				file.delete();
			}
		} 
	}

	/**
	 * Loads the extracted files straight from the files directory. If the first load throws, the
	 * second is not attempted, and the RuntimeException is only printed.
	 */
	public static void set_typeface(Context context) {
		try{
			
			// 解凍したファイルをそのまま使用する
	    	g_typeface[0] = Typeface.createFromFile(context.getFilesDir() + "/font_normal.ttf");
	    	g_typeface[1] = Typeface.createFromFile(context.getFilesDir() + "/font_bold.ttf");
	    }catch(RuntimeException e){
	    	e.printStackTrace();
	    }
	}

    /**
     * Uses slot 0, the normal font.
     */
    public static AlertDialog set_dialog_font(Context context, AlertDialog d) {
    	return set_dialog_font(context, d, 0);			
    }
	
    /**
     * The font work is done in an OnShowListener because an AlertDialog's buttons and list view
     * are only available once it is shown. The same dialog is returned so the call can be chained
     * before show().
     */
    public static AlertDialog set_dialog_font(final Context context, AlertDialog d, final int i) {
	   final Context ctx = context;

	   d.setOnShowListener(new DialogInterface.OnShowListener() {

		        @Override
		        public void onShow(DialogInterface dialog) {

		            AlertDialog alert = (AlertDialog) dialog;
		            
		            // A dialog may define none of these buttons, so each one is checked for null
		            // before use.
		            Button b1 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		            Button b2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		            Button b3 = alert.getButton (DialogInterface.BUTTON_NEUTRAL);

		            Typeface typeface = g_typeface[i];
		            
		            if( b1 != null ){
			            b1.setTypeface( typeface );
		            }
		            if( b2 != null ){
			                b2.setTypeface( typeface );
		            }
		            if( b3 != null ){
			                b3.setTypeface( typeface );
		            }		            

		            View dview = alert.getWindow().getDecorView();
		            if( dview != null ){
		            	overrideFonts(ctx, dview);
		            }
		            		            
		            // Only list-style dialogs have a ListView. For any other dialog the listener
		            // ends here.
		            final ListView listview = alert.getListView();

		            if (listview == null)
		              return;

		            final ListAdapter originalAdapter = listview.getAdapter();

		            // 元のアダプタをラップして各行にフォントを設定する
		            listview.setAdapter(new ListAdapter() {
		              @Override
		              public int getCount() {
		                return originalAdapter.getCount();
		              }

		              @Override
		              public Object getItem(int id) {
		                return originalAdapter.getItem(id);
		              }

		              @Override
		              public long getItemId(int id) {
		                return originalAdapter.getItemId(id);
		              }

		              @Override
		              public int getItemViewType(int id) {
		                return originalAdapter.getItemViewType(id);
		              }

		              @Override
		              public View getView(int id, View convertView, ViewGroup parent) {
		                View view = originalAdapter.getView(id, convertView, parent);
		                // The cast requires each row view to be a TextView. Any other row layout
		                // throws ClassCastException here.
		                TextView tv = (TextView) view;
		                tv.setTypeface( g_typeface[i] );
		                return view;
		                }

		              @Override
		              public int getViewTypeCount() {
		                return originalAdapter.getViewTypeCount();
		              }

		              @Override
		              public boolean hasStableIds() {
		                return originalAdapter.hasStableIds();
		              }

		              @Override
		              public boolean isEmpty() {
		                return originalAdapter.isEmpty();
		              }

		              @Override
		              public void registerDataSetObserver(DataSetObserver dsO) {
		            	  originalAdapter.registerDataSetObserver(dsO);
		              }

		              @Override
		              public void unregisterDataSetObserver(DataSetObserver dsO) {
		            	  originalAdapter.unregisterDataSetObserver(dsO);
		              }

		              @Override
		              public boolean areAllItemsEnabled() {
		                return originalAdapter.areAllItemsEnabled();
		              }

		              @Override
		              public boolean isEnabled(int id) {
		                return originalAdapter.isEnabled(id);
		              }
		            });
		        }
		    });

	    return d;        	
    }

	/**
	 * Uses slot 0, the normal font.
	 */
	public static void overrideFonts(final Context context, final View v) {
    		overrideFonts(context, v, 0);
	}
    
	/**
	 * Walks the view tree depth first. Containers recurse into every child, and each TextView leaf
	 * gets g_typeface[i]; EditText and Button are TextView subclasses, so the test amounts to
	 * TextView. Each recursive call has its own try, so a failure on one view only stops that call
	 * and its siblings are still processed.
	 */
	public static void overrideFonts(final Context context, final View v, final int i) {
    	try {
	        if (v instanceof ViewGroup) {
	            ViewGroup vg = (ViewGroup) v;
	            for (int i2 = 0; i2 < vg.getChildCount(); i2++) {
	                View child = vg.getChildAt(i2);
	                overrideFonts(context, child, i);
	            }
	        } else if (v instanceof EditText || v instanceof TextView || v instanceof Button ) {

	        	((TextView) v).setTypeface(g_typeface[i]);			        	
	        }
    	} catch (Exception e) {
    		e.printStackTrace(); 
    	}
	}    
    
	// 書式化してカンマを取り除く
	public static String format(String code, float number) {
		// Locale.US fixes '.' as the decimal mark and ',' as the grouping mark. For example,
		// "%,.1f" with 1234.5f gives "1,234.5", which becomes "1234.5".
		String s_return = String.format(Locale.US, code, number);
		
		return s_return.replace(",", "");

	}
	
	/**
	 * An animation from `from` to the same value, with setFillAfter, keeps the view at that alpha
	 * once its 1 ms run ends. For example, from = 0.5f leaves the view half transparent.
	 */
	public static void set_alpha(View new_view, float from)
	{
        AlphaAnimation alphaUp = new AlphaAnimation(from, from);
        alphaUp.setDuration(1);
        alphaUp.setFillAfter(true);
        new_view.setAnimation(alphaUp);
	}
	
	/**
	 * Only queries and writes nothing. Returns true as soon as any launcher activity's package
	 * name starts with words; it is a prefix match, not an exact one.
	 */
	public static boolean check_and_write_addon_flg(Context context, String words){ 

		PackageManager pm = context.getPackageManager(); 
		final Intent intent = new Intent(Intent.ACTION_MAIN, null); 
		intent.addCategory(Intent.CATEGORY_LAUNCHER); 

		// Only activities in CATEGORY_LAUNCHER are listed, so an installed package without a
		// launcher entry is never matched.
		final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0); 
		if (activities != null) 
		{ 
			for (final ResolveInfo info : activities) 
			{ 
				final ActivityInfo ai = info.activityInfo; 
				String p = ai.packageName;
				if( p.startsWith(words)){
					return true;
				}
			} 
		}     	
		
		return false;
	}
	

	public static void set_image_size(Context ctx, View new_view, int percent, float ratio){
		set_image_size(ctx, new_view, percent, ratio, 0);
	}
	
	/**
	 * Width is the usable screen width times percent/100, and height is that width times ratio.
	 * For example, a width of 1080 with percent 50 and ratio 0.75 gives 540 by 405. The parent is
	 * matched by exact simple class name, so views inside any other parent class are left
	 * unchanged.
	 */
	public static void set_image_size(Context ctx, View new_view, int percent, float ratio, int a){
		
		Point new_point = getDisplaySize(ctx);

		String parent_str = new_view.getParent().getClass().getSimpleName();
		
		if(parent_str.equals("RelativeLayout")){

			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)new_view.getLayoutParams();
			params2.width = (int)(new_point.x * percent * 0.01f);
			params2.height = (int) (new_point.x * ratio * percent * 0.01f);
			
			new_view.setLayoutParams(params2);

		}else if(parent_str.equals("LinearLayout")){

			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)new_view.getLayoutParams();
			params2.width = (int)(new_point.x * percent * 0.01f);
			params2.height = (int) (new_point.x * ratio * percent * 0.01f);
			
			new_view.setLayoutParams(params2);

		}
		
	}
	
	public static void set_height_size(Context ctx, View new_view, int percent){
		
		Point new_point = getDisplaySize(ctx);

		// getParent() must be non-null, so the view has to be attached to a parent already.
		String parent_str = new_view.getParent().getClass().getSimpleName();
		
		if(parent_str.equals("RelativeLayout")){

			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)new_view.getLayoutParams();

			// Only the height changes, and it comes from the screen height. For example, 1920 with
			// percent 10 gives 192.
			params2.height = (int)(new_point.y * percent * 0.01f);
			
			new_view.setLayoutParams(params2);

		}else if(parent_str.equals("LinearLayout")){

			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)new_view.getLayoutParams();
			params2.height = (int)(new_point.y * percent * 0.01f);

			new_view.setLayoutParams(params2);

		}
		
	}
	
	/**
	 * Uses the same arithmetic as set_image_size, with height_per as the height-to-width ratio.
	 * For example, a width of 1080 with width_per 80 and height_per 0.5 gives 864 by 432.
	 */
	public static void set_height_per_size(Context ctx, View new_view, int width_per, float height_per){

		Point new_point = getDisplaySize(ctx);

		String parent_str = new_view.getParent().getClass().getSimpleName();
		
		
		if(parent_str.equals("RelativeLayout")){

			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)new_view.getLayoutParams();
			params2.width = (int)(new_point.x * width_per * 0.01f);
			params2.height = (int)(new_point.x * width_per * height_per * 0.01f);
			new_view.setLayoutParams(params2);

		}else if(parent_str.equals("LinearLayout")){


			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)new_view.getLayoutParams();
			params2.width = (int)(new_point.x * width_per * 0.01f);
			params2.height = (int)(new_point.x * width_per * height_per * 0.01f);
			new_view.setLayoutParams(params2);

		}

	}	
	
	
	public static long getTotalMem(File filesdir) {
	    try {
	        StatFs stat_int = new StatFs(filesdir.getAbsolutePath());
	        // Casting to long before multiplying keeps the int block size times the block count
	        // from overflowing on large volumes.
	        return (long) stat_int.getBlockSize() * stat_int.getBlockCount();
	    }

	    catch (IllegalArgumentException e) {
	    	// StatFs throws IllegalArgumentException for a path it cannot stat, and that case is
	    	// reported as 0 bytes.
	    	return 0;
	    }
	}   

	public static long getUsableMem(File filesdir) {
	    try {
	        StatFs stat_int = new StatFs(filesdir.getAbsolutePath());
	        // Counts only the blocks available to ordinary apps, not the blocks reserved for root.
	        return (long) stat_int.getBlockSize() * stat_int.getAvailableBlocks();
	    }
	    catch (IllegalArgumentException e) {
	    	return 0;
	    }   
	}
	
	public static long getInternalTotalMem() {
		// Measures the volume that holds the system data directory, not any external storage.
		File filesdir = Environment.getDataDirectory();
	    return getTotalMem(filesdir);
	}
		
	public static long getInternalUseableMem() {
		File filesdir = Environment.getDataDirectory();
	    return getUsableMem(filesdir);
	}
	
	public static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		// Stays 0 if the package lookup fails.
		int ver = 0;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			ver = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return ver;
	}
	
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		// Stays "" if the package lookup fails.
		String version = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}	

	public static String get_datestamp_now(){
		Calendar now = Calendar.getInstance();

		int year = now.get (Calendar.YEAR);
	    int month = now.get (Calendar.MONTH); // Note: zero based!
	    int day = now.get (Calendar.DAY_OF_MONTH);

	    // Month is zero-based, so January is index 0 and prints as "01". The result is yyyyMMdd in
	    // the device's default time zone.
	    String date2 = String.format("%04d%02d%02d", year, month+1, day);

	    return date2;
	}
	
	public static String get_datestamp_yesterday(){
		Calendar now = Calendar.getInstance();
		// Calendar.add carries over month and year boundaries, so the first day of a month yields
		// the last day of the month before.
		now.add( Calendar.DATE, -1 );

		int year = now.get (Calendar.YEAR);
	    int month = now.get (Calendar.MONTH); // Note: zero based!
	    int day = now.get (Calendar.DAY_OF_MONTH);

	    String datestamp = String.format("%04d%02d%02d", year, month+1, day);

	    return datestamp;
	}	

	/**
	 * Adds num to the counter stored as a string under "goal_count_" + i, creating it as num when
	 * absent. For example, a stored "3" plus num 2 saves "5". A stored value that is not numeric
	 * makes parseInt throw NumberFormatException.
	 */
	public static void traningCountSet(Activity activity, int i, int num) {

		String count = A_Data.loadStringData(activity, "goal_count_" + i, null);
		if( count == null ){
			A_Data.saveStringData(activity, "goal_count_" + i, ""+ num );
		}else{
			//記録がもうある時は加算
			int total = Integer.parseInt(count) + num;
			A_Data.saveStringData(activity, "goal_count_" + i, ""+ total );
		}	
		
	}	

	/**
	 * Tracks a run of consecutive days. A day seen is stored as "YES" under cfg_name + yyyyMMdd,
	 * and the trailing "%@" is just part of the key text. If yesterday was flagged and today is
	 * not, the counter goes up by one and today is flagged. For example, a run of 3 becomes 4, and
	 * a second call on the same day changes nothing. With no flag for yesterday, the counter
	 * restarts at "1".
	 */
	public static void serialDatecheck(Activity activity, int mode){
		
		String cfg_name = "";
		
		if(mode == PlayListActivity.goal_category_app){
			cfg_name = "AppLoginDate%@";
		}else if(mode == PlayListActivity.goal_category_traning){
			cfg_name = "TraningLoginDate%@";
		}else{
			cfg_name = "AppLoginDate%@";
		}
		
		String yesterday = A_Util.get_datestamp_yesterday();
		String yesterday_loginflg = A_Data.loadStringData(activity, cfg_name + yesterday, null);
		String today = A_Util.get_datestamp_now();
		String today_loginflg = A_Data.loadStringData(activity, cfg_name + today, null);
		
		boolean b_count = false;
		
		if( yesterday_loginflg != null && yesterday_loginflg.equals("YES") ) {
			
			if( today_loginflg == null || today_loginflg.equals("YES") == false ){ //nullとFlgoff
				b_count = true;
			}
		}else{
			// If today's value exists but is not "YES", neither the reset nor the increment runs.
			if( today_loginflg == null ){
				A_Data.saveStringData(activity, "goal_count_" + mode, "1");
				A_Data.saveStringData(activity, cfg_name + today, "YES" );
			}
		}
		
		if( b_count == true ){
			
	        String count = A_Data.loadStringData(activity, "goal_count_" + mode, "0");

			int total = Integer.parseInt(count) + 1;
			A_Data.saveStringData(activity, "goal_count_" + mode, "" + total );
			
			A_Data.saveStringData(activity, cfg_name + today, "YES" );
			
		}
		
	}

	/**
	 * Resets the run only: when yesterday has no training flag, goal_count_5 becomes "1" and today
	 * is flagged. When yesterday is flagged, nothing is written. It uses the same key prefix as
	 * the training mode in serialDatecheck.
	 */
	public static void serialTraningDatecheck(Activity activity){
				
		String cfg_name = "TraningLoginDate%@";
		String yesterday = A_Util.get_datestamp_yesterday();
		String yesterday_loginflg = A_Data.loadStringData(activity, cfg_name + yesterday, null);
		String today = A_Util.get_datestamp_now();
		
		if( yesterday_loginflg == null ) {
			
			A_Data.saveStringData(activity, "goal_count_5", "1");
			A_Data.saveStringData(activity, cfg_name + today, "YES" );
						
		}
	}	
	
}
