package ralrovik.sed;

import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import ralrovik.plugin.RalroVik;
import ralrovik.sed.source.SEDSource;
import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;

/**
 * Java representation of a Spectral Energy Distribution (SED) composed of one or several {@link SEDPoint}s.<BR>
 * The provenance of a SED is encapsulated in the {@link #source} fields which itself is a {@link SEDSource} extension.<BR>
 * All SEDS points must necessarily be expressed in the same {@link XAxis} and {@link YAxis} 'units system'.
 */
public class SED implements Iterable<SEDPoint>, Exportable {
	
   /** An identification name.
    * To be visible in the plugin SED graphic, it must be not null / empty.
    */
	private String name;
	
	/** Vector of the SEDPoint points of this SED (thanks to orderedInsert() method, the points are ordered) */
	private final Vector<SEDPoint> points;
	
	/** Comparator which determines the points vector order */
	private final PointComparator comparator;
	
	/** X-axis of this SED (defines the origin of all SEDPoint position on x axis) */
	private final XAxis xUnit;
	
	/** Y-axis of this SED (defines the origin of all SEDPoint position on y axis) */
	private final YAxis yUnit;
	
	/** Source of this SED */
	private SEDSource source = null;
	
	/** Extremas of x existing points */
	protected double[] xExtremas;
	
	/** Extremas of y existing points */
	protected double[] yExtremas;
	
	/** List of SED updates listeners (ie tools that want to be notified when the SED has been updated) */
	private final Vector<SEDListener> updateListeners = new Vector<SEDListener>();
	
	/** List of SED load events listeners (ie tools that want to be notified when the SED loading is OK/failed) */
	private final Vector<PropertyChangeListener> loadListeners = new Vector<PropertyChangeListener>();

		
	/**
	 * Creates a new SED for the given x and y axis (name: "", source: null).
	 * @param xUnit SED X-axis
	 * @param yUnit SED Y-axis
	 */
	public SED(final XAxis xUnit, final YAxis yUnit) {
		this("", xUnit, yUnit, null);
	}

	/**
	 * Creates a new SED for the given source and the given x and y axis (name: "").
	 * @param xUnit SED X-axis
	 * @param yUnit SED Y-axis
	 * @param source SED source
	 */
	public SED(final XAxis xUnit, final YAxis yUnit, final SEDSource source) {
		this("", xUnit, yUnit, source);
	}
	
	/**
	 * Creates a new SED for the given name, source and the given x and y axis.
	 * @param name SED name
	 * @param xUnit SED X-axis
	 * @param yUnit SED Y-axis
	 * @param source SED source
	 */
	public SED(final String name, final XAxis xUnit, final YAxis yUnit, final SEDSource source) {
		// Define the SED name (if null, put it to "" and trim it if necéssary)
		this.name = (name == null) ? "" : name.trim();
		
		// Define the SED x-axis and register this SED on it
		this.xUnit = xUnit;
		// A null axis throws NullPointerException here, so both axes are required.
		this.xUnit.addSED(this);
		
		// Define the SED y-axis and register this SED on it
		this.yUnit = yUnit;
		this.yUnit.addSED(this);
		
		// Define the SED source (if it's null, we don't care)
		this.source = source;
		
		// Create an empty SEDPoint vector
		this.points = new Vector<SEDPoint>(4, 10);
		
		// Create a point comparator (x order)
		this.comparator = new PointComparator(PointComparator.ABSCISSA_ORDER);
		
		// Create extremas
		xExtremas = new double[] { Double.NaN, Double.NaN, Double.NaN };
		// NaN marks extremas that have not been computed yet. The first add, addAll, remove or
		// clear replaces these arrays.
		yExtremas = new double[] { Double.NaN, Double.NaN, Double.NaN };
	}

	/** Computes the extremas of x and y */
	protected void computeExtremas() {
		// Index 0 holds the minimum, index 1 the maximum and index 2 the smallest strictly
		// positive value. Because the arrays start from infinities, an empty SED ends with [+inf,
		// -inf, +inf], and a SED with no positive value keeps +inf at index 2. NaN coordinates
		// fail every comparison and are skipped. For example, x values -2, 0.5 and 3 give [-2, 3,
		// 0.5]. The getters return these arrays themselves and each call here replaces them, so an
		// array held by a caller keeps the old values.
		xExtremas = new double[] { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };
		yExtremas = new double[] { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };
		
		double x, y;
		for(Iterator<SEDPoint> it = points.iterator(); it.hasNext(); ) {
			SEDPoint sp = it.next();
			
			x = sp.getX(); y = sp.getY();
			
			// XMin
			if (x < xExtremas[0]) xExtremas[0] = x ;
			
			// XMax
			if (x > xExtremas[1]) xExtremas[1] = x ;
			
			// XMin > 0
			if (x > 0 && x < xExtremas[2]) xExtremas[2] = x ;

			// YMin
			if (y < yExtremas[0]) yExtremas[0] = y ;

			// YMax
			if (y > yExtremas[1]) yExtremas[1] = y ;
			
			// YMin > 0
			if (y > 0 && y < yExtremas[2]) yExtremas[2] = y ;
		}
	}

	/**
	 * Returns the points order (according to the point order constants defined in the {@link PointComparator} class,
	 * 1 or 2 for x or y).
	 * @return the points order
	 */
	public final int getPointOrder() { return comparator.getPointOrder(); }
	
	/**
	 * Changes the points order if needed (with the point order constants defined in the {@link PointComparator} class, 1 for x, 2 for y, others values are forbidden).
	 * @param order order to set (when it's not a forbidden value)
	 */
	public final void setPointOrder(final int order) {
		// orderedInsert depends on the points being sorted in the current order, so the list is
		// re-sorted whenever setPointOrder returns true.
		if (comparator.setPointOrder(order))
			Collections.sort(points, comparator);
	}
	
	/** @return the name of this SED (could be the empty string "")*/
	public final String getName() { return name; }
	
	/**
	 * Changes the name of this SED ("" if the given string is null, the trimmed given string otherwise).
	 * @param name SED name
	 */
	public final void setName(final String name) { this.name = (name == null) ? "" : name.trim(); }
	
	/** @return the x axis of this SED */
	public final XAxis getXAxis() { return xUnit; }
	
	/** @return the y axis of this SED */
	public final YAxis getYAxis() { return yUnit; }
	
	/** @return the source of this SED */
	public final SEDSource getSource() { return source; }
	
	/**
	 * Changes the source of this SED (may be null).
	 * @param source SED source
	 */
	public final void setSource(final SEDSource source) { this.source = source; }
	
	/** @return the extremas of the x axis */
	public final double[] getXExtremas() { return xExtremas; }

	/** @return the extremas on the y axis */
	public final double[] getYExtremas() { return yExtremas; }

	/**
	 * Adds the given SED listener, if it wasn't previously in the list.
	 * @param l listener to add
	 * @return true if the listener has been added, false when the listener has NOT been added (the listener was already in the list)
	 */
	public final boolean addSEDListener(final SEDListener l) {
		// contains uses equals, so a listener equal to one already in the list is refused.
		if (updateListeners.contains(l)) return false;
		else return updateListeners.add(l);
	}

	/**
	 * Removes the given SED listener, if it was previously in the list.
	 * @param l listener to remove
	 * @return true if the listener was previously in the list and so it has been deleted, false when the listener wasn't in the list
	 */
	public final boolean removeSEDListener(final SEDListener l) {
		return updateListeners.remove(l);
	}

	/**
	 * Notifies each SED listener (methods sedUpdated()) with the current source.
	 */
	public final void notifySEDListeners() {
		// The Vector iterator is fail-fast, so a listener that adds or removes SED listeners
		// during this loop makes it throw ConcurrentModificationException.
		for(SEDListener l : updateListeners)
			l.sedUpdated(this, source);
	}
	
	/**
	 * Adds the given SED /load/ listener, if it wasn't previously in the list.
	 * @param l listener to add
	 * @return true if the listener has been added, false when the listener has NOT been added (the listener was already in the list)
	 */
	public final boolean addSEDLoadListener(final PropertyChangeListener l) {
		if (loadListeners.contains(l)) return false;
		else return loadListeners.add(l);
	}
	
	/**
	 * Removes the given SED /load/ listener from the list, if it was previously in it.
	 * @param l listener to remove
	 * @return true if the listener was previously in the list and so it has been deleted, false when the listener wasn't in the list
	 */
	public final boolean removeSEDLoadListener(final PropertyChangeListener l) {
		return loadListeners.remove(l);
	}
	
	/** @return an iterator on the SED /load/ listeners list (should never be null, may be empty) */
	public final Iterator<PropertyChangeListener> getLoadListeners() {
		// The iterator walks the live list, so adding or removing a load listener while it is in
		// use makes it throw ConcurrentModificationException.
		return loadListeners.iterator();
	}
	
	/**
	 * Adds the given SEDPoint.
	 * @param newPoint the SEDPoint to add
	 * @return true if the point has been added
	 */
	public final boolean add(final SEDPoint newPoint) {
		if (newPoint == null) return false;
		
		// The point is linked to this SED before the insertion and unlinked when it is refused, so
		// a refused point is never left pointing at this SED.
		newPoint.setSed(this);
		
		if (orderedInsert(newPoint)) {
			// Update the extremas
			computeExtremas();
			return true;
		} else {
			newPoint.setSed(null);
			return false;
		}
	}
	
	/**
	 * Adds the new point on the right place according to the points order as it defined in the method
	 * compare(obj1, obj2) of the vector comparator.<BR>
	 * Moreover, be sure that you the X-axis and the Y-axis of the new point correspond to the x-axis and the y-axis of this SED.
	 * @param newPoint point to add
	 * @return true if the point has been added
	 */
	protected final boolean orderedInsert(final SEDPoint newPoint) {
		if (newPoint == null) return false;
		
		// The first point is added without any comparison.
		if (points.isEmpty()) return points.add(newPoint);
		
		// The points are kept sorted by the comparator, so a binary search finds the slot. Inside
		// the loop middle is always below end, so start never passes end and ends as a valid
		// index, while end may drop below start.
		int start = 0, end = points.size() - 1, middle, comp;
		while (start < end) {
			middle = (start + end) / 2;
			
			comp = comparator.compare(newPoint, points.get(middle));
			
			// If the 2 points have the same position, the new one can't be added
			if (comp == 0) return false;
			
			if (comp < 0) end = middle - 1;
			else start = middle + 1;
		}
		
		// The loop can stop before the point at start has been compared, so one last comparison
		// picks the side and catches an equal position. For example, inserting 2 into [1, 3, 5, 7]
		// ends the loop with start 0 and puts 2 at index 1.
		comp = comparator.compare(newPoint, points.get(start));
		
		// If the 2 points have the same position, the new one can't be added
		if (comp == 0) return false;
		
		// Add the new point before or after the middle point according to their position
		if (comp < 0) points.add(start, newPoint);
		else points.add(start + 1, newPoint);
		
		return true;
	}
	
	/**
	 * Adds the given array of SEDPoint.
	 * @param newPoints array of points to add
	 * @return the number of added points
	 */
	public final int addAll(final SEDPoint[] newPoints) {
		int nbAddedPoints = 0;
		
		// A null array or a null element throws NullPointerException at this point. A refused
		// point does not stop the loop, and the extremas are recomputed once after all the inserts
		// rather than once per point.
		for(int i = 0; i < newPoints.length; i++) {
			SEDPoint p = newPoints[i];
			p.setSed(this);
			if (orderedInsert(p))
				nbAddedPoints++;
			else
				p.setSed(null);
		}
		
		// Update the extremas
		computeExtremas();
		
		return nbAddedPoints;
	}
	
	/**
	 * Adds the given collection of SEDPoint.
	 * @param newPoints collection of points to add
	 * @return the number of added points
	 */
	public final int addAll(final Collection<SEDPoint> newPoints) {
		// A null collection adds nothing, but a null element still throws NullPointerException at
		// setSed.
		if (newPoints == null) return 0;
		
		int nbAddedPoints = 0;
		for(Iterator<SEDPoint> it = newPoints.iterator(); it.hasNext(); ) {
			SEDPoint p = it.next();
			p.setSed(this);
			if (orderedInsert(p))
				nbAddedPoints++;
			else
				p.setSed(null);
		}
		
		// Update the extremas
		computeExtremas();
		
		return nbAddedPoints;
	}
	
	/**
	 * Returns the indPoint-th point of this SED.
	 * @param indPoint the position
	 * @return the indPoint-th SED point (an exception is thrown if indPoint is before 0 or after SED size - 1)
	 */
	public final SEDPoint get(final int indPoint) {
		// Let Vector.get(i) function manages the wrong cases
		return points.get(indPoint);
	}
	
	/**
	 * Returns an iterator on the points Vector entries.
	 * @return an iterator on the points Vector entries
	 */
	public final Iterator<SEDPoint> getPoints() {
		return points.iterator();
	}

	/**
	 * {@inheritDoc}
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public final Iterator<SEDPoint> iterator() {
		return getPoints();
	}
	
	/** @return the number of points defining this SED */
	public final int size() { return points.size(); }
	
	/** @return true if this SED contains no point */
	public final boolean isEmpty() { return points.isEmpty(); }
	
	/**
	 * Removes the indPoint-th point of this SED.
	 * @param indPoint the position
	 * @return the removed indPoint-th SED point
	 */
	public final SEDPoint remove(final int indPoint) {
		// Vector.remove throws for an index outside 0..size()-1. The removed point is unlinked
		// from this SED and the extremas are refreshed.
		SEDPoint removed = points.remove(indPoint);
		if (removed != null) {
			removed.setSed(null);
			computeExtremas();
		}
		return removed;
	}
	
	/** Removes all points. */
	public final void clear() {
		// Removing from the end means no remaining element has to shift. Afterwards every point is
		// unlinked and the extremas become [+inf, -inf, +inf].
		for(int i = points.size() - 1; i >= 0; i--) {
			SEDPoint removed = points.remove(i);
			if (removed != null)
				removed.setSed(null);
		}
		computeExtremas();
	}
	
	/** Calls updateX() on all SED points. */
	public void updateX() {
		// updateX may move points along x, so the list is re-sorted when the order is by x, which
		// keeps the binary search of orderedInsert valid. The extremas are recomputed in every
		// case.
		for(Iterator<SEDPoint> it = points.iterator(); it.hasNext(); )
			it.next().updateX();
		
		// Order the SED points (if the points order is X) and update the extremas
		if (comparator != null && comparator.getPointOrder() == PointComparator.ABSCISSA_ORDER)
			Collections.sort(points, comparator);

		computeExtremas();
	}
	
	/** Calls updateY() on all SED points. */
	public void updateY() {
		// Same rule as updateX: the list is re-sorted only when the order is by y, and the
		// extremas are always recomputed.
		for(Iterator<SEDPoint> it = points.iterator(); it.hasNext(); )
			it.next().updateY();
		
		// Order the SED points (if the points order is Y) and update the extremas
		if (comparator != null && comparator.getPointOrder() == PointComparator.ORDINATE_ORDER)
			Collections.sort(points, comparator);
		
		computeExtremas();
	}
	
	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof SED) {
			SED sed2 = (SED)obj;
			// Equality needs the same name and the same points in the same order. The axes, the
			// source and the listeners are not compared.
			if (name.equals(sed2.name)) {
				if (points.equals(sed2.points))
					return true;
				else
					return false;
			}
			else return false;
		} else
			return false;
	}
	
	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// An unnamed SED prints as the empty string.
		return getName();
	}
	
	/**
	 * {@inheritDoc}
	 * @see ralrovik.sed.Exportable#toASCIIFormat(java.lang.String)
	 */
	@Override
	public String toASCIIFormat(final String sep) {
		String txt = "";
		
		// The header line is written only for a non-blank name. Each SED block then starts with "%
		// ", the x and y unit symbols joined by sep, and one line per point in list order.
		if (name != null && name.trim().length() > 0)
			txt += "\n%% SED - " + getName() + "\n";
		
		txt += "% " + xUnit.getUnit().symbol + sep + yUnit.getUnit().symbol + "\n";
		for(Iterator<SEDPoint> it = points.iterator(); it.hasNext(); )
			txt += it.next().toASCIIFormat(sep) + "\n";
		
		return txt;
	}
	
	/** Escapes the XML special characters of the given text (null gives ""). */
	private static String escapeXML(final String text) {
		if (text == null) return "";
		// The & is replaced first, so that the & of the entities added afterwards is not escaped
		// again. For example, a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * {@inheritDoc}
	 * @see ralrovik.sed.Exportable#toVOTableFormat(java.lang.String)
	 */
	@Override
	public String toVOTableFormat(String linePrefix) {
		// For the date...
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss'Z'");
		
		// Checks the given parameter value
		if (linePrefix == null) linePrefix = "";
		
		// Creates the VOTable characterization description
		StringBuffer voTable = new StringBuffer();
		// The output holds the spec:Char group (source, time axis, spectral axis), followed by the
		// curation, identification and data groups. The two axis buffers are started here but
		// closed only after the point loop, because their bounds are known only then.
		voTable.append(linePrefix).append("<GROUP utype=\"spec:Char\">\n");
		// Picks the source VOTable description
		String sourceVotable = (source == null) ? null : source.toVOTableFormat(linePrefix + "\t");
		if (sourceVotable != null)
			voTable.append(sourceVotable);
		// Defines the time axis
		StringBuffer charTimeAxis = new StringBuffer(linePrefix);
		charTimeAxis.append("\t<GROUP utype=\"spec:Char.TimeAxis\">\n");
		charTimeAxis.append(linePrefix).append("\t\t<GROUP utype=\"spec:Char.TimeAxis.Coverage\">\n");
		charTimeAxis.append(linePrefix).append("\t\t\t<GROUP utype=\"spec:Char.TimeAxis.Coverage.Location\">\n");
		charTimeAxis.append(linePrefix).append("\t\t\t\t<PARAM name=\"TimeObs\" utype=\"spec:Char.TimeAxis.Coverage.Value\" ucd=\"time.obs\" datatype=\"double\" unit=\"d\" value=\"null\" />\n");
		charTimeAxis.append(linePrefix).append("\t\t\t</GROUP>\n");
		// Defines the spectral axis
		StringBuffer charSpectralAxis = new StringBuffer(linePrefix);
		charSpectralAxis.append("\t<GROUP utype=\"spec:Char.SpectralAxis\">\n");
		charSpectralAxis.append(linePrefix).append("\t\t<GROUP utype=\"spec:Char.SpectralAxis.Coverage\">\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t<GROUP utype=\"spec:Char.SpectralAxis.Coverage.Location\">\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t\t<PARAM name=\"SpectralLocation\" utype=\"spec:Char.SpectralAxis.Coverage.Location.Value\" ucd=\"em.wl.central;instr.bandpass\" datatype=\"double\" value=\"null\" />\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t</GROUP>\n");
		// Defines Publisher, Creator, date and SED name
		StringBuffer voTableEnd = new StringBuffer(linePrefix);
		voTableEnd.append("<GROUP utype=\"spec:Curation\">\n");
		voTableEnd.append(linePrefix).append("\t<PARAM name=\"Publisher\" utype=\"spec:Curation.Publisher\" ucd=\"meta.curation\" datatype=\"char\" arraysize=\"*\" value=\"CDS - Aladin/RalroVik\" />\n");
		voTableEnd.append(linePrefix).append("</GROUP>\n");
		voTableEnd.append(linePrefix).append("<GROUP utype=\"spec:DataID\">\n");
		voTableEnd.append(linePrefix).append("\t<PARAM name=\"Title\" utype=\"spec:DataID.Title\" ucd=\"meta.title\" datatype=\"char\" arraysize=\"*\" value=\"").append(escapeXML(name)).append("\" />\n");
		voTableEnd.append(linePrefix).append("\t<PARAM name=\"Creator\" utype=\"spec:DataID.Creator\" datatype=\"char\" arraysize=\"*\" value=\"CDS - Aladin/RalroVik").append(RalroVik.VERSION).append("\" />\n");
		// In the date pattern, kk counts hours from 1 to 24, and the quoted 'Z' is a literal
		// letter rather than a zone offset. The time is taken in the JVM default time zone.
		voTableEnd.append(linePrefix).append("\t<PARAM name=\"DataDate\" utype=\"spec:DataID.Date\" ucd=\"time;meta.dataset\" datatype=\"char\" arraysize=\"*\" value=\"").append(sdf.format(new Date())).append("\" />\n");
		voTableEnd.append(linePrefix).append("</GROUP>\n");
		// Defines the Data group
		voTableEnd.append(linePrefix).append("<GROUP utype=\"spec:Data\">\n");
		voTableEnd.append(linePrefix).append("\t<GROUP utype=\"spec:Data.SpectralAxis\">\n");
		voTableEnd.append(linePrefix).append("\t\t<FIELDref ref=\"SpectralValue0\" />\n");
		voTableEnd.append(linePrefix).append("\t</GROUP>\n");
		voTableEnd.append(linePrefix).append("\t<GROUP utype=\"spec:Data.FluxAxis\">\n");
		voTableEnd.append(linePrefix).append("\t\t<FIELDref ref=\"FluxValue0\" />\n");
		voTableEnd.append(linePrefix).append("\t</GROUP>\n");
		voTableEnd.append(linePrefix).append("</GROUP>\n");
		// Defines the spectral unit
		boolean isWavelength = xUnit.isQuantity(XAxis.WAVELENGTH);
		// The wavelength is written as em.wl, and any other quantity as a frequency (em.freq).
		voTableEnd.append(linePrefix).append("<FIELD name=\"").append(xUnit.getQuantity().getSymbol()).append("\" ID=\"SpectralValue0\" utype=\"spec:Data.SpectralAxis.Value\" ucd=\"").append(isWavelength ? "em.wl" : "em.freq").append("\" datatype=\"double\" unit=\"").append(xUnit.getUnit().symbol).append("\" />\n");
		// Defines the flux unit
		voTableEnd.append(linePrefix).append("<FIELD name=\"Flux\" ID=\"FluxValue0\" utype=\"spec:Data.FluxAxis.Value\" ucd=\"phot.flux.density\" datatype=\"double\" unit=\"").append(yUnit.getUnit().symbol).append("\" />\n");
		// Defines the data value
		voTableEnd.append(linePrefix).append("<DATA>\n").append(linePrefix).append("\t<TABLEDATA>\n");
		// For the spectral and date ranges
		double minSpectral = Double.MAX_VALUE, maxSpectral = -Double.MAX_VALUE,
				minDate = Double.MAX_VALUE, maxDate = -Double.MAX_VALUE;
		double wl, date;
		// Writes the data values and fill the spectral and date ranges
		for(Iterator<SEDPoint> it = points.iterator(); it.hasNext(); ) {
			SEDPoint spt = it.next();
			
			wl = spt.getX(); // wavelength is the X component
			// A point with no image, or with a date that is not a number, keeps NaN. Math.min and
			// Math.max return NaN when either argument is NaN, so one such point makes every time
			// bound NaN.
			date = Double.NaN;
			if (spt.getImage() != null)
				try {
					date = Double.parseDouble(spt.getImage().getCharacterization().getDate());
				} catch(NumberFormatException nfe) {}
			
			// On an empty SED the loop never runs, so the bounds keep their starting values.
			minSpectral = Math.min(minSpectral, wl);
			maxSpectral = Math.max(maxSpectral, wl);
			minDate = Math.min(minDate, date);
			maxDate = Math.max(maxDate, date);
			
			voTableEnd.append(spt.toVOTableFormat(linePrefix + "\t\t"));
		}
		voTableEnd.append(linePrefix).append("\t</TABLEDATA>\n").append(linePrefix).append("</DATA>\n");

		// Write the date bounds in the time axis
		charTimeAxis.append(linePrefix).append("\t\t\t<GROUP utype=\"spec:Char.TimeAxis.Coverage.Bounds\">\n");
		// The extent is the maximum date minus the minimum date; for example, 58000.5 and 58002.0
		// give 1.5.
		charTimeAxis.append(linePrefix).append("\t\t\t\t<PARAM name=\"TimeExtent\" utype=\"spec:Char.TimeAxis.Coverage.Bounds.Extent\" ucd=\"time.duration\" datatype=\"double\" unit=\"d\" value=\"").append(maxDate - minDate).append("\" />\n");
		charTimeAxis.append(linePrefix).append("\t\t\t\t<PARAM name=\"MinTime\" utype=\"spec:Char.TimeAxis.Coverage.Bounds.Start\" ucd=\"time.epoch\" datatype=\"double\" unit=\"d\" value=\"").append(minDate).append("\" />\n");
		charTimeAxis.append(linePrefix).append("\t\t\t\t<PARAM name=\"MaxTime\" utype=\"spec:Char.TimeAxis.Coverage.Bounds.Stop\" ucd=\"time.epoch\" datatype=\"double\" unit=\"d\" value=\"").append(maxDate).append("\" />\n");
		charTimeAxis.append(linePrefix).append("\t\t\t</GROUP>\n");
		charTimeAxis.append(linePrefix).append("\t\t</GROUP>\n");
		charTimeAxis.append(linePrefix).append("\t</GROUP>\n");
		
		// Write the spectral bounds in the spectral axis
		charSpectralAxis.append(linePrefix).append("\t\t\t<GROUP utype=\"spec:Char.SpectralAxis.Coverage.Bounds\">\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t\t<PARAM name=\"MinSpectral\" utype=\"spec:Char.SpectralAxis.Coverage.Bounds.Start\" ucd=\"stat.min\" datatype=\"double\" unit=\"").append(xUnit.getUnit().symbol).append("\" value=\"").append(minSpectral).append("\" />\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t\t<PARAM name=\"MaxSpectral\" utype=\"spec:Char.SpectralAxis.Coverage.Bounds.Stop\" ucd=\"stat.max\" datatype=\"double\" unit=\"").append(xUnit.getUnit().symbol).append("\" value=\"").append(maxSpectral).append("\" />\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t</GROUP>\n");
		charSpectralAxis.append(linePrefix).append("\t\t</GROUP>\n");
		charSpectralAxis.append(linePrefix).append("\t</GROUP>\n");
		
		// Finally write the full VOTable
		voTable.append(charTimeAxis).append(charSpectralAxis);
		voTable.append(linePrefix).append("</GROUP>\n");
		voTable.append(voTableEnd);
		
		return voTable.toString();
	}
	
	/**
	 * {@inheritDoc}
	 * @see ralrovik.sed.Exportable#toXMLFormat(java.lang.String)
	 */
	@Override
	public String toXMLFormat(String linePrefix) {
		// For the date...
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss'Z'");
		
		// Checks the given parameter value
		if (linePrefix == null) linePrefix = "";
		
		// Creates the XML characterization description
		StringBuffer xml = new StringBuffer();
		// This uses the same layout as the VOTable export: Char with the source and the time,
		// spectral and flux axes, then curation, identification and the points. The time and
		// spectral buffers are closed after the loop, once their bounds are known.
		xml.append(linePrefix).append("<Char>\n");
		// Picks the source XML description
		String sourceXml = (source == null) ? null : source.toXMLFormat(linePrefix + "\t");
		if (sourceXml != null)
			xml.append(sourceXml);
		// Defines the time axis
		StringBuffer charTimeAxis = new StringBuffer();
		charTimeAxis.append(linePrefix).append("\t<TimeAxis name=\"Time\" ucd=\"time\" unit=\"d\">\n");
		charTimeAxis.append(linePrefix).append("\t\t<CoordSystem idref=\"ID000001\" />\n");
		charTimeAxis.append(linePrefix).append("\t\t<Coverage>\n");
		charTimeAxis.append(linePrefix).append("\t\t\t<Location>\n");
		charTimeAxis.append(linePrefix).append("\t\t\t\t<Value ucd=\"time.obs\" unit=\"d\">null</Value>\n");
		charTimeAxis.append(linePrefix).append("\t\t\t</Location>\n");
		// Defines the spectral axis
		StringBuffer charSpectralAxis = new StringBuffer();
		charSpectralAxis.append(linePrefix).append("\t<SpectralAxis name=\"SpectralCoord\" ucd=\"em.wl\" unit=\"").append(xUnit.getUnit().symbol).append("\">\n");
		charSpectralAxis.append(linePrefix).append("\t\t<CoordSystem idref=\"ID000001\" />\n");
		charSpectralAxis.append(linePrefix).append("\t\t<Coverage>\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t<Location>\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t\t<Value ucd=\"em.wl.central;instr.bandpass\">null</Value>\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t</Location>\n");
		// Defines the flux axis
		StringBuffer charFluxAxis = new StringBuffer();
		charFluxAxis.append(linePrefix).append("\t<FluxAxis name=\"FluxCoord\" ucd=\"phot.flux.density\" unit=\"").append(yUnit.getUnit().symbol).append("\">\n");
		charFluxAxis.append(linePrefix).append("\t</FluxAxis>\n");
		// Defines Publisher, Creator, date and SED name
		StringBuffer xmlEnd = new StringBuffer();
		xmlEnd.append(linePrefix).append("<Curation>\n");
		xmlEnd.append(linePrefix).append("\t<Publisher ucd=\"meta.curation\">CDS - Aladin/RalroVik</Publisher>\n");
		xmlEnd.append(linePrefix).append("</Curation>\n");
		xmlEnd.append(linePrefix).append("<DataID>\n");
		xmlEnd.append(linePrefix).append("\t<Title ucd=\"meta.title\">").append(escapeXML(name)).append("</Title>\n");
		xmlEnd.append(linePrefix).append("\t<Creator>CDS - Aladin/RalroVik ").append(RalroVik.VERSION).append("</Creator>\n");
		xmlEnd.append(linePrefix).append("\t<Date ucd=\"time;meta.dataset\">").append(sdf.format(new Date())).append("</Date>\n");
		xmlEnd.append(linePrefix).append("</DataID>\n");
		// Defines the data value
		xmlEnd.append(linePrefix).append("<ArrayOfPoint>\n");
		// For the spectral and date ranges
		double minSpectral = Double.MAX_VALUE, maxSpectral = -Double.MAX_VALUE,
				minDate = Double.MAX_VALUE, maxDate = -Double.MAX_VALUE;
		double wl, date;
		// Writes the data values and fill the spectral and date ranges
		for(Iterator<SEDPoint> it = points.iterator(); it.hasNext(); ) {
			SEDPoint spt = it.next();
			
			wl = spt.getX(); // wavelength is the X component
			// As in the VOTable export, a missing or non-numeric date makes every time bound NaN.
			date = Double.NaN;
			if (spt.getImage() != null)
				try {
					date = Double.parseDouble(spt.getImage().getCharacterization().getDate());
				} catch(NumberFormatException nfe) {}
			
			minSpectral = Math.min(minSpectral, wl);
			maxSpectral = Math.max(maxSpectral, wl);
			minDate = Math.min(minDate, date);
			maxDate = Math.max(maxDate, date);
			
			xmlEnd.append(spt.toXMLFormat(linePrefix + "\t"));
		}
		xmlEnd.append(linePrefix).append("</ArrayOfPoint>\n");
		
		// Write the date bounds in the time axis
		charTimeAxis.append(linePrefix).append("\t\t\t<Bounds>\n");
		charTimeAxis.append(linePrefix).append("\t\t\t\t<Extent ucd=\"time.duration\" unit=\"d\">").append(maxDate - minDate).append("</Extent>\n");
		charTimeAxis.append(linePrefix).append("\t\t\t\t<Start ucd=\"time.epoch\" unit=\"d\">").append(minDate).append("</Start>\n");
		charTimeAxis.append(linePrefix).append("\t\t\t\t<Stop ucd=\"time.epoch\" unit=\"d\">").append(maxDate).append("</Stop>\n");
		charTimeAxis.append(linePrefix).append("\t\t\t</Bounds>\n");
		charTimeAxis.append(linePrefix).append("\t\t</Coverage>\n");
		charTimeAxis.append(linePrefix).append("\t</TimeAxis>\n");
		
		// Write the spectral bounds in the spectral axis
		charSpectralAxis.append(linePrefix).append("\t\t\t<Bounds>\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t\t<Start ucd=\"stat.min\" unit=\"").append(xUnit.getUnit().symbol).append("\">").append(minSpectral).append("</Start>\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t\t<Stop ucd=\"stat.max\" unit=\"").append(xUnit.getUnit().symbol).append("\">").append(maxSpectral).append("</Stop>\n");
		charSpectralAxis.append(linePrefix).append("\t\t\t</Bounds>\n");
		charSpectralAxis.append(linePrefix).append("\t\t</Coverage>\n");
		charSpectralAxis.append(linePrefix).append("\t</SpectralAxis>\n");
		
		// Finally write the full XML
		xml.append(charTimeAxis).append(charSpectralAxis).append(charFluxAxis);
		xml.append(linePrefix).append("</Char>\n");
		xml.append(xmlEnd);
		
		return xml.toString();
	}
	
	
	public static boolean trace = false;
	/**
	 * Test the SED.class and its inherited classes.
	 * @param args sed x xunit y yunit surface (-debug x xunit y yunit surface)
	 * @throws Exception
	 */
	public static void main(final String[] args) throws Exception {
		XAxis xAxis = new XAxis();
		YAxis yAxis = new YAxis(xAxis);

		// The exit codes are 1 for too few arguments, 2 for an unknown x unit and 3 for an unknown
		// y unit.
		if (args.length < 5) {
			System.err.println("((X)) Missing " + (5 - args.length) + " required parameters ! ((X))");
			System.err.println("Usage: sed [-debug] x xunit y yunit surface");
			System.exit(1);
		}

		// Read parameters
		int indParam = 0;
		// -debug is recognised only as the first argument, and it only sets trace.
		if (args[indParam].equalsIgnoreCase("-debug")) { trace = true; indParam++; }
		try {
			double x = Double.parseDouble(args[indParam++]);
			String xUnit = args[indParam++];
			double y = Double.parseDouble(args[indParam++]);
			String yUnit = args[indParam++];
			double surface = Double.parseDouble(args[indParam++]);

			if (!xAxis.unitExists(xUnit)) {
				System.err.println("((X)) ERROR: " + xUnit + " is not a known abscissa unit ! ((X))");
				System.exit(2);
			}
			
			if (!yAxis.unitExists(yUnit)) {
				System.err.println("((X)) ERROR: " + yUnit + " is not a known ordinate unit ! ((X))");
				System.exit(3);
			}

			// Create point
			SEDPoint point = new SEDPoint(x, xUnit, y, yUnit, surface);
			SED sed = new SED("TestSED", xAxis, yAxis, null);
			sed.add(point);
			
			System.out.println("##### INITIAL VALUES #####");
			System.out.println("( " + ToolBox.format(point.getOriginalX()) + point.getOriginalXUnit() + " ; " + ToolBox.format(point.getOriginalY()) + point.getOriginalYUnit() + " )\n");
			
			System.out.println("##### CONVERSIONS #####");
			for(int i = 0; i < yAxis.getNbQuantities(); i++) {
				yAxis.setQuantity(i);
				int nbUnits = yAxis.getQuantity().getNbUnits();
				for(int j = 0; j < nbUnits; j++) {
					yAxis.setUnit(j);
					System.out.println(yAxis + " => " + ToolBox.format(point.getY()) + point.getYUnit());
				}
				System.out.println();
			}
		} catch (NumberFormatException nfe) {
			// args[indParam++] increments the index before parseDouble throws, so indParam is
			// stepped back to the failing argument and shown 1-based. For example, with x u abc v
			// 2 it reports the 3th parameter (abc).
			indParam--;
			System.err.println("((X)) ERROR: the " + (indParam + 1) + "th parameter (" + args[indParam] + ") must be numeric !");
		}
	}
}
