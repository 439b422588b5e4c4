/*
 * Checks, when started, whether a saved alarm should fire now and acts on that. Only when the
 * saved alarm flag is on and no training session is marked as running does it compare the saved
 * time with the clock. A match within one minute opens NenshoActivity in alarm mode. A larger gap
 * shows a toast and posts a notification that opens TitleActivity. The service stops itself after
 * each start.
 */
package jp.torbetra.nensho_eng;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import java.util.Calendar;

public class TimerAlarmService extends Service {

	/**
	 * Request code for the error notification's PendingIntent; the notification itself is posted
	 * with R.string.app_name as its id.
	 */
	final int notifi_no = 99;
	// キーガード関連
	protected KeyguardManager keyguardmanager; // キーガード
	protected KeyguardManager.KeyguardLock keyguardlock; // キーガードロック
	protected PowerManager.WakeLock wakelock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		boolean alarm_flg = Assist_Data_Util.da_loadBooleanData(this,
				"alarm_flg");
		boolean now_traning_flg = Assist_Data_Util.da_loadBooleanData(this,
				"Now_Traning", false);

		// alarm_flgONで、練習時間では「ない」、かつ、合致する
		if ((alarm_flg == true) && (now_traning_flg == false)) {
			// Launches the alarm only when check_past_time finds the saved time within a minute of
			// now.
			if (check_past_time()) {
				// Timer再起動
				Intent timer_intent = new Intent(getApplicationContext(),
						NenshoActivity.class);
				// Bundleにデータを格納
				timer_intent.putExtra("scenario_mode", "alarm");
				timer_intent.putExtra("scenario", 0);
				// NEW_TASK is needed because the activity is started from a service context rather
				// than an activity.
				timer_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(timer_intent);
			}
		}
		// Reached on every path, so each start does one check and then ends the service.
		stopSelf();
	}

	/*******************************************
	 * 
	 * アラームモード
	 * 
	 ******************************************/
	private void set_alarm_mode() {
		keyguardmanager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardlock = keyguardmanager.newKeyguardLock("FindMyPhone");
		keyguardlock.disableKeyguard();
		// Wake lock is acquired only in the exit callback, after the keyguard has been dismissed.
		keyguardmanager
				.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
					// キーガード解除
					@Override
					public void onKeyguardExitResult(boolean success) {
						PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
						wakelock = pm.newWakeLock(
								PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
								"FindMyPhone");
						wakelock.acquire();
					}
				});

	}

	/*******************************************
	 * 
	 * アラームモード解除
	 * 
	 ******************************************/
	private void release_alarm_mode() {
		// WakeLock解除
		if (wakelock != null) {
			// Releasing a lock that is not held would throw, so release only when held.
			if (wakelock.isHeld()) {
				wakelock.release();
			}
		}

		// キーガード復帰
		if (keyguardlock != null) {
			keyguardlock.reenableKeyguard();
		}
	}

	
	private boolean check_past_time() {
		Calendar cal_alarm = Calendar.getInstance();
		Calendar cal_default = Calendar.getInstance();

		// 現在の日付、時間を取得
		cal_alarm.setTimeInMillis(System.currentTimeMillis());
		cal_default.setTimeInMillis(System.currentTimeMillis());

		String alarm_time = Assist_Data_Util.da_loadStringData(this,
				"alarm_time");
		// Expects "HH:mm"; for "07:30", hour is 7 and minute is 30.
		String[] time = alarm_time.split(":");
		if (time.length < 1) {
			return false;
		}
		int hour = Integer.parseInt(time[0]);
		int minute = Integer.parseInt(time[1]);

		cal_alarm.set(Calendar.HOUR_OF_DAY, hour);
		cal_alarm.set(Calendar.MINUTE, minute);
		cal_alarm.set(Calendar.SECOND, 0);
		cal_alarm.set(Calendar.MILLISECOND, 0);

		// Alarm time set on today's date, seconds zeroed; for 07:30 checked at 07:30:45 the gap is
		// 45000 ms and passes, but at 07:32 it is 120000 ms and fails.
		long ret = Math.abs(cal_alarm.getTimeInMillis()
				- cal_default.getTimeInMillis());
		
		// 一分を超えるずれはエラー扱い
		if (ret > 1000 * 60) {
			Toast.makeText(this, getText(R.string.alarm_error),
					Toast.LENGTH_LONG).show();
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// 通知設定
			Notification notification = new Notification(R.drawable.icon,
					getText(R.string.alarm_error), System.currentTimeMillis());
			// 操作設定
			Intent i = new Intent(this, TitleActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), notifi_no, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// 通知
			notification.setLatestEventInfo(getApplicationContext(),
					getText(R.string.app_name),
					getText(R.string.alarm_error), pendingIntent);
			// The fixed id means a later error replaces an earlier one.
			manager.notify(R.string.app_name, notification);

			return false;
		}

		return true;
	}
}
