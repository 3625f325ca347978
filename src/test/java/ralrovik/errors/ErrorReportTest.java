/*
 * Checks how errors reach the user. An error met while synchronizing is logged as a
 * RefreshException, but the error report shows the title of the error it wraps. A notification
 * label accepts an exception that has no message.
 */
package ralrovik.errors;

import static org.junit.Assert.assertEquals;
import static ralrovik.HostFixture.await;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralrovik.HostFixture;
import ralrovik.interfaceGraphique.NotificationLabel;

/** J12: an error met while synchronizing is counted and reported as the error it wraps. */
public class ErrorReportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void refreshErrorIsReportedAsItsWrappedError() throws Exception {
		HostFixture host = new HostFixture(folder.getRoot());
		File broken = folder.newFolder("broken");
		// A generic.map with no separator beside w12 makes its characterization fail during the
		// first synchronization.
		Files.write(new File(broken, "generic.map").toPath(), "no separator\n".getBytes());
		host.syncOnUserDemand().load(broken, "w12", 12).start();
		ErrorsLog log = ErrorsLog.getCurrentInstance();
		// Waits for exactly one logged error, and checks that it is the wrapper, not the
		// characterization error itself.
		await(() -> log.getNbLastErrors() == 1 && log.getLastErrors().next() instanceof RefreshException);

		ErrorReport report = new ErrorReport(null, log, false);
		SwingUtilities.invokeLater(() -> report.setVisible(true));
		// The report selects its first error once shown, which fills the title label.
		await(() -> report.isVisible() && report.lstExceptions.getSelectedIndex() == 0);
		assertEquals("CHARACTERIZATION ERROR", report.lblTitle.getText());
		SwingUtilities.invokeAndWait(() -> report.setVisible(false));
		host.stop();
	}

	@Test
	public void exceptionWithoutMessageIsNotified() {
		NotificationLabel label = new NotificationLabel();
		label.printException(new NullPointerException());
		// With no message, the label text stays null.
		assertEquals(null, label.getText());
	}
}
