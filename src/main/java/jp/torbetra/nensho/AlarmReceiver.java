/*
 * Handles the alarm broadcast. It first takes a timed wake lock, then gives the application
 * context to A_NenshoUtil and A_NenshoUtil2 through set_package_name. It starts MainActivity in
 * the "alarm" scenario only when the saved alarm_flg is "0" and the saved "Now_Traning" flag is
 * false.
 */
package jp.torbetra.nensho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	   	wakeunlock(context);

	   	A_NenshoUtil.set_package_name(context.getApplicationContext());
	   	A_NenshoUtil2.set_package_name(context.getApplicationContext());

	   	openActivity( context, intent);

	}

	private void openActivity(Context context, Intent intent) {

		// Defaults to "-1" when the profile has no value, so the activity opens only for an
		// explicit "0".
		String flg = A_NenshoUtil.load_profile(context.getApplicationContext(), "alarm_flg", "-1");
		boolean b_training_state = A_Data.loadBooleanData(context.getApplicationContext(), "Now_Traning", false);

		if(  flg.equals("0") ){

			if( b_training_state == false ){

				// The chosen alarm_person is passed on as the "scenario" extra, and defaults to 0.
				int person = A_Data.loadIntData(context.getApplicationContext(), "alarm_person", 0);

		        Intent intent2 = new Intent( context.getApplicationContext(), MainActivity.class);

		        intent2.putExtra("scenario_mode", "alarm");
		        intent2.putExtra("scenario", person);

		        // A receiver has no activity context, so it needs FLAG_ACTIVITY_NEW_TASK to start
		        // an activity.
		        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		        context.startActivity(intent2);

			}

		}

	}

	/**
	 * The lock is neither stored nor released here, so only its timeout ends it.
	 */
	private void wakeunlock(Context context)
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if(pm != null)
		{
			int flags = PowerManager.PARTIAL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE;
			
			PowerManager.WakeLock wakelock = pm.newWakeLock(flags, "disableLock");
			wakelock.acquire(10*60*1000L /*10 minutes*/);    
		}
		
	}	
	
}
