package uk.co.senab.blueNotifyFree;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/**
 * Base of the tests that drive the app: the stand-in server runs during each test, and after it the
 * app's queued background tasks finish, the activities the test started are destroyed (app statics,
 * such as the open accounts session, outlive a test) and the server stops.
 */
public abstract class AppTest {

	StandInServer server;

	@Before
	public final void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public final void stopServer() throws InterruptedException {
		CountDownLatch idle = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
		idle.await(30, TimeUnit.SECONDS);
		Launch.destroyAll();
		server.stop();
	}
}
