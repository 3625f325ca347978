/*
 * Checks that a photometry VOTable gives one SED per table row, built from files the test writes
 * into a temporary folder. Each GROUP with utype PhotometryPoint becomes one point: its abscissa
 * is taken from the meanWavelength PARAM, and its ordinate and unit from the FIELD that its
 * FIELDref names. FileSource.update() reads one file, while SEDParser is used directly to walk the
 * SEDs of several tables in order. The original values and units are kept as written, without
 * conversion.
 */
package ralrovik.sed.source.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralrovik.sed.SED;
import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;
import ralrovik.votable.SEDParser;

/** J14: SEDs read from a photometry VOTable, one a row. */
public class FileSourceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * For example, point(12, "f12") gives a group named P12 whose wavelength is written "12.0" and
	 * whose value is read from column f12.
	 */
	private static String point(double wavelength, String field) {
		return "<GROUP utype=\"PhotometryPoint\" name=\"P" + (int)wavelength + "\">"
				+ "<PARAM utype=\"PhotometryFilter.meanWavelength\" unit=\"um\" value=\"" + wavelength + "\"/>"
				+ "<FIELDref utype=\"PhotometryPoint.Value.value\" ref=\"" + field + "\"/></GROUP>\n";
	}

	/** A table named phot of three points at 12, 25 and 60 um and two rows. */
	private static final String PHOT = "<TABLE name=\"phot\">\n"
			+ point(12, "f12") + point(25, "f25") + point(60, "f60")
			+ "<FIELD name=\"id\" datatype=\"char\"/><FIELD ID=\"f12\" unit=\"Jy\"/><FIELD ID=\"f25\" unit=\"Jy\"/><FIELD ID=\"f60\" unit=\"mJy\"/>\n"
			+ "<DATA><TABLEDATA>\n<TR><TD>a</TD><TD>1.5</TD><TD>2.5</TD><TD>3500</TD></TR>\n"
			+ "<TR><TD>b</TD><TD>4</TD><TD>5</TD><TD>6000</TD></TR>\n"
			+ "</TABLEDATA></DATA></TABLE>\n";

	/**
	 * newFile() picks a unique name, and the tables are wrapped in a single RESOURCE.
	 */
	private File votable(String tables) throws Exception {
		File votable = folder.newFile();
		Files.write(votable.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VOTABLE><RESOURCE>\n"
				+ tables + "</RESOURCE></VOTABLE>\n").getBytes("UTF-8"));
		return votable;
	}

	@Test
	public void oneSEDPerRowWithOnePointPerGroup() throws Exception {
		FileSource source = new FileSource(votable(PHOT));
		// update() reads the file and returns true once it has loaded it.
		assertTrue(source.update());
		assertEquals(2, source.getNbSEDs());
		SED second = source.getSED(1);
		// The index in brackets is 0-based, so row b of phot is phot[1].
		assertEquals("phot[1]", second.getName());
		assertEquals(3, second.size());
		assertEquals(25, second.get(1).getOriginalX(), 0);
		assertEquals(5, second.get(1).getOriginalY(), 0);
		// The unit comes from column f60's FIELD, and the value 6000 stays in mJy rather than
		// being converted.
		assertEquals("mJy", second.get(2).getOriginalYUnit());
		assertEquals(6000, second.get(2).getOriginalY(), 0);
	}

	@Test
	public void tablesWithoutNameWithFieldsFirstAndSharedColumns() throws Exception {
		// a second table: no name, its FIELD before the two points reading it, a FIELDref without utype
		String shared = "<TABLE>\n<FIELD ID=\"flux\" unit=\"Jy\"/>\n"
				+ point(12, "flux").replace("</GROUP>", "<FIELDref ref=\"flux\"/></GROUP>") + point(25, "flux")
				+ "<DATA><TABLEDATA><TR><TD>7</TD></TR></TABLEDATA></DATA></TABLE>\n";
		XAxis x = new XAxis();
		Iterator<SED> seds = new SEDParser(x, new YAxis(x), votable(PHOT + shared)).getSEDs();
		// The first SED is row a, whose second point reads column f25, giving 2.5.
		assertEquals(2.5, seds.next().get(1).getOriginalY(), 0);
		assertEquals("phot[1]", seds.next().getName());
		SED sed = seds.next();
		assertFalse(seds.hasNext());
		// The bracket counts SEDs across the whole file rather than rows of a table: phot[0],
		// phot[1], then this table's single row is index 2, and a table without a name is called
		// Anonymous.
		assertEquals("Anonymous[2]", sed.getName());
		// The extra FIELDref without utype adds no point, so the two groups give two points.
		assertEquals(2, sed.size());
		// The SED uses the abscissa axis handed to the parser.
		assertEquals(sed.getXAxis(), x);
		for (int i = 0; i < 2; i++) {
			// Both points read the one TD of the shared column flux.
			assertEquals(7, sed.get(i).getOriginalY(), 0);
			assertEquals("Jy", sed.get(i).getOriginalYUnit());
		}
	}
}
