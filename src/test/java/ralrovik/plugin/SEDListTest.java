/*
 * Checks the SED list. Each test starts a fresh plug-in with the circle SED at index 0 and the
 * square SED at index 1, each holding the 12, 25 and 60 um points, and stops it afterwards. The
 * tests cover locking, refreshing, deleting, key and click handling, scrolling, and the host
 * selection a click causes.
 */
package ralrovik.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralrovik.HostFixture.await;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralrovik.HostFixture;
import ralrovik.errors.SEDException;
import ralrovik.graphe.Serie;
import ralrovik.interfaceGraphique.SEDFrame;
import ralrovik.interfaceGraphique.SEDJList;
import ralrovik.sed.SED;
import ralrovik.sed.source.SEDSource;
import ralrovik.sed.source.operation.Operation;

/** J4: lock, refresh, delete and click in the list of SEDs (circle, then square). */
public class SEDListTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HostFixture host;

	@Before
	public void start() throws Exception {
		host = new HostFixture(folder.getRoot()).startWithRegions();
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void lockedSEDKeepsItsPointsAndDeletedOneFreezesItsRegion() throws Exception {
		SED circle = host.seds().get(0), square = host.seds().get(1);
		// A frozen source ignores changes, so removing w60 and synchronizing drops the 60 um point
		// only from the square.
		circle.getSource().freeze(true);
		host.aladin.execCommand("rm w60");
		host.plugin.getAladinProxy().synchronize();
		await(() -> square.size() == 2);
		assertEquals(3, circle.size());

		// refresh once unlocked
		circle.getSource().freeze(false);
		// After unfreezing, update(true) recomputes the circle without w60.
		circle.getSource().update(true);
		await(() -> circle.size() == 2);

		// delete while its region is still drawn
		SEDSource squareSource = square.getSource();
		// Hiding a SED whose region is still drawn freezes its source and detaches the SED, so the
		// next synchronization does not bring it back.
		host.plugin.hideSED(square);
		assertEquals(1, host.seds().size());
		assertTrue(squareSource.isFrozen());
		assertFalse(squareSource.hasSED());
	}

	@Test
	public void deleteKeyOnTheSelectedSEDHidesItAlone() throws Exception {
		SED square = host.seds().get(1);
		SwingUtilities.invokeAndWait(() -> {
			JLabel circle = HostFixture.sedLabel(0);
			// The click selects the circle's row, so Delete removes that SED only.
			HostFixture.click(circle);
			circle.dispatchEvent(new KeyEvent(circle, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		});
		assertEquals(Arrays.asList(square), host.seds());
	}

	@Test
	public void selectedSEDStaysSelectedWhenAnEarlierOneIsDeleted() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The square's row is selected and then the circle is hidden. The square moves to
			// index 0 and must stay selected.
			HostFixture.click(HostFixture.sedLabel(1));
			host.plugin.hideSED(((Serie)list().getListModel().getElementAt(0)).getSED());
		});
		assertTrue(list().isSelectedIndex(0));
	}

	@Test
	public void longListScrolls() throws Exception {
		// SEDs are added on the Swing thread, as the calculator does. The checked SEDException is
		// rethrown unchecked because the lambda cannot throw it.
		SwingUtilities.invokeAndWait(() -> {
			try {
				// as Tools > Calculator adds its results
				for (int i = 0; i < 30; i++) {
					Operation sum = new Operation("$1+$2", host.plugin);
					host.plugin.addSEDSource(sum);
					host.plugin.showSED(sum.getSED());
				}
			} catch (SEDException e) {
				throw new AssertionError(e);
			}
		});
		JScrollPane pane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, list());
		// Thirty-two rows overflow the list, so the vertical scroll bar must appear.
		await(() -> pane.getVerticalScrollBar().isVisible());
	}

	private static SEDJList list() {
		return (SEDJList)HostFixture.find(HostFixture.window(SEDFrame.class), c -> c instanceof SEDJList);
	}

	@Test
	public void clickOnASEDSelectsItsRegionInTheHost() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output, where the host prints the commands it receives. The finally
		// block restores it even if the click fails.
		System.setOut(new PrintStream(printed, true));
		try {
			SwingUtilities.invokeAndWait(() -> HostFixture.click(HostFixture.sedLabel(1)));
		} finally {
			System.setOut(out);
		}
		// Clicking the square's row must make the host select the region's polygon.
		assertTrue(printed.toString().contains("[host] select Line at "));
	}
}
