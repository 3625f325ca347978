/*
 * Checks the background subtraction dialog. With the two regions, it must add a named SED equal to
 * the circle's SED minus the square's. With no SED at all, it must paint its empty operand choices
 * without failing. Each test starts and stops its own plug-in in a fresh folder.
 */
package ralrovik.interfaceGraphique;

import static org.junit.Assert.assertEquals;
import static ralrovik.HostFixture.await;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralrovik.HostFixture;
import ralrovik.sed.SED;

/** J10: Tools > Background subtraction... computes On - Off (circle - square) under a name. */
public class BackgroundSubtractorDialogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void computeAddsTheNamedDifference() throws Exception {
		HostFixture host = new HostFixture(folder.getRoot()).startWithRegions();
		// The dialog is built on the Swing thread, then awaited until it is shown.
		SwingUtilities.invokeLater(() -> new BackgroundSubtractorDialog(null, host.plugin));
		await(() -> HostFixture.window(BackgroundSubtractorDialog.class) != null);
		final BackgroundSubtractorDialog dialog = HostFixture.window(BackgroundSubtractorDialog.class);
		// The name is set and Compute clicked on the Swing thread, so the new SED is listed when
		// invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> {
			dialog.txtResultName.setText("Background");
			dialog.cmdCompute.doClick();
		});
		// The result is appended after the circle and square SEDs.
		assertEquals(3, host.seds().size());
		SED result = host.seds().get(2);
		assertEquals("Background", result.getName());
		// Index 2 is the 60 um point: the circle mean minus the square mean of that image.
		assertEquals(HostFixture.circleMean(60) - HostFixture.squareMean(60), result.get(2).getOriginalY(), 1e-5);
		host.stop();
	}

	@Test
	public void dialogWithoutSEDShowsEmptyOperands() throws Exception {
		// No image is loaded, so both operand lists are empty.
		HostFixture host = new HostFixture(folder.getRoot()).syncOnUserDemand().start();
		SwingUtilities.invokeLater(() -> new BackgroundSubtractorDialog(null, host.plugin));
		await(() -> HostFixture.window(BackgroundSubtractorDialog.class) != null);
		final BackgroundSubtractorDialog dialog = HostFixture.window(BackgroundSubtractorDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// Painting the combo box with no item must not throw.
			dialog.cboLeftOperand.paint(new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB).getGraphics());
			dialog.dispose();
		});
		host.stop();
	}
}
