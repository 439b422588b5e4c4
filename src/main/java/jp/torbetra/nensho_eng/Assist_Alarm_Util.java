/*
 * Schedules and cancels a daily wake-up alarm that starts TimerAlarmService at the saved
 * "alarm_time". timer_set and cancel_alerm build the same PendingIntent, for TimerAlarmService
 * with request code 99. That match is how the cancel finds the alarm that was set.
 */
package jp.torbetra.nensho_eng;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class Assist_Alarm_Util {

	public static void timer_set(Context context) {
		
		AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		Calendar calendar_alarm = Calendar.getInstance();
		calendar_alarm.setTimeInMillis(System.currentTimeMillis());
		// アラームセットされた時間を取得する
		String time = Assist_Data_Util.da_loadStringData(context, "alarm_time");
		// ：でデータを分割し、int型に変換して時刻をセットする
		String[] time_split = time.split(":");

		// 空文字列でないかを確認する。
		if (time_split[0].trim().length() >= 1) {
			// int型に変換し時刻をセットする
			int hour = Integer.parseInt(time_split[0]);
			// Expects "H:MM"; for example, "7:30" gives hour 7 and minute 30. An unset time loads
			// as "", splits into one empty part and skips scheduling.
			int min  = Integer.parseInt(time_split[1]);
			
			calendar_alarm.set(Calendar.HOUR_OF_DAY, hour);
			calendar_alarm.set(Calendar.MINUTE, min);
			calendar_alarm.set(Calendar.SECOND, 0);
			calendar_alarm.set(Calendar.MILLISECOND, 0);
			
			// 現在時刻を過ぎていた場合
			if (calendar_alarm.getTimeInMillis() < System.currentTimeMillis()) {
				// If the time has already passed today, for example 7:30 when it is 9:00, the
				// first alarm moves to 7:30 tomorrow.
				calendar_alarm.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			// Alarm Manager にServiceを登録する。
			// 一日の間隔で繰り返しを設定する。
			Intent intent = new Intent(context, TimerAlarmService.class);
			// setRepeating with a matching PendingIntent replaces the earlier alarm, so calling
			// timer_set again reschedules rather than adding a second alarm.
			PendingIntent pending_ientent = PendingIntent.getService(context, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			final long interval = AlarmManager.INTERVAL_DAY;
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar_alarm.getTimeInMillis(), interval, pending_ientent);
		}
	}

	/*************************************************************************************/
	// alerm 解除
	/*************************************************************************************/
	public static void cancel_alerm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, TimerAlarmService.class);
		PendingIntent pending_ientent = PendingIntent.getService(context, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pending_ientent);
	}	


}
