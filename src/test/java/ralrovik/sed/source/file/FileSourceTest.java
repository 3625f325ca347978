package ralrovik.sed.source.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralrovik.sed.SED;

/** J14: SEDs read from a photometry VOTable, one a row. */
public class FileSourceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String point(double wavelength) {
		return "<GROUP utype=\"PhotometryPoint\" name=\"P" + (int)wavelength + "\">"
				+ "<PARAM utype=\"PhotometryFilter.meanWavelength\" unit=\"um\" value=\"" + wavelength + "\"/>"
				+ "<FIELDref utype=\"PhotometryPoint.Value.value\" ref=\"f" + (int)wavelength + "\"/></GROUP>\n";
	}

	@Test
	public void oneSEDPerRowWithOnePointPerGroup() throws Exception {
		File votable = folder.newFile("phot.xml");
		Files.write(votable.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VOTABLE><RESOURCE><TABLE name=\"phot\">\n"
				+ point(12) + point(25) + point(60)
				+ "<FIELD name=\"id\" datatype=\"char\"/><FIELD ID=\"f12\" unit=\"Jy\"/><FIELD ID=\"f25\" unit=\"Jy\"/><FIELD ID=\"f60\" unit=\"mJy\"/>\n"
				+ "<DATA><TABLEDATA>\n<TR><TD>a</TD><TD>1.5</TD><TD>2.5</TD><TD>3500</TD></TR>\n"
				+ "<TR><TD>b</TD><TD>4</TD><TD>5</TD><TD>6000</TD></TR>\n"
				+ "</TABLEDATA></DATA></TABLE></RESOURCE></VOTABLE>\n").getBytes("UTF-8"));
		FileSource source = new FileSource(votable);
		assertTrue(source.update());
		assertEquals(2, source.getNbSEDs());
		SED second = source.getSED(1);
		assertEquals("phot[1]", second.getName());
		assertEquals(3, second.size());
		assertEquals(25, second.get(1).getOriginalX(), 0);
		assertEquals(5, second.get(1).getOriginalY(), 0);
		assertEquals("mJy", second.get(2).getOriginalYUnit());
		assertEquals(6000, second.get(2).getOriginalY(), 0);
	}
}
