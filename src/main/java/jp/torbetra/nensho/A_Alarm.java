/*
 * Schedules and cancels one alarm-clock broadcast to AlarmReceiver at the time saved in the
 * "alarm_time" profile entry. timer_set and cancel_alerm both get their PendingIntent from
 * getPendingIntent with request code 99, so the cancel matches the alarm that was set.
 */
package jp.torbetra.nensho;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class A_Alarm {
	public A_Alarm() {
	}
	//アラームの設定
	public static void timer_set(Context p_cContext)
	{
		AlarmManager Amgr = (AlarmManager)p_cContext.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		String set_time = A_NenshoUtil.load_profile(p_cContext,"alarm_time","") ;
		MyLog.show(p_cContext,"set_time" + set_time);
		//初期値なら終わる。
		String work[] = set_time.split(":");
		if (work[0].trim().length()<1)return;
		// The value is read as hour:minute, so "7:30" gives hour 7 and minute 30.
		int hour = Integer.parseInt(work[0]);
		int minunte = Integer.parseInt(work[1]);
		// 保存された時刻に設定
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minunte);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// 過去の日時なら明日にアラームをセット(目安)
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		PendingIntent pendingIntent = getPendingIntent(p_cContext, 99);

		// The same PendingIntent serves as the alarm clock's show intent and as the broadcast that
		// fires.
		AlarmManager.AlarmClockInfo alarmClockInfo  = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(),pendingIntent);
		Amgr.setAlarmClock(alarmClockInfo, pendingIntent);

	}
	//アラームの解除
	public static void cancel_alerm(Context p_cContext) {
		AlarmManager mgr = (AlarmManager) p_cContext.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent(p_cContext, 99);
		mgr.cancel(pendingIntent);
	}

	private static PendingIntent getPendingIntent(Context  pContext,int rid) {
		//ridはRequestCode

		Context applicationContext = pContext.getApplicationContext();

		Intent alamInt = new Intent(applicationContext, AlarmReceiver.class);
		alamInt.setAction(
				applicationContext.getPackageName() + ".ALARM"
		);

		// The component, action and request code must stay the same here, or cancel_alerm would no
		// longer match the alarm that timer_set scheduled.
		return PendingIntent.getBroadcast(applicationContext, rid, alamInt,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
