/*
 * Exports the first drawn SED (serie 0, three points) and the figure in each format ExportTask
 * offers, writing into the folder provided by StartedPluginTest and parsing the files back. For
 * ASCII, the file's extension picks the separator: a tab for .tsv and a semicolon for .csv. A
 * serie index past the end must fail without leaving a file.
 */
package ralrovik.sed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import ralrovik.HostFixture;
import ralrovik.StartedPluginTest;
import ralrovik.graphe.Graph;

/** J6, J7: the export of the first drawn SED (three points) and of the figure. */
public class ExportTaskTest extends StartedPluginTest {

	/**
	 * execute() starts the task, and get() waits for it to end and yields the file it wrote.
	 */
	private static File export(int format, String name) throws Exception {
		ExportTask task = new ExportTask(HostFixture.graph(), 0, format, new File(folder.getRoot(), name));
		task.execute();
		return task.get();
	}

	private static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void dataInVOTableAndXML() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document votable = factory.newDocumentBuilder().parse(export(ExportTask.VOTABLE, "sed.vot"));
		// One TR per point.
		assertEquals(3, votable.getElementsByTagName("TR").getLength());
		// The first FIELD is the abscissa and the second the ordinate, both in the axes' current
		// units.
		assertEquals("um", votable.getElementsByTagName("FIELD").item(0).getAttributes().getNamedItem("unit").getNodeValue());
		assertEquals("MJy/sr", votable.getElementsByTagName("FIELD").item(1).getAttributes().getNamedItem("unit").getNodeValue());

		Document xml = factory.newDocumentBuilder().parse(export(ExportTask.XML, "sed.xml"));
		assertEquals(3, xml.getElementsByTagName("Point").getLength());
	}

	@Test
	public void dataInASCII() throws Exception {
		SED sed = HostFixture.graph().getSerie(0).getSED();
		List<String> tsv = lines(export(ExportTask.ASCII, "sed.tsv"));
		int header = tsv.indexOf("% um\tMJy/sr");
		// The header is the fourth line from the end, so exactly the three points follow it, after
		// any lines that come before.
		assertEquals(tsv.size() - 4, header);
		assertEquals(sed.get(0).getX() + "\t" + sed.get(0).getY(), tsv.get(header + 1));

		List<String> csv = lines(export(ExportTask.ASCII, "sed.csv"));
		// Both exports have the same layout, so the header index found in the TSV applies to the
		// CSV too.
		assertEquals("% um;MJy/sr", csv.get(header));
		// header + 3 is the third point, sed.get(2).
		assertEquals(sed.get(2).getX() + ";" + sed.get(2).getY(), csv.get(header + 3));
	}

	@Test
	public void missingSerieLeavesNoFile() throws Exception {
		File file = new File(folder.getRoot(), "missing.csv");
		// getNbSeries() is one past the last valid serie index.
		ExportTask task = new ExportTask(HostFixture.graph(), HostFixture.graph().getNbSeries(), ExportTask.ASCII, file);
		task.execute();
		// The failure is read from getEndException rather than from get(), waiting until the task
		// records it.
		HostFixture.await(() -> task.getEndException() != null);
		assertTrue(task.getEndException().toString(), task.getEndException().toString().contains("serie doesn't exist"));
		// A failed export must not leave a partial file behind.
		assertFalse(file.exists());
	}

	@Test
	public void figureInImagesAndEPS() throws Exception {
		Graph graph = HostFixture.graph();
		// The same IMAGE format writes both files, and the image has the pixel size of the graph.
		for (String name : new String[]{"figure.png", "figure.jpeg"}) {
			BufferedImage image = ImageIO.read(export(ExportTask.IMAGE, name));
			assertEquals(graph.getWidth(), image.getWidth());
			assertEquals(graph.getHeight(), image.getHeight());
		}
		List<String> eps = lines(export(ExportTask.EPS, "figure.eps"));
		assertTrue(eps.get(0).startsWith("%!PS-Adobe"));
		// The EPS bounding box spans the graph's width and height.
		assertTrue(eps.contains("%%BoundingBox: 0 0 " + graph.getWidth() + " " + graph.getHeight()));
	}
}
