package ralrovik;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/** Base of the test classes that share one plug-in started by HostFixture.startWithRegions(). */
public abstract class StartedPluginTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	protected static HostFixture host;

	@BeforeClass
	public static void start() throws Exception {
		host = new HostFixture(folder.getRoot()).startWithRegions();
	}

	@AfterClass
	public static void stop() {
		host.stop();
	}
}
