// STAND-IN: one object drawn in the stand-in host program. A circle is one object; a polygon of n
// vertices is n objects in a row, "Line+" for all but the last and "Line" for the last, which
// closes it and holds the surface.
package cds.aladin;

import java.awt.Color;
import java.util.List;
import java.util.Locale;

public class Obj {

	/** Position (degrees): the centre of a circle, or one vertex of a polygon. */
	public double raj, dej;

	private final String type;
	/** Radius of a circle, in arcsec. */
	private final double radius;
	/** Vertices of the polygon closed by this "Line" object; null otherwise. */
	private final List<Obj> vertices;
	private Color color = Color.GREEN;

	Obj(String type, double ra, double dec, double radius, List<Obj> vertices) {
		this.type = type;
		raj = ra;
		dej = dec;
		this.radius = radius;
		this.vertices = vertices;
	}

	public String getObjType() { return type; }

	public boolean hasSurface() { return type.equals("Circle") || vertices != null; }

	public double getRadius() { return radius; }

	/** Position as "RA DEC" in sexagesimal. */
	public String getSexa() {
		return sexa(raj / 15, "") + " " + sexa(Math.abs(dej), dej < 0 ? "-" : "+");
	}

	private static String sexa(double value, String sign) {
		int deg = (int)value, min = (int)((value - deg) * 60);
		return String.format(Locale.US, "%s%02d:%02d:%05.2f", sign, deg, min, ((value - deg) * 60 - min) * 60);
	}

	public Color getColor() { return color; }

	public void setColor(Color c) { color = c; }

	public void setSelected(boolean selected) {
		System.out.println("[host] " + (selected ? "select " : "unselect ") + type + " at " + getSexa());
	}

	/** Statistics of the pixels of the given image whose centre is inside this region:
	 * [0] their number, [1] the sum of their values, [3] the area they cover in arcsec². */
	public double[] getStatistics(AladinData image) throws AladinException {
		if (!hasSurface())
			throw new AladinException("A " + type + " object has no surface");
		// vertices of a polygon, projected once onto the image
		double[][] polygon = null;
		if (vertices != null) {
			polygon = new double[vertices.size()][];
			for (int i = 0; i < polygon.length; i++)
				polygon[i] = image.toPixel(vertices.get(i).raj, vertices.get(i).dej);
		}
		double nb = 0, sum = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (polygon == null ? inCircle(image.toSky(x, y)) : inPolygon(polygon, x, y)) {
					nb++;
					sum += image.getPixel(x, y);
				}
			}
		}
		return new double[]{ nb, sum, 0, nb * image.getPixelArea() };
	}

	/** Tells whether the given sky position (degrees) is inside this circle. */
	private boolean inCircle(double[] sky) {
		double dRa = Math.toRadians(sky[0] - raj), d1 = Math.toRadians(sky[1]), d2 = Math.toRadians(dej);
		double hav = Math.pow(Math.sin((d1 - d2) / 2), 2) + Math.cos(d1) * Math.cos(d2) * Math.pow(Math.sin(dRa / 2), 2);
		return Math.toDegrees(2 * Math.asin(Math.sqrt(hav))) * 3600 <= radius;
	}

	/** Tells whether the pixel (x,y) is inside the given polygon (pixel positions), by the even-odd rule. */
	private static boolean inPolygon(double[][] polygon, int x, int y) {
		boolean inside = false;
		double[] prev = polygon[polygon.length - 1];
		for (double[] cur : polygon) {
			if ((cur[1] > y) != (prev[1] > y) && x < (prev[0] - cur[0]) * (y - cur[1]) / (prev[1] - cur[1]) + cur[0])
				inside = !inside;
			prev = cur;
		}
		return inside;
	}
}
