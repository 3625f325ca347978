package ralrovik.graphe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.text.AttributedCharacterIterator;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;

/*
 * Reference frame
 */
public class FrameOfReference extends AGraphFrame {
	// number format
	public static final DecimalFormat classicFormat = new DecimalFormat("##0.##");
	public static final DecimalFormat scientificFormat = new DecimalFormat("0.##E0");
	
	/** Abscissa to the right of the origin */
	public static final double X_SHIFT = 22;
	
	/** Ordinate to the top of the origin */
	public static final double Y_SHIFT = 22;
	
	/** Arrow width */
	public static final int ARROW_WIDTH = 12;

	/** Arrow height */
	public static final int ARROW_HEIGHT = 8;

	/** Tick height */
	public static final int TICK_HEIGHT = 6;

	protected RepositionnableRectangle rectTitle;
	protected RepositionnableRectangle rectLegend;
	
	/** gap between legend borders and series legend */
	public static final int LEGEND_GAP = 6;

  protected int nbXTicksBeforeValue = 2;
  protected int nbYTicksBeforeValue = 2;

	// Constructor
	public FrameOfReference(XAxis abscissaUnit, YAxis ordinateUnit) {
		super(abscissaUnit, ordinateUnit);
		Map<AttributedCharacterIterator.Attribute, Object> attributesMap = new HashMap<AttributedCharacterIterator.Attribute, Object>();
		attributesMap.put(TextAttribute.FAMILY, "Serif");
		attributesMap.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		attributesMap.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		attributesMap.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		attributesMap.put(TextAttribute.SIZE, new java.lang.Float(16));
		titleFont = new Font(attributesMap);
		rectTitle = new RepositionnableRectangle(0, 0, 0, 0);
		rectLegend = new RepositionnableRectangle(0, 0, 0, 0);
	}

	// ------------------------------------------------------------------------------//
	// ---------------------------------NUMBER FORMAT--------------------------------//

	/*
	 * The String corresponding to an abscissa xValue.
	 * 
	 * @param xValue
	 *            A double value
	 */

	public static final String getXValueString(double xValue) {
		// Zero is handled separately because whichFormat sends 0 to the scientific branch, which
		// would print "0E0" instead of "0".
		return ((xValue == 0) ? "0" : (whichFormat(xValue).format(xValue)));
	}

	public static final String getYValueString(double yValue) {
		return ((yValue == 0) ? "0" : (whichFormat(yValue).format(yValue)));
	}

	// Returns scientific format or classic depending number's size
	public static final DecimalFormat whichFormat(double value) {
		DecimalFormat df = classicFormat;
		// Values below 0.01 in magnitude (value*100 truncates to 0) or of 1000 and above (integer
		// part divided by 1000 is nonzero) get scientific format. For example, 0.005 gives "5E-3",
		// 1234.5 gives "1.23E3" and 12.3 gives "12.3".
		if (((int) (value * 100) == 0) || ((int) value / 1000 != 0))
			df = scientificFormat;
		return df;
	}

	
	@Override
	public void setDragListener (DragFrameMouseListener listener) {
		super.setDragListener (listener);
		// drawTitle and drawLegend move these same rectangle objects, so they must not be replaced
		// after being registered.
		mouseListener.addDraggableShape(rectTitle);
		mouseListener.addDraggableShape(rectLegend);
	}
	
	// ------------------------------------------------------------------------------//
	// -------------------REPRESENTATION - METHODS ABSTRACTED IN AGRAPHFRAME --------//

	/**
	 * Determines the ordinary gaps (xGap, yGap) in the reference frame
	 * according to the font parameter. Gaps are expressed in pixels.
	 * 
	 */
	@Override
	protected double[] computeGaps (FontMetrics fm)
	{
		// Integer division is used here. For example, a font height of 15 gives a gap of 25 px in
		// each direction.
		return new double[] {
			5*fm.getHeight()/3, 
			5*fm.getHeight()/3
		};
	}
	
	/**
	 * Determines the origin ordinary gaps (xOriginGap, yOriginGap) in the reference frame
	 * according to the font parameter. Gaps are expressed in pixels.
	 * 
	 */
	@Override
	protected double[] computeOriginGaps (FontMetrics fm)
	{
		DecimalFormat[] dfs = {
				whichFormat (yExtremas[0]),
				whichFormat (yExtremas[1])
			};
			
		int x = 0;
		// If either y extreme uses the classic pattern, the origin gap is sized from the classic
		// pattern. The gap is the pattern's pixel width minus 2 px per character, plus 2.
		if (dfs[0].equals (classicFormat) || dfs[1].equals (classicFormat)) {
			x = 2 + fm.stringWidth (classicFormat.toLocalizedPattern()) 
						- 2 * classicFormat.toLocalizedPattern().length();
		} else {
			x = 2 + fm.stringWidth (scientificFormat.toLocalizedPattern()) 
			- 2 * scientificFormat.toLocalizedPattern().length();
		}
		
		return new double[] {
			x, 
			fm.getHeight()
		};
	}
	
	/**
	 * Determines the abscissa and ordinate shift (xShift, yShift) in the reference frame
	 * according to the font parameter. Gaps are expressed in pixels.
	 *
	 */
	@Override
	protected double[] computeShifts (FontMetrics fm)
	{
		// The x shift is half the width of the scientific pattern string, and the y shift is 4/3
		// of the font height (integer division).
		return new double[] {
			fm.stringWidth (scientificFormat.toLocalizedPattern()) / 2, 
			4*fm.getHeight()/3
		};
	}	

	/**
	 * Paints the axes with their arrows and computes how many ticks
	 * separate two displayed values on each axis.
	 */
	@Override
	protected void drawFrame(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		double[] origin = { 
			getXGap() + getXOriginGap(), 
			getHeight() - getYGap() - getYOriginGap() 
		};
		
		// X Axis
		g2.draw (new Line2D.Double(origin[0]-getXOriginGap(), origin[1], getWidth() - getXGap(), origin[1]));
		Polygon xArrow = new Polygon (
				// x values
				new int[] { 
					(int)(getWidth() - getXGap()),
					(int)(getWidth() - getXGap() + ARROW_WIDTH),
					(int)(getWidth() - getXGap()) 
				},
				// y values
				new int[] { 
					(int)(origin[1] + ARROW_HEIGHT/2),
					(int)(origin[1]),
					(int)(origin[1] - ARROW_HEIGHT/2) 
				},
				3
			);
		g2.fillPolygon(xArrow);
		
		// Y Axis
		g2.draw (new Line2D.Double(origin[0], origin[1] + getYOriginGap(), origin[0], getYGap()));
		Polygon yArrow = new Polygon (
				// x values
				new int[] { 
					(int)(origin[0] - ARROW_HEIGHT/2),
					(int)(origin[0]),
					(int)(origin[0] + ARROW_HEIGHT/2)  
				},
				// y values
				new int[] { 
					(int)(getYGap()),
					(int)(getYGap() - ARROW_WIDTH),
					(int)(getYGap())
				},
				3
			);
		g2.fillPolygon(yArrow);
		
		// nbXTicksBeforeValue and nbYTicksBeforeValue are only set here and are read by drawXValue
		// and drawYValue, so the frame must be drawn before the values. The log abscissa types
		// (X_LOG, XY_LOG) skip this and use 2.
		if (getScaleType () != X_LOG && getScaleType() != XY_LOG) {
      // Compute how many ticks are needed between two displayed values so that they don't overlap
      double temp = (getCoordinates(xExtremas[0] + getXTick(), 0)[0] - getCoordinates(xExtremas[0], 0)[0]);
      if (temp > 0) {
        temp = Math.ceil(g.getFontMetrics().stringWidth(whichFormat(xExtremas[1]).format(xExtremas[1]))/temp);
      }
      // A step of zero or negative length leaves 0, and drawXValue then draws an x value only when
      // forced.
      if (temp <= 0) nbXTicksBeforeValue = 0;
      else nbXTicksBeforeValue = ((int) temp);
    } else {
      nbXTicksBeforeValue = 2;
    }

    if (getScaleType () != Y_LOG && getScaleType() != XY_LOG) {
      double temp = (getCoordinates(0, yExtremas[0])[1] - getCoordinates(0, yExtremas[0] + getYTick())[1]);
      if (temp > 0) {
        temp = Math.ceil(g.getFontMetrics().getHeight()/temp);
      }
      if (temp <= 0) nbYTicksBeforeValue = 0;
      else nbYTicksBeforeValue = ((int) temp);
    } else {
      nbYTicksBeforeValue = 2;
    }
  }
	
	/**
	 * Draws a X tick at the given position.
	 * 
	 * @param g
	 * @param coord
	 * 			  position of the tick.
	 * 
	 */
	@Override
	protected void drawXTick (Graphics g, double[] coord)
	{
		((Graphics2D)g).draw (
			new Line2D.Double (coord[0], (coord[1] - TICK_HEIGHT/2), coord[0], (coord[1] + TICK_HEIGHT/2))
		);
	}
	
	
	/**
	 * Draws a X value at the given position.
	 * 
   * Returns if the given value was drawn or not.
   * 
	 * @param g
	 * @param coord
	 * 			 position of the value.
	 * @param xValue
	 * @param numVal
	 * 			 when this method is called in a for loop, numVal contains the iteration number (incremented
	 * 			 at the beginning of the loop, so it starts at 1.)
   * @param force
   *       if this is true, we force the drawing of the value
	 * 
	 */
	@Override
	protected boolean drawXValue (Graphics g, double[] coord, double xValue, int numVal, boolean force)
	{
	  boolean draw = true;
	  
		FontMetrics fm = g.getFontMetrics ();
		String value = getXValueString (xValue);

    if (getScaleType () != X_LOG && getScaleType() != XY_LOG) {
      draw = (force
          || nbXTicksBeforeValue == 1
          || ((nbXTicksBeforeValue != 0)
              && (((numVal - 1) % nbXTicksBeforeValue) == 0)));
    } else {
      // For X_LOG and XY_LOG, only the first value, a forced value, or a value equal to a power
      // of ten is labelled.
      draw = (force
          || numVal == 1
          || xValue == Math.pow(10, Math.round(log10(Math.abs(xValue)))));
    }
    
    if (draw) {
		  ((Graphics2D)g).drawString (value, (int)(coord[0] - fm.stringWidth(value)/2), (int)(coord[1] 
				+ fm.getHeight()));
		}
    
    return draw;
	}
	
	/**
	 * Draws a Y tick at the given position.
	 * 
	 * @param g
	 * @param coord
	 * 			  position of the tick.
	 * 
	 */
	@Override
	protected void drawYTick (Graphics g, double[] coord)
	{
		((Graphics2D)g).draw (
			new Line2D.Double ((coord[0] - TICK_HEIGHT/2), coord[1], (coord[0] + TICK_HEIGHT/2), coord[1])
		);
	}
	
	/**
	 * Draws a Y value at the given position.
	 * 
   * Returns if the given value was drawn or not.
   * 
	 * @param g
	 * @param coord
	 * 			 position of the value.
   * @param yValue
   * @param numVal
   *       when this method is called in a for loop, numVal contains the iteration number (incremented
   *       at the beginning of the loop, so it starts at 1.)
   * @param force
   *       if this is true, we force the drawing of the value
	 * 
	 */
	@Override
	protected boolean drawYValue (Graphics g, double[] coord, double yValue, int numVal, boolean force)
	{
	  boolean draw = true;
    FontMetrics fm = g.getFontMetrics ();

    if (getScaleType () != Y_LOG && getScaleType() != XY_LOG) {
      draw = (force
          || nbYTicksBeforeValue == 1
          || ((nbYTicksBeforeValue != 0)
              && (((numVal - 1) % nbYTicksBeforeValue) == 0)));
    } else {
      // This is the same rule as drawXValue, but it applies to Y_LOG and XY_LOG.
      draw = (force
          || numVal == 1
          || yValue == Math.pow(10, Math.round(log10(Math.abs(yValue)))));
    }
    
    if (draw) {
      String value = getYValueString (yValue);
      ((Graphics2D)g).drawString (value, (int)(coord[0] - fm.stringWidth(value) - 4), (int)(coord[1]
        + fm.getHeight()/2));
    }
    
    return draw;
	}
	
	// ------------------------------------------------------------------------------//
	// Specifique methods for FrameOfReference

	/**
	 * Draws the unit of the X and Y axis on the panel, depending of the X and Y Axis
	 * 
	 * @param g
	 *            the graphics component.
	 */
	@Override
	protected void drawAxisTitle(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		FontMetrics fm = g.getFontMetrics();
		Font oldFont = fm.getFont(); // Save the default's font

		// Set the default Font to Bold
		g2.setFont(new Font(oldFont.getFontName(), Font.BOLD, oldFont
				.getSize() + 2));

		// Draw X axis
		drawXAxis(g2, fm);

		// Draw Y axis
		AffineTransform oldAt = g2.getTransform(); // Store current trasnform
		AffineTransform at = new AffineTransform(oldAt);
		// Rotating by -π/2 around this pivot makes the y axis title read from bottom to top along
		// the left edge.
		at.rotate(- Math.PI / 2, 10 + fm.getHeight() / 2,
				(int) (getHeight() / 2.0 - getYGap()));
		g2.setTransform(at); // Rotates the graphics for writing the Y axis'
		// title
		drawYAxis(g2, fm);
		// The transform and font are restored so later painting is neither rotated nor bold.
		g2.setTransform(oldAt); // Back to normal
		g2.setFont(oldFont); // Back to normal
	}

	/**
	 * Draws the unit of X axis
	 * 
	 * <br/><br/>
	 * like µm-1
	 * 
	 * @param g2
	 *            the Graphics2D object.
	 * @param fm
	 *            the font metrics
	 */
	protected void drawXAxis(Graphics2D g2, FontMetrics fm) {
		String unitStr = xUnit.getQuantity().getUnicodeSymbol() + " [" + xUnit.getUnit().unicodeSymbol + "]";

		g2.drawString(unitStr, (int) (getWidth() - fm.stringWidth(unitStr))
				/ 2, (int) (getHeight() - 10));
	}

	/**
	 * Draws the unit of Y axis
	 * 
	 * @param g2
	 *            the Graphics2D object.
	 * @param fm
	 *            the fontMetrics
	 */
	protected void drawYAxis(Graphics2D g2, FontMetrics fm) {
		String unitStr = yUnit.getQuantity().getUnicodeSymbol() + " [" + yUnit.getUnit().unicodeSymbol + "]";
		int x = (20 + fm.getHeight() - fm.stringWidth(unitStr)) / 2;
		int y = (int) (getHeight() / 2.0 - getYGap());
		boolean intensity = false;
		
		// Change the unit to special character (like greek letters) if needed
		if (yUnit.isQuantity(YAxis.NU_Inu) || (intensity = yUnit.isQuantity(YAxis.INTENSITY))) {
			if (yUnit.isQuantity(YAxis.NU_Inu)) unitStr = "νIν [" + yUnit.getUnit().unicodeSymbol + "]";
			else unitStr = "Intensity (Iν) [" + yUnit.getUnit().unicodeSymbol + "]";
			
			// Recompute the x position for the full text
			x = (20 + fm.getHeight() - fm.stringWidth(unitStr)) / 2;
			
			// Write all the text except the subscript ν
			unitStr = (intensity ? "Intensity (I" : "νI");
			Font oldFont = g2.getFont(); // Store old font
			g2.drawString(unitStr, x, y);
			x += fm.stringWidth(unitStr); // Increment the x position of the
			// size of the text write

			
			// change font to write subscipt
			HashMap<AttributedCharacterIterator.Attribute, Integer> subAttribute = new HashMap<AttributedCharacterIterator.Attribute, Integer>();
			// The subscript ν is drawn with a derived font that has the SUPERSCRIPT_SUB attribute,
			// and only that attribute is changed.
			subAttribute.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
			g2.setFont(g2.getFont().deriveFont(subAttribute));
			g2.drawString("ν", x, y);

			// Restore the default's font and change the x position one more
			// time
			x += g2.getFontMetrics().stringWidth("ν");
			g2.setFont(oldFont);
			
			unitStr = (intensity ? ") " : " ") + "[" + yUnit.getUnit().unicodeSymbol + "]";
			g2.drawString(unitStr, x, y);
		} 
		// Normal case
		else {
			g2.drawString(unitStr, x, y);
		}
	}
	
	/**
	 * Draws the title at the top of the panel
	 * 
	 * @param g
	 *            the graphics component.
	 */
	@Override
	public void drawTitle (Graphics g)
	{
		if (!titleVisible) return;
		if (title != null) {
			if (title.length () > 0) {
				Graphics2D g2 = (Graphics2D) g;
				Font f = g2.getFont();
				g2.setFont(titleFont);

				FontMetrics tempFontMetrics = g2.getFontMetrics();
				
				// A size of 0x0 means the title was never placed, so it gets a centered starting
				// position. After that it is only scaled with the panel, which keeps any drag
				// offset.
				if (rectTitle.getHeight () == 0 && rectTitle.getWidth() == 0)
					rectTitle.setLocation(
							(int) (getWidth() - tempFontMetrics.stringWidth(title)) / 2,
							(tempFontMetrics.getHeight() / 3),
							getWidth(),
							getHeight ());
				else
					rectTitle.updatePosition(getWidth(), getHeight());
				rectTitle.setSize(
						tempFontMetrics.stringWidth(title),
						tempFontMetrics.getHeight ());
				
				// drawString takes a baseline, so y plus the height puts the text inside the
				// rectangle.
				g2.drawString(title, (int) rectTitle.getX(), (int) (rectTitle.getY () + rectTitle.getHeight ()));
				g2.setFont(f);
			} else {
				// A zero size removes the area that can be dragged when there is no title to show.
				rectTitle.setSize(0, 0);
			}
		} else {
			rectTitle.setSize(0, 0);
		}
	}
	
	/**
	 * Draws a legend, allowing the user to visualize SED properties.
	 * 
	 * @param g
	 * 
	 */
	@Override
	public void drawLegend (Graphics g, Vector<Serie> series)
	{
		if (!legendVisible) return;
		Graphics2D g2 = (Graphics2D)g;
		FontMetrics fm = g.getFontMetrics ();
		int nbSeries = series.size();
		
		// max size of the legend's rectangle
		int tailleMax = 0;
		
		// Compute legend's position
		if (rectLegend.getHeight () == 0 && rectLegend.getWidth() == 0)
			rectLegend.setLocation((int) getWidth() * 2 / 3, (int) getYGap (), getWidth(), getHeight());
		else
			rectLegend.updatePosition(getWidth(), getHeight());
		
		// beginning of first line
		int posX = (int)rectLegend.getX () + LEGEND_GAP;
		int posY = (int)rectLegend.getY () + LEGEND_GAP + fm.getHeight();
		
		// Each row shows two sample points of the series, three point sides apart, followed by its
		// SED name.
		for (Serie s : series) {
			Point p1 = Point.createPredefinedPoint (
					posX,
					posY - fm.getHeight ()/2,
					s,
					s.getPointStyle ());
			Point p2 = Point.createPredefinedPoint (
					(posX + p1.getSide ()*3),
					posY - fm.getHeight ()/2,
					s,
					s.getPointStyle ());
			
			g.setColor (s.getColor ());
			p1.draw (g);
			p2.draw (g);

			if (s.arePointsConnected ())
				g2.draw (new Line2D.Double (p1.getX (), p1.getY (), p2.getX (), p2.getY ()));
					
			String label;
			g2.drawString (label = s.getSED ().getName (), (int)(p2.getX () + p2.getSide () + 6), posY);
			
			// Row width is four point sides plus the label plus three 6 px gaps. The legend takes
			// the widest row.
			int tailleTemp = (int) (p2.getSide ()*4 + fm.stringWidth (label) + 6 * 3);
			if (tailleTemp > tailleMax) tailleMax = tailleTemp;
			
			// Adapts one height & gap for the coming line
			posY += fm.getHeight () + LEGEND_GAP;
		}
		
		// resizes the legend according to the previously computed width and account for each series
		rectLegend.setSize (tailleMax, nbSeries * fm.getHeight () + LEGEND_GAP * (nbSeries + 1));
		
		g.setColor (color);
		Stroke st = g2.getStroke ();
		// This draws a dashed border with dashes and gaps of 2 px each.
		g2.setStroke (new BasicStroke (1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {2}, 0));
		g2.draw (rectLegend);
		g2.setStroke (st);
	}
	
	@Override
	public void drawMousePosition (Graphics g, Color backgroundColor) {
		if (!mousePositionVisible) return;
		Graphics2D g2 = (Graphics2D) g;
		Stroke st = g2.getStroke ();
		Color oldColor = g2.getColor();
		
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_ROUND));
		// Only the red channel is inverted. A white background gives a black cursor and a black
		// background gives a red one.
		g2.setColor(new Color(255 - backgroundColor.getRed(), 0, 0));
		g2.draw(new Line2D.Double(mousePosition[0], 0, mousePosition[0],
				getHeight()));
		g2.draw(new Line2D.Double(0, mousePosition[1], getWidth(), mousePosition[1]));
		
		g2.setStroke(st);
		g2.setColor(oldColor);
	}
	
	@Override
	public void drawOthers (Graphics g)
	{
		// Nothing else to do here
	}
	
	protected class RepositionnableRectangle extends Rectangle {
		private static final long serialVersionUID = 1L;
		
		/**
		 * This is the panel size at the last placement, used as the divisor in updatePosition. It
		 * starts at 1 so that dividing is defined before any placement.
		 */
		protected double panelWidth = 1;
		protected double panelHeight = 1;
		
		public RepositionnableRectangle(int posX, int posY, int rectWidth, int rectHeight) {
			super(posX, posY, rectWidth, rectHeight);
		}
		
		public void setLocation(int posX, int posY, double panWidth, double panHeight) {
			if (panWidth > 0) panelWidth = panWidth;
			if (panHeight > 0) panelHeight = panHeight;
			super.setLocation(posX, posY);
		}
		
		public void updatePosition(double panWidth, double panHeight) {
			// Non-positive sizes are ignored, so panelWidth and panelHeight never become zero and
			// the division above cannot divide by zero.
			if (panWidth > 0 && panHeight > 0) {
				// Keeps the rectangle at the same fraction of the panel. For example, x=200 in a
				// 400 px panel becomes 300 after a resize to 600 px.
				super.setLocation((int)(panWidth * (getX() / panelWidth)),
						(int) (panHeight * (getY() / panelHeight)));
				
				panelWidth = panWidth;
				panelHeight = panHeight;
			}
		}		
	}
}
