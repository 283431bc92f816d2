package uk.co.senab.blueNotifyFree.activity;

import android.os.Handler;

/** What the fragments and tasks need of the screen that hosts them. */
public interface FPlusActivityInterface {

	Handler getHandler();

	/** isEnding is false when a load starts and true when it ends. */
	void updateProgress(boolean isEnding);

	void hideNavBar();
}
