package uk.co.senab.blueNotifyFree;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;


import standin.StandInServer;
import uk.co.senab.blueNotifyFree.activity.HomeActivity;
import uk.co.senab.blueNotifyFree.activity.LoginActivity;

/**
 * The app's start under Robolectric, its host here: the launcher activity of the manifest runs,
 * each screen it forwards to is started in turn, and the last one's text is printed and its
 * picture saved to target/launch.png. The stand-in server answers the app's remote calls.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/** Starts the launcher and follows the screens it forwards to; returns the one left showing. */
	public static Activity start() {
		Activity activity = track(Robolectric.buildActivity(HomeActivity.class)).setup().get();
		for (int hop = 0; hop < 5 && activity.isFinishing(); hop++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = startIntent(next);
		}
		return activity;
	}

	/** Starts the app, signs in the owner seeded at the stand-in server, and waits until the account screen closes. */
	static LoginActivity signIn() throws Exception {
		LoginActivity login = (LoginActivity) start();
		SignInTest.signIn(login, true);
		Seed.until(() -> login.isFinishing());
		return login;
	}

	/** Signs in from the app's start and follows the account screen to the home screen it opens. */
	static Activity signInToHome() throws Exception {
		LoginActivity login = signIn();
		return startIntent(shadowOf(startIntent(shadowOf(login).getNextStartedActivity())).getNextStartedActivity());
	}

	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	static Activity startIntent(Intent intent) {
		if (intent.getComponent() == null) {
			intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return track(Robolectric.buildActivity(type, intent)).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static <T extends ActivityController<?>> T track(T controller) {
		started.add(controller);
		return controller;
	}

	/** Destroys the activities a test started, so that none stays registered into the next test. */
	static void destroyAll() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		started.clear();
	}

	/** Lays the window out at a phone's size (480 x 800). */
	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	static void collectText(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), out);
			}
		}
	}

	@Test
	public void launch() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Activity activity = start();
			layout(activity);
			View root = activity.getWindow().getDecorView();
			StringBuilder text = new StringBuilder();
			collectText(root, text);
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			System.out.print(text);

			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/launch.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			destroyAll();
			server.stop();
		}
	}
}
