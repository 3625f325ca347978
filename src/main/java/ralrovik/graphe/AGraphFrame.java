package ralrovik.graphe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Vector;

import ralrovik.sed.PointComparator;
import ralrovik.sed.SED;
import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;

/**
 * Base for a graph frame. Each draw call recomputes the axis extrema from the series, then the
 * margins, ticks and scales, and then draws. Subclasses supply the margins, the frame shape and
 * the text placement.
 */
public abstract class AGraphFrame {
	

	/** tyoe=linear */
	public static final int XY_LINEAR = 0;
	/** type abscissa axis log, ordinate axis linear */
	public static final int X_LOG = 1;
	/** type abscissa axis linear, ordinate axis log */
	public static final int Y_LOG = 2;
	/** type abscissa axis log, ordinate axis log */
	public static final int XY_LOG = 3;
	
	/** Labels for the abscissa axis */
	protected XAxis xUnit;
	/** Labels for the ordinate axis */
	protected YAxis yUnit;
	/** Frame scheme color*/
	protected Color color = Color.BLACK;
	/** Frame line style*/
	public Stroke stroke = new BasicStroke(1f, BasicStroke.CAP_ROUND,	BasicStroke.JOIN_ROUND);
	/** Abscissa axis number of divisions */
	protected int nbXIntervals = 10;
	/** Ordinate axis number of divisions */
	protected int nbYIntervals = 10;
	/** Grid visibility flag */
	public boolean gridVisible = false;
	/** Display font for frame values, titles and legends*/
	public Font font = null;
	/** Frame title*/
	public String title = "";
	/** Frame title font*/
	public Font titleFont;
	/** Title visibility flag */
	public boolean titleVisible = false;
	/** Legend visibility flag*/
	public boolean legendVisible = false;
	/** Axis label visibility flag */
	public boolean axisTitleVisible = true;
	/** Axis values visibility flag*/
	public boolean axisValuesVisible = true;
	/** Mouse pixel corrdinates visibility flag */
	public boolean mousePositionVisible = false;
	/** Mouse abscissa and ordinate position */
	protected double[] mousePosition = { 0, 0 };
	/** Listener for dragging shapes in the frame */
	protected DragFrameMouseListener mouseListener = null;
	/** The graph frame type. "lin/lin", "log/lin", "lin/lon" or "log/log" */
	protected int scaleType = XY_LINEAR;
	
	/** Graph height */
	private double height = 0;
	/** Graph width */
	private double width = 0;
	/** Abscissa found extrema (min, max, log_min_pos). Warning:  x_min always in linear scale */
	public double[] xExtremas;
	/** Ordinate found extrema (min, max, log_min_pos). Warning:  y_min always in linear scale */
	public double[] yExtremas;
	
	
	/** Scale ratio in pixels/absissa values */
	private double xScale;
	/** Scale ratio in pixels/ordinate values */
	private double yScale;
	
	/** Abscissa tick value */
	private double xTick;
	/** Ordinate tick value */
	private double yTick;
	
	/** left margin */
	private double xGap;
	/** bottom margin */
	private double yGap;
	
	/** lower bound left margin, taking into account axis values length */
	private double xOriginGap;
	/** lower bound bottom margin, taking into account axis divisions values height */
	private double yOriginGap;
	
	/**
	 * Applied on both sides of the plot: computeScale subtracts twice the shift from the usable
	 * width and height.
	 */
	private double xShift;
	private double yShift;

	public AGraphFrame(XAxis abscissaUnit, YAxis ordinateUnit) {
		xUnit = abscissaUnit;
		yUnit = ordinateUnit;
	}

	public void setAxes(XAxis x, YAxis y) {
		xUnit = x;
		yUnit = y;
	}

	public void setDragListener(DragFrameMouseListener listener) {
		mouseListener = listener;
	}

	/**
	 * Get the drawing pane width (frame borders included)
	 *
	 * @return the drawing pane width (frame borders included)
	 */
	public final double getWidth() {
		return this.width;
	}

	/**
	 * Get the drawing pane height (frame borders included)
	 *
	 * @return the drawing pane height (frame borders included)
	 */
	public final double getHeight() {
		return this.height;
	}

	/**
	 * Get the abscissa tick.
	 *
	 * @return the abscissa tick.
	 */
	public final double getXTick() {
		return this.xTick;
	}

	/**
	 * Get the ordinate tick.
	 *
	 * @return the ordinate tick.
	 */
	public final double getYTick() {
		return this.yTick;
	}

	/**
	 * Get the left margin
	 *
	 * @return the left margin
	 */
	public final double getXGap() {
		return this.xGap;
	}

	/**
	 * Get the top margin
	 *
	 * @return the top margin
	 */
	public final double getYGap() {
		return this.yGap;
	}
	
	public final double getXOriginGap() {
		return this.xOriginGap;
	}

	public final double getYOriginGap() {
		return this.yOriginGap;
	}
	
	public final double getXShift() {
		return this.xShift;
	}
	
	public final double getYShift() {
		return this.yShift;
	}
	
	/**
	 * Get the mouse position.
	 *
	 * @return the mouse position.
	 */
	public final double[] getMousePosition() {
		return this.mousePosition;
	}

	/**
	 * Set the mouse position
	 *
	 * @param pos
	 *            the mouse position
	 */
	public final void setMousePosition(double[] pos) {
		this.mousePosition = pos;
	}

	/**
	 * Get the frame color
	 *
	 * @return the frame color
	 */
	public final Color getColor() {
		return this.color;
	}

	/**
	 * Set the frame color
	 *
	 * @param c
	 *            the frame color
	 */
	public final void setColor(Color c) {
		if (c != null) {
			this.color = c;
		}
	}

	/**
	 * Get the number of divisions on the x axis.<br>
	 * Divisions are not points.
	 *
	 * @return the number of divisions on the x axis
	 */
	public final int getNbXIntervals() {
		return this.nbXIntervals;
	}

	/**
	 * Set the number of divisions on the x axis.<br>
	 * Divisions are not points.
	 *
	 * @param nbIntervals
	 *            the number of divisions on the x axis.
	 */
	public final void setNbXIntervals(int nbIntervals) {
		this.nbXIntervals = nbIntervals;
	}

	/**
	 * Get the number of divisions on the y axis.<br>
	 * Divisions are not points.
	 *
	 * @return the number of divisions on the y axis.
	 */
	public final int getNbYIntervals() {
		return this.nbYIntervals;
	}

	/**
	 * Set the number of divisions on the y axis.<br>
	 * Divisions are not points.
	 *
	 * @param nbIntervals
	 *            the number of divisions on the y axis.
	 */
	public final void setNbYIntervals(int nbIntervals) {
		this.nbYIntervals = nbIntervals;
	}
	

	/**
	 * Get the X axis ratio in pixels/X axis value, 0 if x values are constant throughout the serie
	 *
	 * @return the X axis ratio in pixels/X axis value, 0 if x values are constant throughout the serie
	 */
	public final double getXScale() {
		return this.xScale;
	}

	
	/**
	 * Get the Y axis ratio in pixels/Y axis value, 0 if y values are constant throughout the serie
	 *
	 * @return the Y axis ratio in pixels/Y axis value, 0 if y values are constant throughout the serie
	 */
	public final double getYScale() {
		return this.yScale;
	}
	
	
	/**
	 * Get frame type : linear, x_log, y_log or xy_log
	 *
	 * @return the frame type
	 */
	public final int getScaleType() {
		return this.scaleType;
	}

	/**
	 * Set frame type : linear, x_log, y_log or xy_log
	 *
	 * @param type the frame type
	 */
	public final void setScaleType(int type) {
		// Any other value is ignored and the previous type is kept.
		if(type==XY_LINEAR || type==X_LOG || type==Y_LOG || type==XY_LOG)	this.scaleType = type;
	}

	
	/**
	 * Returns the pixel coordinates corresponding to the given values
	 *
	 * @param xValue abscissa value
	 * @param yValue ordinate value
	 * @return The pixel coordinates corresponding to the values ( 0:x, 1:y)
	 */
	public final double[] getCoordinates(double xValue, double yValue) {
		// Linear mapping. Pixel y grows downward, so y is measured up from the bottom margin.
		// Example: min 0, xScale 50, xGap 10, xOriginGap 20, xShift 0 puts x=2 at pixel 130.
		double xCoord = ((xValue - xExtremas[0]) * xScale)+ xGap + xOriginGap + xShift ;
		double yCoord = height - yGap - yOriginGap - yShift - ((yValue - yExtremas[0]) * yScale) ;
		
		if((scaleType == X_LOG) || (scaleType == XY_LOG)) {
			// Log mapping measures from log10 of the minimum. A non-positive minimum or value
			// makes the coordinate NaN.
			double minLog10 = (xExtremas[0] <=0) ? Double.NaN : log10(xExtremas[0]);
			xCoord = xGap + xOriginGap + xShift + ((xValue <=0) ? Double.NaN : (log10(xValue)-minLog10)*xScale);
		}

		if((scaleType == Y_LOG) || (scaleType == XY_LOG)) {
			double minLog10 = (yExtremas[0] <=0) ? Double.NaN : log10(yExtremas[0]);
			yCoord = height - yGap - yOriginGap - yShift - ((yValue <=0) ? Double.NaN : (log10(yValue)-minLog10)*yScale);
		}
		
		return new double[] {xCoord, yCoord};
	}
	
	/**
	 * Returns the values corresponding to the pixel
	 *
	 * @param xCoord abscissa value in pixels
	 * @param yCoord ordinate value in pixels
	 * @return The coordinates values corresponding to the pixel ( 0:x, 1:y)
	 */
	public final double[] getValues(double xCoord, double yCoord) {
		// A zero scale means a constant series, so every pixel maps back to the minimum.
		double xValue = (xScale==0) ? xExtremas[0] : ((xCoord - xGap - xOriginGap - xShift)/xScale) + xExtremas[0];
		double yValue = (yScale==0) ? yExtremas[0] : ((height - yGap - yOriginGap - yShift - yCoord)/yScale) + yExtremas[0];
		
		if((scaleType == X_LOG) || (scaleType == XY_LOG)) {
			// On a log axis with zero scale, the result is NaN when the maximum is non-positive.
			if(xScale==0) xValue = (xExtremas[1] <=0) ? Double.NaN : xExtremas[0];
			else xValue = Math.pow(10, log10(xExtremas[0]) + ((xCoord - xGap - xOriginGap - xShift)/xScale));
		}
		
		if((scaleType == Y_LOG) || (scaleType == XY_LOG)) {
			if(yScale==0) yValue = (yExtremas[1] <=0) ? Double.NaN : yExtremas[0];
			else yValue = Math.pow(10, log10(yExtremas[0]) + ((height - yGap - yOriginGap - yShift - yCoord)/yScale));
		}
		
		return new double[] {xValue, yValue};
	}
	
	
	/**
	 * Compute the abscissa and ordinate ticks, new extremas, and the xy ratios for x and y axes
	 */
	protected final void computeScale(FontMetrics fm) {
		
		// Gaps, origin gaps and shifts must all be set before the plot size below is derived from
		// them.
		double[] res = computeGaps(fm);
		this.xGap = res[0];
		this.yGap = res[1];

		res = computeOriginGaps(fm);
		this.xOriginGap = res[0];
		this.yOriginGap = res[1];
		
		res = computeShifts(fm);
		this.xShift = res[0];
		this.yShift = res[1];
		
		// Example: width 400, xGap 20, xOriginGap 30, xShift 5 gives 400 - 40 - 30 - 10 = 320
		// pixels of plot.
		double graphWidth  = this.width - 2 * this.xGap - this.xOriginGap - 2*this.xShift;
		double graphHeight = this.height - 2 * this.yGap - this.yOriginGap - 2*this.yShift;

		
		// COMPUTE YTICK, SCALE
		
		this.yTick = computeTick(this.yExtremas[0], this.yExtremas[1]);
		// Extrema are widened outward to tick multiples, so the first tick sits exactly on the
		// minimum. This changes the stored extrema, and draw rebuilds them on every call.
		this.yExtremas[0] = floorValue(this.yExtremas[0], this.yTick);
		this.yExtremas[1] = ceilValue(this.yExtremas[1], this.yTick);
		this.yExtremas[2] = roundMinLog(this.yExtremas[2]);
		
		if((this.scaleType==Y_LOG || this.scaleType==XY_LOG)) {
			
			// A log axis cannot start at zero or below. The minimum is replaced by the rounded
			// smallest positive value (index 2) when the range reaches into positive values.
			if((this.yExtremas[1]>0) && (this.yExtremas[0] <=0))
				this.yExtremas[0] = this.yExtremas[2]; 

			// Scale is 0 when the whole range is non-positive or collapses to one value. getValues
			// relies on this.
			this.yScale = (this.yExtremas[1]<=0 || this.yExtremas[0]==this.yExtremas[1]) ? 0 : graphHeight/(log10(this.yExtremas[1]) - log10(this.yExtremas[0]));
		
		} else {

			// The absolute value keeps the scale positive.
			this.yScale = (this.yExtremas[0]==this.yExtremas[1]) ? 0 : Math.abs(graphHeight / (this.yExtremas[1] - this.yExtremas[0]));
			
		}


		// COMPUTE XTICK, XSCALE
		
		this.xTick =  computeTick(this.xExtremas[0], this.xExtremas[1]);
		this.xExtremas[0] = floorValue(this.xExtremas[0], this.xTick);
		this.xExtremas[1] = ceilValue(this.xExtremas[1], this.xTick);
		this.xExtremas[2] = roundMinLog(this.xExtremas[2]);
		
		if((this.scaleType==X_LOG || this.scaleType==XY_LOG)) {
			
			if((this.xExtremas[1]>0) && (this.xExtremas[0] <=0))
				this.xExtremas[0] = this.xExtremas[2]; 

			this.xScale = (this.xExtremas[1]<=0 || this.xExtremas[0]==this.xExtremas[1]) ? 0 : graphWidth/(log10(this.xExtremas[1]) - log10(this.xExtremas[0]));
		
		} else {
		
			// Same rule as the ordinate: zero range gives scale 0, otherwise a positive
			// pixels-per-unit ratio.
			this.xScale = (this.xExtremas[0]==this.xExtremas[1]) ? 0 : Math.abs(graphWidth / (this.xExtremas[1] - this.xExtremas[0]));
		
		}
		
	}
	

	/**
	 * Compute the best axis tick found between the given values
	 * Ex:  -max =10   ; min=6    , best tick= 1
	 * 		-max =8500 ; min=300  , best tick= 1000
	 * @param min Minimum axis value
	 * @param max Maximum axis value
	 * @return the best axis tick found between the given values
	 */
	protected final static double computeTick(double min, double max) {
		// Each bound is reduced to a signed power of ten. Example: min 6 and max 10 both give 10,
		// so the difference is 0 and the fallback below uses round(log10 6) - 1 = 0, giving tick
		// 1.
		double minTemp = signum(min)*Math.pow(10, round( log10( Math.abs( min )) ));
		double maxTemp = signum(max)*Math.pow(10, round( log10( Math.abs( max )) ));
		double tick = (min<0 && max>0) ? Math.abs(maxTemp+minTemp) : Math.abs(maxTemp-minTemp);
		// The tick is one decade below the spread, e.g. a spread of 9900 gives 10^(4-1) = 1000.
		// Values all zero have no decade: their tick is 1.
		tick = (tick<=0) ? (min == 0 ? 0 : round( log10( Math.abs( min )) ) - 1) : Math.ceil( log10( tick )) - 1;
		return Math.pow(10, tick);
	}

	/**
	 * Return the floor value between value and the closest lower tick
	 *
	 * @param value A double
	 * @param tickSize A tick size
	 * @return the floor value between value and the closest lower tick
	 */
	protected final static double floorValue(double value, double tickSize) {
		// Non-positive values move away from zero: -23 with tick 10 gives -30, while 23 gives 20.
		return (value <=0) ? Math.signum(value)*Math.ceil(Math.abs(value)/tickSize)* tickSize : Math.floor(value / tickSize) * tickSize;
	}

	/**
	 * Return the ceil value between value and the closest upper tick
	 *
	 * @param value A double
	 * @param tickSize A tick size
	 * @return the ceil value between value and the closest upper tick
	 */
	protected final static double ceilValue(double value, double tickSize) {
		// Non-positive values move toward zero: -23 with tick 10 gives -20, while 23 gives 30.
		return (value <=0) ? Math.signum(value)*Math.floor(Math.abs(value)/tickSize)* tickSize : Math.ceil(value / tickSize) * tickSize;
	}
	
	/**
	 * Return the value rounded to the closest tick
	 *
	 * @param value A double
	 * @param tickSize A tick size
	 * @return the value rounded to the closest tick
	 */
	protected final static double roundValue(double value, double tickSize) {
		// Ticks of 1 or more round to whole numbers. Smaller ticks round to their own decade, e.g.
		// tick 0.05 rounds to 0.01 steps, so 0.15000000002 becomes 0.15. A NaN logarithm is
		// treated like a tick of 1.
		double power = log10( tickSize );
		if(Double.isNaN(power) || power >= 0) power = 1;
		else power = Math.pow(10, Math.floor(power));
		return round(value / power) * power;
	}
	
	/**
	 * Return the value floored to its first significant digit
	 *
	 * @param value A double
	 * @return the value floored to its first significant digit, NaN if value is not positive
	 */
	protected final static double roundMinLog(double value) {
		if(value <= 0) return Double.NaN;
		// Example: 0.0347 has power 0.01 and gives 0.03.
		double power = Math.pow(10, Math.floor(log10( value )  ));
		return Math.floor(value / power) * power;
	}
		
	/**
	 * Draw the axes, axis ticks and grid. Method to call before the point serie drawing
	 * 
	 * @param g the destination graphics
	 * @param vSeries Points series
	 * @param panWidth drawing area width
	 * @param panHeight drawing area height
	 */
	public final void draw(Graphics g, Vector<Serie> vSeries, double panWidth, double panHeight) {
		
		this.width = panWidth;
		this.height = panHeight;


		// Start at the opposite infinities so the first series always replaces them. With no
		// series the extrema stay infinite.
		this.xExtremas = new double[] {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};
		this.yExtremas = new double[] {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};
		
		//Extremas abscisse et ordonnée
		for (Serie s : vSeries) {
			SED sed = s.getSED();

			double[] tmp = sed.getXExtremas();
			if (tmp[0] < this.xExtremas[0]) this.xExtremas[0] = tmp[0];
			if (tmp[1] > this.xExtremas[1]) this.xExtremas[1] = tmp[1];
			if (tmp[2] < this.xExtremas[2]) this.xExtremas[2] = tmp[2];

			tmp = sed.getYExtremas();
			if (tmp[0] < this.yExtremas[0]) this.yExtremas[0] = tmp[0];
			if (tmp[1] > this.yExtremas[1]) this.yExtremas[1] = tmp[1];
			if (tmp[2] < this.yExtremas[2]) this.yExtremas[2] = tmp[2];
		}

		
		// SETTING STROKE AND FONT
		g.setColor(this.color);

		((Graphics2D) g).setStroke(this.stroke);
		
		// The graphics font is adopted only on the first draw; after that the stored font is kept.
		if (font == null)
			font = g.getFont();

		
		// Scale must be computed before any drawing, since every coordinate depends on the gaps
		// and scales set here.
		computeScale(g.getFontMetrics());
		drawFrame(g) ;
		
		drawScale(g);
			
		if (this.axisTitleVisible) drawAxisTitle(g) ;
		
		drawOthers(g) ;
																		
	}

	
	/**
	 * Draws axis values (ticks and grid). Called by the main draw method
	 *
	 * @param g the destination graphics
	 */
	protected final void drawScale(Graphics g) {
		
		Graphics2D g2 = ((Graphics2D) g);

		// Axis values are drawn at 10 points. The end of this method then sets 12 points, not the
		// font that was in use before.
		g2.setFont(g2.getFont().deriveFont(10f));

		//Grid color computation (lighter frame color)
		Color gridColor = this.color;
		// Color.LIGHT_GRAY is (192,192,192), so 192 is added to each channel: black gives light
		// gray. A channel that would pass 255 keeps its original value, e.g. red 100 stays 100.
		int diffColor = Color.LIGHT_GRAY.getRed() - Color.BLACK.getRed();
		int red = gridColor.getRed()+diffColor;
		if(red>255) red = gridColor.getRed();
		int green = gridColor.getGreen()+diffColor;
		if(green>255) green = gridColor.getGreen();
		int blue = gridColor.getBlue()+diffColor;
		if(blue>255) blue = gridColor.getBlue();

		gridColor = new Color(red, green, blue);
		
		if ((this.scaleType != X_LOG) && (this.scaleType != XY_LOG)) {
			// Cas normal

			double xValue = this.xExtremas[0];
			int i = 1;

			while (xValue <= this.xExtremas[1]) {

				double[] coord = getCoordinates(xValue, this.yExtremas[0]);
				// The tick is pinned to the bottom frame line rather than to the mapped minimum,
				// so yShift is ignored here.
				coord[1] = this.height - this.yGap - this.yOriginGap;
				
				if (this.gridVisible) {
					// could see x grid
					g2.setColor(gridColor);
					g2.draw(new Line2D.Double(coord[0], coord[1], coord[0], this.yGap));
					g2.setColor(this.color);
				}

				drawXTick(g, coord);
				
				if (this.axisValuesVisible) {
					drawXValue(g, coord, xValue, i, false);
				}
				
				xValue += this.xTick;
				// Re-rounding after each step stops floating-point drift. Without it, the last
				// tick could overshoot the maximum and be skipped by the <= test.
				xValue = roundValue(xValue, this.xTick);
				i++;
			}

		}else {
			
			// CAS ABSCISSE EN LOGARITHMIQUE

			if (this.xExtremas[1] <= 0) {
				// Cas full negatif

			} else {
				// When every value is non-positive, nothing is drawn on a log axis.
				double[] coord = { 0, 0 };
				//Puisses de 10 minimum en X non nulle
				double xValue = this.xExtremas[0];
				double lastDrawnValue = Double.NaN;
				int i = 1;
				boolean lastDrawn = false;
				// Ticks step by the current decade: 2, 3 ... 9, then 10, 20 ... 90, then 100.
				// Example: a start of 0.03 steps by 0.01 up to 0.09, then by 0.1.
				int puissance = (int)Math.floor( log10( xValue ) );

				
				
				while( xValue <= this.xExtremas[ 1 ] ) {

					// Rounds to the value's own decade to remove drift from the previous
					// additions.
					xValue = roundValue(xValue, xValue);
					while((xValue <= this.xExtremas[ 1 ]) && (xValue < Math.pow(10, (puissance+1))))
					{
						coord = getCoordinates(xValue, this.yExtremas[ 0 ]);
						coord[ 1 ] = this.height - this.yGap - this.yOriginGap;

						if(this.gridVisible) {
							// could see x grid
							g2.setColor( gridColor );
							g2.draw( new Line2D.Double( coord[ 0 ], coord[ 1 ], coord[ 0 ], this.yGap ) );
							g2.setColor( this.color );
						}
						drawXTick( g, coord );
						if(this.axisValuesVisible) {
							lastDrawnValue = xValue;
							// Remembers whether the last label fitted. If it did not, the last
							// value is drawn again with forcing so the axis end still has a label.
							lastDrawn = drawXValue( g, coord, xValue, i, false );
						}

						xValue += Math.pow(10, puissance);
						xValue = roundValue(xValue, xValue);
						i++;
					}

					puissance++;
				}
				// coord still holds the position of the last tick drawn.
				if (!lastDrawn && !Double.isNaN(lastDrawnValue)) {
					// PEUT ON DESSINER LA VALEUR MAX EN X ?
					drawXValue(g, coord, lastDrawnValue, i, true);
				}
			}
		}
		
		
		if ((this.scaleType != Y_LOG) && (this.scaleType != XY_LOG)) {

			double yValue = this.yExtremas[0];	
			int i = 1;

			while (yValue <= this.yExtremas[1]) {
				double[] coord = getCoordinates(this.xExtremas[0], yValue);
				// The tick is pinned to the left frame line, so xShift is ignored here.
				coord[0] = this.xGap + this.xOriginGap;
				
				if (this.gridVisible) {
					// could see y grid
					g2.setColor(gridColor);
					g2.draw(new Line2D.Double(coord[0], coord[1], this.width - this.xGap, coord[1]));
					g2.setColor(this.color);
				}
				
				drawYTick(g, coord);
				
				if (this.axisValuesVisible) {
					drawYValue(g, coord, yValue, i, false);
				}
				
				yValue += this.yTick;
				yValue = roundValue(yValue, this.yTick);
				i++;
			}

		} else {

			// CAS ORDONNEE EN LOGARITHMIQUE

			if (this.yExtremas[1] <= 0) {
				// Cas full negatif

			} else {
				double[] coord = { 0, 0 };

				double yValue = this.yExtremas[0];
				double lastDrawnValue = Double.NaN;
				int i = 1;
				boolean lastDrawn = false;
				int puissance = (int)Math.floor( log10( yValue ) );

				while( yValue <= this.yExtremas[1] )
				{
					// Same decade stepping as the log abscissa: each decade is walked in steps of
					// its own power of ten.
					yValue = roundValue(yValue, yValue);
					while((yValue <= this.yExtremas[1]) && (yValue < Math.pow(10, (puissance+1))))
					{
						coord = getCoordinates(this.xExtremas[ 0 ], yValue);
						coord[0] = this.xGap + this.xOriginGap;

						if(this.gridVisible) {
							g2.setColor( gridColor );
							g2.draw( new Line2D.Double( coord[0], coord[1], this.width - this.xGap, coord[1] ) );
							g2.setColor( this.color );
						}
						drawYTick( g, coord );
						if(this.axisValuesVisible) {
							lastDrawnValue = yValue;
							lastDrawn = drawYValue( g, coord, yValue, i, false );

						}
						yValue += Math.pow(10, puissance);
						yValue = roundValue(yValue, yValue);
						i++;
					}
					puissance++;
				}
				if (!lastDrawn && !Double.isNaN(lastDrawnValue)){
					// PEUT ON DESSINER LA VALEUR MAX EN Y?
					drawYValue(g, coord, lastDrawnValue, i, true);
				}
			}

		}

		g2.setFont(g2.getFont().deriveFont(12f));		
	}
	
	
	/**
	 * Round a double to the closest integer
	 *
	 * @param val A double
	 * @return the closest rounded integer value
	 */
	public static final double round(final double val) {
		// The ceiling is kept unless PointComparator ranks the distance to the floor first.
		double floor = Math.abs( val - Math.floor( val ) );
		double ceil = Math.abs( Math.ceil( val ) - val );
		
		if(PointComparator.compare(floor,ceil)<0) return Math.floor( val );
		return Math.ceil( val );
	}

	
	/**
	 * Base 10 logarithm of val
	 *
	 * @param val A double
	 * @return the base 10 logarithm of val
	 */
	public static final double log10(final double val) {
		// Natural-log ratio: zero gives negative infinity and negative values give NaN, which
		// callers test for with <= 0 guards.
		return Math.log( val ) / Math.log( 10 );
	}

	
	/**
	 * Return the corresponding unit (-1 or 1) of val, depending on it's sign
	 *
	 * @param val A double
	 * @return the corresponding unit (-1 or 1) of val, depending on it's sign
	 */
	public  static final double signum(final double val) {
		// Unlike Math.signum, zero counts as positive and gives 1, so computeTick never multiplies
		// a power of ten by 0.
		return val < 0 ? -1 : 1;
	}
	
	/**
	 * Compute the margins responding to the strings drawn on the sides (axis unit strings, or axis values
	 *
	 * @param fm the font metrics
	 * @return a tab : index 0 for the left side margin, index 1 for the bottom side margin
	 */
	protected abstract double[] computeGaps(FontMetrics fm);
	
	/**
	 * Compute the margins responding to the strings drawn on the sides (axis values) only
	 *
	 * @param fm the font metrics
	 * @return a tab : index 0 for the left side margin, index 1 for the bottom side margin
	 */
	protected abstract double[] computeOriginGaps(FontMetrics fm);
	
	/**
	 * Compute the required shifts for the graph frame model, depending on it's type
	 *
	 * @param fm the font metrics
	 * @return an array of shift values in pixel, index 0 is right and left shift, index 1 top and bottom shift
	 */
	protected abstract double[] computeShifts(FontMetrics fm);
	
	/**
	 * Draws the frame of the graph (axes).
	 *
	 * @param g the destination graphics
	 */
	protected abstract void drawFrame(Graphics g);
	
	/**
	 * Draw a x tick in the graph frame
	 *
	 * @param g the destination graphics
	 * @param coord the pixel coordinates where the tick is drawn
	 */
	protected abstract void drawXTick(Graphics g, double[] coord);
	
	/**
	 * Draw an y tick in the graph frame
	 *
	 * @param g the destination graphics
	 * @param coord the pixel coordinates where the tick is drawn
	 */
	protected abstract void drawYTick(Graphics g, double[] coord);
	
	/**
	 * Draw a x tick string in the graph frame
	 *
	 * @param g the destination graphics
	 * @param coord the pixel coordinates where the tick is drawn
	 * @param value the tick value to draw
	 * @param tickNb the tick position from the left side. Left side tick value nb=1
	 * @param forceDrawing flag to forece tick avsue drawing, even if tick out of graph limits
	 * @return true if the tick was drawn
	 */
	protected abstract boolean drawXValue(Graphics g, double[] coord, double value, int tickNb, boolean forceDrawing) ;
	
	/**
	 * Draw a y tick string in the graph frame
	 *
	 * @param g the destination graphics
	 * @param coord the pixel coordinates where the tick is drawn
	 * @param value the tick value to draw
	 * @param tickNb the tick position from the bottom side. Bottom side tick value nb=1
	 * @param forceDrawing flag to forece tick avsue drawing, even if tick out of graph limits
	 * @return true if the tick was drawn
	 */
	protected abstract boolean drawYValue(Graphics g, double[] coord, double value, int tickNb, boolean forceDrawing);
	
	/**
	 * Draw the x and y axis name strings
	 *
	 * @param g the destination graphics
	 */
	protected abstract void drawAxisTitle(Graphics g);
	
	/**
	 * Draw the graph title
	 *
	 * @param g the destination graphics
	 */
	public abstract void drawTitle(Graphics g);
	
	/**
	 * Draw the output serie ledgend
	 *
	 * @param g the destination graphics
	 * @param vSeries point series
	 */
	public abstract void drawLegend(Graphics g, Vector<Serie> vSeries);
	
	/**
	 * Draw the crosshair at the mouse position
	 *
	 * @param g the destination graphics
	 * @param c the color to use for the crosshair representation
	 */
	public abstract void drawMousePosition(Graphics g, Color c);
	
	/**
	 * Draw specific post-treatement, anything that want to be drawn after the graph and axes drawings.<br>
	 * Ex : Title, Legend..
	 *
	 * @param g the destination graphics
	 */
	public abstract void drawOthers(Graphics g) ;
	
}
