/*
 * Checks SAMP sending of a SED from both sides: a hub runs without a GUI, and a receiving client
 * subscribes to RalroVik.SEND_VOTABLE and collects each call it gets. The plug-in is then started
 * through HostFixture, and Swing is driven on the event thread to send the second SED, whose
 * VOTable is read back through the message's url. The hub and receiver are registered before the
 * plug-in starts so that the plug-in finds them, and the finally block stops all three even when
 * an assertion fails. Without a hub, the plug-in must still run and log the missing connection.
 */
package ralrovik.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ralrovik.HostFixture.await;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.astrogrid.samp.Message;
import org.astrogrid.samp.Metadata;
import org.astrogrid.samp.client.AbstractMessageHandler;
import org.astrogrid.samp.client.DefaultClientProfile;
import org.astrogrid.samp.client.HubConnection;
import org.astrogrid.samp.client.HubConnector;
import org.astrogrid.samp.hub.Hub;
import org.astrogrid.samp.hub.HubServiceMode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

import ralrovik.HostFixture;
import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.interfaceGraphique.SEDFrame;

/** J8: a SED sent over SAMP through Spectrum > Send to... */
public class SampTest {

	/**
	 * Gives each test a fresh root for the files HostFixture writes.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sentVOTableReachesTheSubscribedClient() throws Exception {
		Hub hub = Hub.runHub(HubServiceMode.NO_GUI);
		HubConnector receiver = new HubConnector(DefaultClientProfile.getProfile());
		// processCall runs on a SAMP thread while the test thread polls the list, hence the
		// synchronized wrapper.
		final List<Message> received = Collections.synchronizedList(new ArrayList<Message>());
		receiver.addMessageHandler(new AbstractMessageHandler(RalroVik.SEND_VOTABLE) {
			@Override
			public Map processCall(HubConnection connection, String senderId, Message message) {
				received.add(message);
				return null;
			}
		});
		Metadata metadata = new Metadata();
		metadata.setName("receiver");
		receiver.declareMetadata(metadata);
		// computeSubscriptions is built from the handlers already added, so it must come after
		// addMessageHandler.
		receiver.declareSubscriptions(receiver.computeSubscriptions());
		receiver.setActive(true);
		HostFixture host = new HostFixture(folder.getRoot());
		try {
			host.startWithRegions();
			assertTrue(host.plugin.isSampConnected());
			// The plug-in learns of the receiver asynchronously, so the test waits until its
			// client list for this MType is filled before using the menu.
			await(() -> !host.plugin.getSampClients().get(RalroVik.SEND_VOTABLE).isEmpty());
			// Lets the menu item send at once, without asking for confirmation.
			UserPreferences.getCurrentInstance().setAskConfirmationBeforeSendToSamp(false);
			// the circle drawn, then the square drawn after it and selected, then Spectrum > Send to... > receiver
			SwingUtilities.invokeAndWait(() -> {
				JCheckBox circleDrawn = (JCheckBox)HostFixture.find(HostFixture.sedRow(0), c -> c instanceof JCheckBox);
				JCheckBox squareDrawn = (JCheckBox)HostFixture.find(HostFixture.sedRow(1), c -> c instanceof JCheckBox);
				if (!circleDrawn.isSelected())
					circleDrawn.doClick();
				// Unticking a ticked square first means the square's last toggle is always the
				// click below, so it ends up drawn and drawn after the circle.
				if (squareDrawn.isSelected())
					squareDrawn.doClick();
				squareDrawn.doClick();
				HostFixture.click(HostFixture.sedLabel(1));
				JMenuBar menus = HostFixture.window(SEDFrame.class).getJMenuBar();
				// The second menu of the bar is Spectrum, and its first submenu is Send to...
				JMenu sendTo = (JMenu)HostFixture.find(menus.getMenu(1).getPopupMenu(), c -> c instanceof JMenu);
				sendTo.setSelected(true);
				((JMenuItem)HostFixture.find(sendTo.getPopupMenu(), c -> ((JMenuItem)c).getText().equals("receiver"))).doClick();
			});
			// Exactly one message is expected, so a duplicate send would keep this wait from
			// succeeding.
			await(() -> received.size() == 1);
			// The url parameter is a file URL, and its path names the exported VOTable on disk.
			File sent = new File(new URL((String)received.get(0).getParam("url")).getPath());
			NodeList values = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(sent).getElementsByTagName("TD");
			// Six TD cells are three points of two values each.
			assertEquals(6, values.getLength());
			// Cell 1 is the ordinate of the first point, at 12 um, so it matches the square's mean
			// and not the circle's.
			assertEquals(HostFixture.squareMean(12), Double.parseDouble(values.item(1).getTextContent()), 1e-5);
		} finally {
			host.stop();
			receiver.setActive(false);
			hub.shutdown();
		}
	}

	@Test
	public void withoutHubThePluginStartsAndLogsIt() throws Exception {
		// start() runs without the regions and with no hub running, so no connection can be made.
		HostFixture host = new HostFixture(folder.getRoot()).start();
		boolean logged = false;
		// Other errors may be logged as well, so the whole log is scanned, and |= keeps the result
		// true once the title is found.
		for (Iterator<SEDException> it = ErrorsLog.getCurrentInstance().getErrors(); it.hasNext(); )
			logged |= it.next().getTitle().equals("No SAMP connection");
		assertTrue(logged);
		assertTrue(host.plugin.isRunning());
		host.stop();
	}
}
