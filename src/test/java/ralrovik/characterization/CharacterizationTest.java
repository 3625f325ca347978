/*
 * Checks that image characterizations give the wavelength of the points, and that mapping files
 * and FITS headers are parsed, saved and reported correctly. The first test starts the whole
 * plug-in over three images, two of which have their own mapping or XML file. It then replaces one
 * image's characterization and waits for the workers to re-sort the points. The other tests call
 * FitsMapping and HeaderFits directly on temporary files or streams. Each test gets a fresh
 * temporary folder through the rule.
 */
package ralrovik.characterization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ralrovik.HostFixture.await;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralrovik.HostFixture;
import ralrovik.errors.CharacterizationException;
import ralrovik.plugin.AladinImage;

/** J3: the characterization of the images gives the wavelength of their points. */
public class CharacterizationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ownMappingComesBeforeTheGenericOneAndAppliedOnesMoveThePoints() throws Exception {
		// w25.map: the generic mapping with a fixed wavelength of 30
		String generic = new String(Files.readAllBytes(new File("stubs/data/generic.map").toPath()));
		// A "~" value is a literal while "$WAVELEN" refers to a header keyword, so w25's points
		// get 30 whatever its header says.
		Files.write(folder.newFile("w25.map").toPath(), generic.replace("$WAVELEN", "~30").getBytes());
		// w60.xml: a full characterization at 70 um
		Files.write(folder.newFile("w60.xml").toPath(), ("<characterization><characterizationAxis><axisName>spectral</axisName>"
				+ "<calibrationStatus>CALIBRATED</calibrationStatus><unit>um</unit><coverage><location><coord><Spectral>"
				+ "<Value>70</Value></Spectral></coord></location></coverage></characterizationAxis><characterizationAxis>"
				+ "<axisName>flux</axisName><calibrationStatus>CALIBRATED</calibrationStatus><unit>MJy/sr</unit>"
				+ "</characterizationAxis></characterization>").getBytes());
		// Points are sorted by wavelength: w12 gives 12, w25 gives 30 and w60 gives 70, so indices
		// 1 and 2 hold 30 and 70.
		HostFixture host = new HostFixture(folder.getRoot()).startWithRegions();
		assertEquals(30, host.seds().get(0).get(1).getOriginalX(), 0);
		assertEquals(70, host.seds().get(0).get(2).getOriginalX(), 0);

		// The w12 image's current characterization is copied into a new mapping, and only its
		// wavelength is changed to 40.
		AladinImage image = host.plugin.getAladinProxy().getImage(host.aladin.getAladinData("w12"));
		FitsMapping mapping = new FitsMapping(image.getCharacterization());
		mapping.setWavelength(FitsMapping.getValue("40"));
		// Setting a new characterization makes the workers recompute both SEDs. The w12 point
		// moves from index 0 to index 1, after 30 and before 70.
		image.setCharacterization(new Characterization(image, mapping));
		// the points are sorted: 30, 40, 70
		await(() -> host.seds().get(0).size() == 3 && host.seds().get(0).get(1).getOriginalX() == 40
				&& host.seds().get(1).size() == 3 && host.seds().get(1).get(1).getOriginalX() == 40);
		// The moved point keeps the flux of the 12 um image, the circle mean, so only its
		// wavelength changed.
		assertEquals(HostFixture.circleMean(12), host.seds().get(0).get(1).getOriginalY(), 1e-5);
		host.stop();
	}

	@Test
	public void savedMappingReadsBack() throws Exception {
		FitsMapping mapping = new FitsMapping();
		mapping.setSpectralCalibration(FitsMapping.CALIBRATED);
		mapping.setWavelength("$WAVELEN");
		mapping.setWavelengthUnit("~um");
		mapping.setFluxCalibration(FitsMapping.NOT_CALIBRATED);
		mapping.setFluxUnit("~MJy/sr");
		mapping.setDate("~55000.5");
		File file = new File(folder.getRoot(), "saved.map");
		// save(file) binds the mapping to the file, so the argument-less save() below rewrites
		// that same file.
		mapping.save(file);
		// a second save updates the file in place
		mapping.setWavelengthUnit("~nm");
		mapping.save();

		// Literal values read back without their "~", and the keyword reference keeps its "$".
		FitsMapping read = new FitsMapping(file);
		assertEquals(FitsMapping.CALIBRATED, read.getSpectralCalibration());
		assertEquals("$WAVELEN", read.getWavelength());
		assertEquals("nm", read.getWavelengthUnit());
		assertEquals(FitsMapping.NOT_CALIBRATED, read.getFluxCalibration());
		assertEquals("MJy/sr", read.getFluxUnit());
		assertEquals("55000.5", read.getDate());
	}

	@Test
	public void mappingSavedTwiceOverAFileMissingAField() throws Exception {
		File file = folder.newFile("short.map");
		// the last block has no unit and no blank line after it
		Files.write(file.toPath(), "~0 # SpectralAxis\n$WAVELEN # SpectralAxis.Coverage.Location.Coord.Spectral.Value\n\n~1 # FluxAxis\nCALIBRATED # FluxAxis.calibrationStatus".getBytes());
		FitsMapping mapping = new FitsMapping(file);
		mapping.setFluxUnit("~Jy");
		mapping.save();
		mapping.setFluxUnit("~mJy");
		mapping.save();
		assertEquals("mJy", new FitsMapping(file).getFluxUnit());
	}

	@Test
	public void headerOfShortReadsAndShortLines() throws Exception {
		// Each card is padded to 80 characters, so the three cards make 240 bytes.
		String cards = String.format("%-80s%-80s%-80s", "WAVELEN =                   12 / um", "BUNIT   = 'MJy/sr  '", "END");
		HeaderFits header = new HeaderFits();
		// a stream giving at most 30 bytes a read
		header.loadHeader(new ByteArrayInputStream(cards.getBytes()) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Capping each read at 30 bytes splits every card over several reads, which
				// loadHeader must join back together.
				return super.read(b, off, Math.min(len, 30));
			}
		});
		// END is not counted as a keyword. The quoted BUNIT value loses its padding spaces.
		assertEquals(2, header.getNbKeywords());
		assertEquals("12", header.getKeywordItem("WAVELEN").value);
		assertEquals("MJy/sr", header.getKeywordItem("BUNIT").value);

		// The string form takes newline-separated cards of any length and skips the blank line.
		header = new HeaderFits("WAVELEN =                   12 / um\n\nEND");
		assertEquals("12", header.getKeywordItem("WAVELEN").value);
	}

	@Test
	public void syntaxErrorsGiveTheirLine() throws Exception {
		File file = folder.newFile("wrong.map");
		// The second line lacks the "#" before its field name.
		Files.write(file.toPath(), "~0 # SpectralAxis\n~um SpectralAxis.Unit\n".getBytes());
		try {
			new FitsMapping(file);
			fail();
		} catch (CharacterizationException ce) {
			// The message is passed as the assertion text so a failure shows the actual origin.
			assertTrue(ce.getOrigin(), ce.getOrigin().startsWith("While parsing (line: 2)"));
		}
	}
}
