package newsserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the news server before the tests run (surefire: listener=newsserver.ServerListener). */
public class ServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) {
		NewsServer.start();
	}
}
