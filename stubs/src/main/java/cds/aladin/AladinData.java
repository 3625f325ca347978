// STAND-IN: one plane of the stand-in host program: a FITS image read with nom-tam-fits, or the
// drawing plane holding the drawn circles and polygons.
package cds.aladin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.util.ArrayFuncs;

public class AladinData {

	/** Number of planes created so far: gives each plane its hash code. */
	private static int nbPlanes = 0;

	private final String label;
	private final String type;
	private final int hashCode = ++nbPlanes;
	private final File file;
	private final Header header;
	/** Pixel values, indexed [y][x]. */
	private final double[][] pixels;
	/** WCS of an image: CRVAL1/2, CRPIX1/2, CDELT1/2 (degrees; tangent projection). */
	private final double[] crval = new double[2], crpix = new double[2], cdelt = new double[2];
	/** Drawn objects (drawing plane only). */
	final List<Obj> objs = new CopyOnWriteArrayList<Obj>();

	/** Creates the drawing plane. */
	AladinData(String label) {
		this.label = label;
		type = "Overlay/Tool";
		file = null;
		header = null;
		pixels = null;
	}

	/** Loads a FITS image plane, labelled by its file name without extension. */
	AladinData(File fits) throws AladinException {
		file = fits.getAbsoluteFile();
		label = fits.getName().replaceFirst("\\.[^.]*$", "");
		type = "Image";
		try (Fits f = new Fits(fits)) {
			BasicHDU<?> hdu = f.readHDU();
			header = hdu.getHeader();
			pixels = (double[][])ArrayFuncs.convertArray(hdu.getKernel(), double.class);
			for (int i = 0; i < 2; i++) {
				crval[i] = header.getDoubleValue("CRVAL" + (i + 1), 0);
				crpix[i] = header.getDoubleValue("CRPIX" + (i + 1), 1);
				cdelt[i] = header.getDoubleValue("CDELT" + (i + 1), 1);
			}
		} catch (Exception e) {
			throw new AladinException("Unable to load the image \"" + fits + "\": " + e);
		}
	}

	public String getLabel() { return label; }

	public String getPlaneType() { return type; }

	public int getPlaneHashCode() { return hashCode; }

	public boolean isReady() { return true; }

	public URL getUrl() {
		try {
			return file == null ? null : file.toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public String getOrigin() { return file == null ? null : file.getPath(); }

	/** The header's 80-character cards joined by "\n", up to and with END. */
	public String getFitsHeader() throws AladinException {
		if (header == null)
			throw new AladinException("The plane \"" + label + "\" has no FITS header");
		StringBuilder buf = new StringBuilder();
		for (Iterator<HeaderCard> it = header.iterator(); it.hasNext(); )
			buf.append(it.next().toString()).append('\n');
		return buf.append(String.format("%-80s", "END")).toString();
	}

	/** Pixel value at the given 0-based position. */
	public double getPixel(int x, int y) throws AladinException {
		if (pixels == null || y < 0 || y >= pixels.length || x < 0 || x >= pixels[y].length)
			throw new AladinException("No pixel (" + x + "," + y + ") in \"" + label + "\"");
		return pixels[y][x];
	}

	public int getNbObj() throws AladinException { return objs.size(); }

	public Obj[] seeObj() throws AladinException { return objs.toArray(new Obj[0]); }

	/* WCS of the image */

	int getWidth() { return pixels[0].length; }

	int getHeight() { return pixels.length; }

	/** Area of one pixel, in arcsec². */
	double getPixelArea() {
		return Math.abs(cdelt[0] * cdelt[1]) * 3600 * 3600;
	}

	/** 0-based pixel position {x, y} of the given sky position (degrees). */
	double[] toPixel(double ra, double dec) {
		double a = Math.toRadians(ra - crval[0]), d = Math.toRadians(dec), d0 = Math.toRadians(crval[1]);
		double cosc = Math.sin(d0) * Math.sin(d) + Math.cos(d0) * Math.cos(d) * Math.cos(a);
		double xi = Math.toDegrees(Math.cos(d) * Math.sin(a) / cosc);
		double eta = Math.toDegrees((Math.cos(d0) * Math.sin(d) - Math.sin(d0) * Math.cos(d) * Math.cos(a)) / cosc);
		return new double[]{ crpix[0] + xi / cdelt[0] - 1, crpix[1] + eta / cdelt[1] - 1 };
	}

	/** Sky position {ra, dec} (degrees) of the centre of the given 0-based pixel. */
	double[] toSky(int x, int y) {
		double xi = Math.toRadians(cdelt[0] * (x + 1 - crpix[0])), eta = Math.toRadians(cdelt[1] * (y + 1 - crpix[1]));
		double d0 = Math.toRadians(crval[1]), den = Math.cos(d0) - eta * Math.sin(d0);
		return new double[]{ crval[0] + Math.toDegrees(Math.atan2(xi, den)),
		                     Math.toDegrees(Math.atan2(Math.sin(d0) + eta * Math.cos(d0), Math.hypot(xi, den))) };
	}
}
