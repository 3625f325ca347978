package ralrovik;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JLabel;

import cds.aladin.Aladin;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import ralrovik.graphe.Graph;
import ralrovik.interfaceGraphique.SEDFrame;
import ralrovik.interfaceGraphique.SEDJList;
import ralrovik.plugin.RalroVik;
import ralrovik.sed.SED;

/** Starts the plug-in as its host does, in the stand-in host, over images the test writes.
 * The images are 64x64 pixels of one arcsec; the centre of the pixel (24,30) is at RA 150, Dec 0. */
public class HostFixture {

	public static final double PIXEL = 1 / 3600.0;

	public final Aladin aladin = new Aladin();
	public final RalroVik plugin = new RalroVik();
	private final File dir;

	/** @param dir	folder of the images; it gets the sample generic.map. */
	public HostFixture(File dir) throws Exception {
		this.dir = dir;
		Files.copy(new File("stubs/data/generic.map").toPath(), new File(dir, "generic.map").toPath());
	}

	/** Value of the pixel (x,y) in the image of the given wavelength. */
	public static double pixel(double wavelength, int x, int y) {
		return wavelength / 10 + (x * 7 + y * 13) % 10;
	}

	/** Writes the image of the given wavelength in the given folder and loads it in the host. */
	public HostFixture load(File folder, String name, double wavelength) throws Exception {
		float[][] data = new float[64][64];
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				data[y][x] = (float)pixel(wavelength, x, y);
		BasicHDU<?> hdu = Fits.makeHDU(data);
		String[] keys = {"CRVAL1", "CRVAL2", "CRPIX1", "CRPIX2", "CDELT1", "CDELT2", "WAVELEN"};
		double[] values = {150, 0, 25, 31, -PIXEL, PIXEL, wavelength};
		for (int i = 0; i < keys.length; i++)
			hdu.addValue(keys[i], values[i], "");
		File file = new File(folder, name + ".fits");
		try (Fits fits = new Fits()) {
			fits.addHDU(hdu);
			fits.write(file);
		}
		aladin.execCommand("load " + file);
		return this;
	}

	public HostFixture load(String name, double wavelength) throws Exception {
		return load(dir, name, wavelength);
	}

	/** "ra,dec" of the 0-based pixel position (x,y). */
	public static String sky(double x, double y) {
		return (150 - (x - 24) * PIXEL) + "," + (y - 30) * PIXEL;
	}

	/** Draws a circle of 5.5 pixels around (24,30), then the square of the pixels 40 to 49. */
	public HostFixture drawRegions() {
		aladin.execCommand("draw circle(" + sky(24, 30) + ",5.5)");
		aladin.execCommand("draw polygon(" + sky(39.5, 39.5) + "," + sky(49.5, 39.5) + "," + sky(49.5, 49.5) + "," + sky(39.5, 49.5) + ")");
		return this;
	}

	/** Mean pixel value of the image of the given wavelength in the circle of drawRegions(). */
	public static double circleMean(double wavelength) {
		double sum = 0, nb = 0;
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				if ((x - 24) * (x - 24) + (y - 30) * (y - 30) <= 30.25) {
					sum += pixel(wavelength, x, y);
					nb++;
				}
		return sum / nb;
	}

	/** Mean pixel value of the image of the given wavelength in the square of drawRegions(). */
	public static double squareMean(double wavelength) {
		double sum = 0;
		for (int y = 40; y < 50; y++)
			for (int x = 40; x < 50; x++)
				sum += pixel(wavelength, x, y);
		return sum / 100;
	}

	/** Makes the plug-in synchronize on user demand only, so that its window's activation starts
	 * no new synchronization while a test uses it. */
	public HostFixture syncOnUserDemand() throws Exception {
		new File(RalroVik.RALROVIK_DIR).mkdirs();
		Files.write(new File(RalroVik.RALROVIK_CONF_FILE).toPath(), "refresh_all_on = 6\n".getBytes());
		return this;
	}

	public HostFixture start() throws Exception {
		plugin.aladin = aladin;
		plugin.exec();
		return this;
	}

	/** Starts over the images of 12, 25 and 60 um and the regions of drawRegions(), synchronizing
	 * on user demand only, and waits for their two SEDs of three points, their rows showing
	 * their names and the end of their loading. */
	public HostFixture startWithRegions() throws Exception {
		syncOnUserDemand().load("w12", 12).load("w25", 25).load("w60", 60).drawRegions().start();
		await(() -> seds().size() == 2 && seds().get(0).size() == 3 && seds().get(1).size() == 3);
		await(() -> sedLabel(0).isShowing() && sedLabel(1).isShowing());
		// the rows end their loaders' DONE, which draws the first SED, off the Swing thread
		Thread.sleep(1000);
		return this;
	}

	/** Quits the plug-in and forgets the preferences it saved. */
	public void stop() {
		plugin.cleanup();
		new File(RalroVik.RALROVIK_CONF_FILE).delete();
	}

	/** The shown window of the given type, or null. */
	public static <T extends Window> T window(Class<T> type) {
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isVisible())
				return type.cast(window);
		return null;
	}

	/** The plotter of the plug-in's window. */
	public static Graph graph() {
		return window(SEDFrame.class).getGraph();
	}

	/** The first component under the given container, depth first, that passes the test, or null. */
	public static Component find(Container container, Predicate<Component> test) {
		for (Component c : container.getComponents()) {
			Component found = test.test(c) ? c : c instanceof Container ? find((Container)c, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The i-th row of the plug-in's SED list. */
	public static Container sedRow(int i) {
		return (Container)((Container)find(window(SEDFrame.class), c -> c instanceof SEDJList)).getComponent(i);
	}

	/** The name label of the i-th row of the plug-in's SED list, where a user clicks and types. */
	public static JLabel sedLabel(int i) {
		return (JLabel)find(sedRow(i), c -> c instanceof JLabel);
	}

	/** Clicks the given component once with the first button, as a user does. */
	public static void click(Component component) {
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	/** The SEDs listed by the plug-in. */
	public List<SED> seds() {
		List<SED> seds = new ArrayList<SED>();
		for (Iterator<SED> it = plugin.getSEDs(); it.hasNext(); )
			seds.add(it.next());
		return seds;
	}

	/** Waits up to 10 seconds for the condition, which the plug-in's workers fulfil. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; )
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}
}
