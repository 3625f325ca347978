package ralrovik.sed.unit;

import cds.astro.Converter;

import java.util.Iterator;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.errors.unit.ConversionException;
import ralrovik.errors.unit.UnknownUnitException;
import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.ToolBox;

/**
 * Representation of the X axis in the SED.
 * <p>
 * It points toward a {@link PhysicalQuantity} entry in the {@link AxisUnit} list.
 */
public class XAxis extends AxisUnit
{
    // Types
    /** Identifier for the wavelength physical quantity in the AxisUnit. */
    public static final int WAVELENGTH = 0;
	/** Identifier for the frequency physical quantity in the AxisUnit. */
    public static final int FREQUENCY = 1;

	// Constants
	/** Speed of light */
	public static final double SPEED_OF_LIGHT = 2.99792458e14;	// 299792.458 km/s (speed of light)

    // Variables
    /** Static current instance */
    private static XAxis currentXAxis;

    /**
	 * Constructor 1/2.
	 */
	public XAxis() throws SEDException
	{
		// The order of add() calls fixes the quantity indexes: Wavelength must be added first and
		// Frequency second to match WAVELENGTH (0) and FREQUENCY (1), which convertQuantity relies
		// on.
		super("Abscissa");

        // Wavelength
        PhysicalQuantity wQuantity = new PhysicalQuantity("Wavelength", "", "\u03bb", new UnitDef("um", "\u00b5m"));
        // Factors are relative to the reference unit µm, so 1 Å counts as 0.0001 µm.
        PhysicalQuantity.UnitEntry[] wUnits = {
            new PhysicalQuantity.UnitEntry(new UnitDef("Angstrom", "\u212b"), 0.0001)
                                              };
        wQuantity.add(wUnits);
        add(wQuantity);

		// Frequency
        PhysicalQuantity fQuantity = new PhysicalQuantity("Frequency", "", "\u03bd", new UnitDef("Hz"));
        PhysicalQuantity.UnitEntry[] fUnits = {
            new PhysicalQuantity.UnitEntry(new UnitDef("MHz"), 1e6),
            new PhysicalQuantity.UnitEntry(new UnitDef("GHz"), 1e9),
            new PhysicalQuantity.UnitEntry(new UnitDef("THz"), 1e12)
                                              };
        fQuantity.add(fUnits);
        // Index 0 is the reference unit Hz, followed by the entries in array order, so 2 selects
        // GHz. Reordering fUnits changes which unit this picks.
        fQuantity.setCurrentUnit(2);    // GHz
        add(fQuantity);
	}

    /**
	 * Constructor 2/2.
	 */
	public XAxis(String unitName) throws SEDException
	{
		this();

		// Search the unit among usual units
		if( !setUnit(unitName) )
		{
			// A name that matches no known unit becomes a custom unit. Later conversions then go
			// through the ToolBox converter instead of the quantity tables.
			setCustomUnit(new UnitDef(unitName));
		}
	}

    /**
	 * Get the current instance of a X Axis.<br />
     * If there is not a current X Axis, a new one is initialized.
	 */
	public static final synchronized XAxis getCurrentInstance()
	{
		// This instance is created lazily. If construction fails, the error is logged, null is
		// returned, and the next call tries again.
		if( currentXAxis == null )
		{
			try
			{
				currentXAxis = new XAxis();
			}
			catch(SEDException ex)
			{
                ErrorsLog.getCurrentInstance().addException(ex);
			}
		}
		return currentXAxis;
	}

    /**
	 * Transmit the value modification to every reference SED points.
	 */
	@Override
    protected void notifySEDs()
	{
        Iterator<SED> it = seds.iterator();
		while( it.hasNext() )
		{
			it.next().updateX();
		}
	}

	/* Value extractions */
    /**
	 * Extract the value x from the SED point.
	 */
	@Override
    protected double extractValueToConvert(SEDPoint point)
	{
		return point.getOriginalX();
	}

	/**
	 * Extract the unit x from the SED point.
	 */
	@Override
    protected String extractSourceUnit(SEDPoint point)
	{
		return point.getOriginalXUnit();
	}

    /* Quantity's conversion */
	/**
	 * Convert a value from a source quantity to the destination one.<br />
	 * The point is useful in case of propose of conversion to other axis.
	 */
	@Override
    protected double convertQuantity(double value, int indFromQuantity, int indToQuantity, SEDPoint point) throws ConversionException, UnknownUnitException
	{
		// Same entry
		if( indFromQuantity == indToQuantity )
		{
			// Both indexes already hold reference units (µm or Hz), so an identical quantity needs
			// no change.
			return value;
		}

		// Check the supported entries of the X axis
		if( (indFromQuantity < WAVELENGTH) || (indFromQuantity > FREQUENCY) )
        {
            throw new ConversionException("Source quantity incorrect: there is no "+indFromQuantity+"th physical quantity !", "Quantity conversion in the axis \""+getName()+"\"");
        }
		if( (indToQuantity < WAVELENGTH) || (indToQuantity > FREQUENCY) )
        {
            throw new ConversionException("Destination quantity incorrect: there is no "+indToQuantity+"th physical quantity !", "Quantity conversion in the axis \""+getName()+"\"");
        }

		// Beyond this point exactly one side is µm and the other Hz. λ = c/ν and ν = c/λ share one
		// formula, with c in µm/s: 12 µm gives 2.99792458e14 / 12 = 2.4982704833e13 Hz. A value of
		// 0 yields Infinity, which convert() rejects.
		if( SED.trace )
        {
            System.out.println("** Convert quantity: "+getQuantity(indFromQuantity).getUnicodeSymbol()+" -> "+getQuantity(indToQuantity).getUnicodeSymbol());
        }

		// Formula: lambda = c / frequency
		return SPEED_OF_LIGHT / value;
	}

	/* Units's conversion */
	/**
	 * Convert a value from a source unit, to the current destination unit.
	 */
	public double convert(double value, String fromUnit) throws ConversionException, UnknownUnitException
	{
		// Unknown source unit => custom unit
        boolean knownSrcUnit = true;
        // This placeholder is only read when searchUnit succeeded. The short-circuit below keeps
        // the empty array from being indexed.
        int[] indexes = new int[0];
        try
        {
            indexes = searchUnit(fromUnit);
        }
        catch(UnknownUnitException uue)
        {
            knownSrcUnit = false;
        }

        // Cas where the source and the destination units are known.
        double result = value;
		if( knownSrcUnit && !isCustomQuantity(indexes[0]) && !isCustomUnit() )
		{
			// Three steps are needed: source unit to its quantity's reference unit, then µm↔Hz
			// between references, then reference to the current unit. Skipping the first or last
			// step would feed non-reference values into c/value.
			result = getQuantity(indexes[0]).convertToRef(result, indexes[1]);
			// No point is needed here, because the X conversion never reads it.
			result = convertQuantity(result, indexes[0], currentQuantity, null);
			result = getQuantity().convertFromRef(result, getQuantity().currentUnit);
        }

        // Cases where a unit is assimilated to a physical quantity.
        else
        {
            // Use of a unit converter
            Converter converter = ToolBox.getAppropriateConverter(fromUnit, getUnit().symbol);
            // A null converter means the two units cannot be related, so the conversion fails
            // instead of returning the unchanged value.
            if( converter == null )
            {
                throw new ConversionException("Destination quantity incorrect: the unit \""+getUnit().symbol+"\" is not compatible with \""+fromUnit+"\" !", "Quantity conversion in the axis \""+getName()+"\"");
            }
            result = converter.convert(result);
        }
		
		// Format the result
		if( Double.isNaN(result) || Double.isInfinite(result) )
		{
			// NaN or infinity, for example from a zero source value crossing µm↔Hz, is reported as
			// an error and never returned.
			throw new ConversionException(value, fromUnit, getUnit().symbol, "converted value is "+result);
		}
		return result;
	}

	/**
	 * Convert a value from a source unit, to the destination unit.
	 */
	public double convert(double value, String fromUnit, String toUnit) throws ConversionException, UnknownUnitException
	{
		// Unknown source unit => custom unit
        boolean knownSrcUnit = true;
        int[] srcIndexes = new int[0];
        try
        {
            srcIndexes = searchUnit(fromUnit);
        }
        catch(UnknownUnitException uue)
        {
            // An unknown source unit is tolerated and handled by the converter path. An unknown
            // destination is not: searchUnit throws straight out of this method.
            knownSrcUnit = false;
        }

        // Unknown destination unit => impossible
        int[] destIndexes = searchUnit(toUnit);       // Throw an exception

        // Cas where the source and the destination units are known.
        double result = value;
		// Unlike convert(value, fromUnit), a custom destination is detected from the destination's
		// own quantity, not from the axis' current unit.
		if( knownSrcUnit && !isCustomQuantity(srcIndexes[0]) && !isCustomQuantity(destIndexes[0]) )
		{
			result = getQuantity(srcIndexes[0]).convertToRef(result, srcIndexes[1]);
			result = convertQuantity(result, srcIndexes[0], destIndexes[0], null);
			result = getQuantity(destIndexes[0]).convertFromRef(result, destIndexes[1]);
        }

        // Cases where a unit is assimilated to a physical quantity.
        else
        {
            // Use of a unit converter
            Converter converter = ToolBox.getAppropriateConverter(fromUnit, toUnit);
            if( converter == null )
            {
                throw new ConversionException("Destination quantity incorrect: the unit \""+toUnit+"\" is not compatible with \""+fromUnit+"\" !", "Quantity conversion in the axis \""+getName()+"\"");
            }
            result = converter.convert(result);
        }
		
		// Format the result
		if( Double.isNaN(result) || Double.isInfinite(result) )
		{
			throw new ConversionException(value, fromUnit, toUnit, "converted value is "+result);
		}
		return result;
	}
	
	/* main function for tests */
	public static void main(String[] args) throws Exception
	{
		// Initializing an X Axis
		AxisUnit axis = new XAxis();
		System.out.println("AXIS["+axis.getName()+"]: "+axis);
		
		// Displaying quantities information
		Iterator<PhysicalQuantity> itQuantities = axis.getQuantities();
		while( itQuantities.hasNext() )
		{
			itQuantities.next().display();
		}
		
		// Adding a custom unit
		axis.setCustomUnit(new UnitDef("pc"));
		
		// Quantities conversion
		System.out.println("12.0um => frequency = "+axis.convertQuantity(12.0, WAVELENGTH, FREQUENCY, null));
		// This feeds the previous result back; since the formula is its own inverse, it should
		// print 12.0 again.
		System.out.println("2.4982704833333332E13 frequency => um = "+axis.convertQuantity(2.4982704833333332E13, FREQUENCY, WAVELENGTH, null));
		
		// Quantity changing
		System.out.println("CHANGED ? "+axis.setQuantity(WAVELENGTH)+" => UNIT = "+axis.getUnit());

		// Units conversion
		System.out.println("3.89E-22 => um = "+axis.convert(new SEDPoint(3.89e-22, "pc", 5.23, "Jy/sr")));
	}

}
