package uk.co.senab.blueNotifyFree;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Holds the keyguard off while the notification popup shows over the lock screen. One lock is
 * kept for the process; reenableKeyguard puts the keyguard back and is harmless when it is not off.
 */
@SuppressWarnings("deprecation")
public final class ScreenLock {

	private static KeyguardManager.KeyguardLock lock;

	private ScreenLock() {
	}

	public static synchronized void disableKeyguard(Context context) {
		if (lock == null) {
			KeyguardManager manager = (KeyguardManager) context.getApplicationContext().getSystemService(
					Context.KEYGUARD_SERVICE);
			lock = manager.newKeyguardLock("FriendCaster");
		}
		lock.disableKeyguard();
	}

	public static synchronized void reenableKeyguard() {
		if (lock != null) {
			lock.reenableKeyguard();
			lock = null;
		}
	}
}
