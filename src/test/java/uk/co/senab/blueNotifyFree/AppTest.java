package uk.co.senab.blueNotifyFree;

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
	public final void stopServer() throws Exception {
		Seed.untilQueuedTasksRan();
		Launch.destroyAll();
		server.stop();
	}
}
