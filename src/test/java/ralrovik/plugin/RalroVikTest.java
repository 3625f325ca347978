package ralrovik.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ralrovik.HostFixture.await;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralrovik.HostFixture;
import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.source.aladin.PhotometrySource;

/** J1, J2: the plug-in started by its host builds one SED per region drawn over the images. */
public class RalroVikTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HostFixture host;

	private HostFixture startOverThreeImages() throws Exception {
		host = new HostFixture(folder.getRoot());
		// no characterization beside this one: it gives no point
		host.load(folder.newFolder("other"), "w100", 100);
		return host.startWithRegions();
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void oneSEDPerRegionWithTheMeanOfEachImage() throws Exception {
		List<SED> seds = startOverThreeImages().seds();
		double[] wavelengths = {12, 25, 60};
		for (int i = 0; i < 3; i++) {
			SEDPoint circle = seds.get(0).get(i), square = seds.get(1).get(i);
			assertEquals(wavelengths[i], circle.getOriginalX(), 0);
			assertEquals(HostFixture.circleMean(wavelengths[i]), circle.getOriginalY(), 1e-5);
			assertEquals(wavelengths[i], square.getOriginalX(), 0);
			assertEquals(HostFixture.squareMean(wavelengths[i]), square.getOriginalY(), 1e-5);
		}
		assertTrue(new File(RalroVik.RALROVIK_DIR).isDirectory());
	}

	@Test
	public void removedDrawingKeepsItsSEDsAndStackEventsBringNewOnes() throws Exception {
		startOverThreeImages();
		UserPreferences.getCurrentInstance().setRefreshAllOn(UserPreferences.ON_ANY_ALADIN_MODIFICATION);
		host.aladin.execCommand("rm Drawing");
		// the drawing leaves the list before its disconnected regions come back in it, one by one
		await(() -> {
			List<SED> seds = host.seds();
			return seds.size() == 2 && ((PhotometrySource)seds.get(1).getSource()).isDisconnectedFromAladin();
		});

		host.aladin.execCommand("draw circle(" + HostFixture.sky(10, 10) + ",3)");
		await(() -> host.seds().size() == 3 && host.seds().get(2).size() == 3);
	}
}
