package ralrovik.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralrovik.HostFixture.await;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralrovik.HostFixture;
import ralrovik.sed.SED;
import ralrovik.sed.source.SEDSource;

/** J4: lock, refresh and delete in the list of SEDs. */
public class SEDListTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void lockedSEDKeepsItsPointsAndDeletedOneFreezesItsRegion() throws Exception {
		HostFixture host = new HostFixture(folder.getRoot()).startWithRegions();
		SED circle = host.seds().get(0), square = host.seds().get(1);
		circle.getSource().freeze(true);
		host.aladin.execCommand("rm w60");
		host.plugin.getAladinProxy().synchronize();
		await(() -> square.size() == 2);
		assertEquals(3, circle.size());

		// refresh once unlocked
		circle.getSource().freeze(false);
		circle.getSource().update(true);
		await(() -> circle.size() == 2);

		// delete while its region is still drawn
		SEDSource squareSource = square.getSource();
		host.plugin.hideSED(square);
		assertEquals(1, host.seds().size());
		assertTrue(squareSource.isFrozen());
		assertFalse(squareSource.hasSED());
		host.stop();
	}
}
