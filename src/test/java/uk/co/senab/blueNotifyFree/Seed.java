package uk.co.senab.blueNotifyFree;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.handmark.friendcaster.core.accounts.AccountLookup;

import standin.StandIn;

/** Test helpers: seeding and reading the stand-in server over HTTP, and waiting on background work. */
final class Seed {

	private Seed() {
	}

	/** POSTs a form body to a path of the stand-in server; returns the answer. */
	static String post(String path, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(StandIn.base() + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return body.toString("UTF-8");
		}
	}

	/** POSTs a form to a Graph path of the stand-in server as the active account; returns the answer. */
	static String graph(String path, String form) throws IOException {
		String token = AccountLookup.getActiveAccount(RuntimeEnvironment.getApplication()).getAccessToken();
		return post("/graph.facebook.com/" + path, "access_token=" + token + "&" + form);
	}

	/** Runs the main looper until the condition holds (background threads post back to it). */
	static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the tasks queued so far on AsyncTask's serial executor (the app's
	 * loads run one after another there) have run: a task queued after them has run too.
	 */
	static void untilQueuedTasksRan() throws Exception {
		CountDownLatch ran = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
		until(() -> ran.getCount() == 0);
	}
}
