package customComponents;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down to a time in the future on the main thread, calling onTick every interval and
 * onFinish at the end, with the calls of android.os.CountDownTimer.
 */
public abstract class CountDownTimer {

	private final long millisInFuture;
	private final long countDownInterval;
	private long stopTimeInFuture;
	private boolean cancelled;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		public void run() {
			// A tick already taken off the queue can still run after cancel; this stops it.
			if (cancelled)
				return;
			long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
			if (millisLeft <= 0) {
				onFinish();
			} else {
				onTick(millisLeft);
				// Never waits past the end. For example, 300 ms left with a 1000 ms interval waits
				// 300 ms, then finishes.
				handler.postDelayed(this, Math.min(countDownInterval, millisLeft));
			}
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized final CountDownTimer start() {
		cancelled = false;
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
		// A restart drops any pending tick, so only one chain runs.
		handler.removeCallbacks(tick);
		handler.post(tick);
		return this;
	}

	public synchronized final void cancel() {
		cancelled = true;
		handler.removeCallbacks(tick);
	}
}
