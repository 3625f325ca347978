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

import ralrovik.HostFixture;
import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.sed.ExportTask;

/** J8: a SED sent over SAMP, as Spectrum > Send to... does once the client is chosen. */
public class SampTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sentVOTableReachesTheSubscribedClient() throws Exception {
		Hub hub = Hub.runHub(HubServiceMode.NO_GUI);
		HubConnector receiver = new HubConnector(DefaultClientProfile.getProfile());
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
		receiver.declareSubscriptions(receiver.computeSubscriptions());
		receiver.setActive(true);
		HostFixture host = new HostFixture(folder.getRoot());
		try {
			host.startWithRegions();
			assertTrue(host.plugin.isSampConnected());
			await(() -> !host.plugin.getSampClients().get(RalroVik.SEND_VOTABLE).isEmpty());
			Map<String, Object[]> clients = host.plugin.getSampClients().get(RalroVik.SEND_VOTABLE);
			String clientId = clients.keySet().iterator().next();
			assertEquals("receiver", clients.get(clientId)[0]);

			File file = new File(RalroVik.getNextSendFileName());
			ExportTask task = new ExportTask(HostFixture.graph(), ExportTask.VOTABLE, file);
			task.execute();
			host.plugin.sendTo(RalroVik.SEND_VOTABLE, clientId, task.get(), host.seds().get(0).getName());
			await(() -> received.size() == 1);
			File sent = new File(new URL((String)received.get(0).getParam("url")).getPath());
			assertEquals(3, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(sent).getElementsByTagName("TR").getLength());
		} finally {
			host.stop();
			receiver.setActive(false);
			hub.shutdown();
		}
	}

	@Test
	public void withoutHubThePluginStartsAndLogsIt() throws Exception {
		HostFixture host = new HostFixture(folder.getRoot()).start();
		boolean logged = false;
		for (Iterator<SEDException> it = ErrorsLog.getCurrentInstance().getErrors(); it.hasNext(); )
			logged |= it.next().getTitle().equals("No SAMP connection");
		assertTrue(logged);
		assertTrue(host.plugin.isRunning());
		host.stop();
	}
}
