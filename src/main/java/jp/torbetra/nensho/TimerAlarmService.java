/*
 * Started service that, when the profile enables the alarm and no training is running, checks that
 * the stored alarm time is within one minute of now and then opens MainActivity in alarm mode.
 * Otherwise it reports the missed alarm with a toast and a notification. Either way it stops
 * itself after handling the start. set_alarm_mode stores keyguard and wake-lock handles in the
 * fields, and release_alarm_mode undoes only what those fields hold.
 */
package jp.torbetra.nensho;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

public class TimerAlarmService extends Service {
	
	protected KeyguardManager keyguardmanager;
	protected KeyguardManager.KeyguardLock keyguardlock;
	protected PowerManager.WakeLock wakelock;
	
	/**
	 * This is both the PendingIntent request code and the notification id, so a later missed alarm
	 * replaces the earlier notification.
	 */
	final int notifi_no = 99;
	
	 @Override
	 public void onCreate() {
	      super.onCreate();
	 }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

    	A_NenshoUtil.set_package_name(this);
    	A_NenshoUtil2.set_package_name(this);
	    		    	
        // A missing "alarm_flg" falls back to "-1", so the alarm counts as enabled only when the
        // profile stores "0".
        boolean alarm_enabled = A_NenshoUtil.load_profile(this,
					  "alarm_flg", "-1").
        		equals("0")
        		;

        boolean Now_Traning = A_Data.loadBooleanData(this, "Now_Traning", false);

		if( alarm_enabled == true
				&& Now_Traning == false
				){
			
			if (check_past_time()){
				
				int alarm_person = A_Data.loadIntData(this, "alarm_person", 0);
				
				Intent intent_activity = new Intent(getApplicationContext(),
						MainActivity.class
						);
				
				intent_activity.putExtra("scenario_mode", "alarm");
				intent_activity.putExtra("scenario", alarm_person);
				// NEW_TASK is required to start an activity from a service context.
				intent_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent_activity);

  			}
		}
		
		
		// This runs on every path, so the service does not stay running after one alarm start.
		this.stopSelf();
	}
	
	
	private void set_alarm_mode() {
		
		keyguardmanager=(KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// The keyguard is disabled first; the wake lock is acquired only in the exit callback and
		// kept in a field so release_alarm_mode can free it.
		keyguardlock =  keyguardmanager.newKeyguardLock("FindMyPhone");
		keyguardlock.disableKeyguard();
		
		keyguardmanager.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult(){
			@Override
			public void onKeyguardExitResult(boolean success) {
				PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
				wakelock = powerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "FindMyPhone");
				wakelock.acquire();
			}
		});
		
	}	
	
	private void release_alarm_mode() {
        // The null checks cover a release before set_alarm_mode ran or before its callback fired.
        if (wakelock != null && wakelock.isHeld() == true) {
            wakelock.release();
        }
        if (keyguardlock != null) {
            keyguardlock.reenableKeyguard();
        }
		
	}
	
	private boolean check_past_time() {

		Calendar calendar_take = Calendar.getInstance();
		Calendar calendar_now = Calendar.getInstance();
		calendar_take.setTimeInMillis(System.currentTimeMillis());
		calendar_now.setTimeInMillis(System.currentTimeMillis());
		
		int take_hour = 0;
		int take_min = 0;
		
		String alarm_time = A_NenshoUtil.load_profile(this, "alarm_time", "");
		// An empty stored time splits to one element and is rejected below without a notification;
		// a non-numeric part makes parseInt throw.
		String alarm_time_array[] = alarm_time.split(":");
		
		// expects "HH:mm"
		if( alarm_time_array.length < 2 ){
			return false;
		}
		
		take_hour = Integer.parseInt(alarm_time_array[0]);
		take_min = Integer.parseInt(alarm_time_array[1]);
		
		calendar_take.set(Calendar.HOUR_OF_DAY, take_hour);
		calendar_take.set(Calendar.MINUTE, take_min);
		calendar_take.set(Calendar.SECOND, 0);
		calendar_take.set(Calendar.MILLISECOND, 0);
		
		// Example: an alarm of "7:30" checked at 7:30:40 gives 40000 ms, which is within 60000, so
		// the method returns true; at 7:32:00 it gives 120000 ms and the missed-alarm path runs.
		if(
				Math.abs(calendar_take.getTimeInMillis() -
						calendar_now.getTimeInMillis() ) >
					( 60 *  1000)
								
				){
			
			/** 条件が一致した場合 */
			/** Notificationを表示 */

			Toast.makeText(this,  getText(R.string.alarm_error) , 
					Toast.LENGTH_LONG).show();

			Intent intent = new Intent(this,  TitleActivity.class);

			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(),
					notifi_no,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE
			);

			// From API 26 a notification needs a channel, so the "alarm" channel is created before
			// the notification is posted to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
						new NotificationChannel("alarm", getText(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			}
			NotificationCompat.Builder  builder = new NotificationCompat.Builder(
					getApplicationContext(), "alarm");
			builder
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getText(R.string.app_name))
					.setContentText(getText(R.string.alarm_error))
					.setContentIntent(pendingIntent);

			NotificationManagerCompat manager = NotificationManagerCompat.from(
					getApplicationContext());

			manager.notify(notifi_no, builder.build());
		    
			return false;
		}
		
		return true;
	}
}
