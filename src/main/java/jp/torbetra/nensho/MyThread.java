/*
 * Lap timer thread that wakes every 100 ms. While active, it turns elapsed time into 18 ms ticks,
 * and each tick sets mCurrentLapTime from mCurrentLapStartTime. While paused, it resets its
 * reference time so paused time is not counted. An interrupt ends the loop.
 */
package jp.torbetra.nensho;

public class MyThread extends Thread {
	// スレッドが動作しているかをチェックするフラグ
	private volatile boolean mIsActive;

	public long mCurrentLapTime; // 現在の周回時間 ミリ秒
	public long mCurrentLapStartTime; // 現在の周回のスタート時間 ミリ秒

	public MyThread() {

	}

	@Override
	public void run() {
		// 毎フレーム繰り返される処理
		long time = System.currentTimeMillis();
		while (true) {
			// 一時停止させる
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			if (mIsActive) {
				long time2 = System.currentTimeMillis();
				long elapsedTime = time2 - time;
				// Example: 100 ms since the last mark gives five ticks using 90 ms, and the
				// remaining 10 ms carry into the next wake-up.
				while (elapsedTime >= 18) {
					// 経過時間18ミリ秒ごとに1回更新する
					elapsedTime -= 18;
					this.update();
				}
				// 余った時間は次回に繰り越す
				time = time2 - elapsedTime;
			} else {
				time = System.currentTimeMillis();
			}
		}
	}

	private void update() {
		synchronized (this) {
			long currentTime = System.currentTimeMillis();
			mCurrentLapTime = currentTime - mCurrentLapStartTime;
		}
	}

	// ここで時間計測が再開される
	public void resumeThread() {
		mIsActive = true;
	}

	// ここで時間計測が一時停止される
	public void pauseThread() {
		mIsActive = false;
	}

}
