package ralrovik.sed.unit;

import java.util.Iterator;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.errors.unit.ConversionException;
import ralrovik.errors.unit.UnknownUnitException;
import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;

/**
 * Representation of the Y axis in the SED.
 * <p>
 * It points toward a {@link PhysicalQuantity} entry in the {@link AxisUnit} list.
 */
public class YAxis extends AxisUnit
{
    // Types
    /** Identifier for the intensity physical quantity in the AxisUnit. */
    public static final int INTENSITY = 0;
	/** Identifier for the Nu.I(Nu) physical quantity in the AxisUnit. */
    public static final int NU_Inu = 1;
	/** Identifier for the flux physical quantity in the AxisUnit. */
    public static final int FLUX = 2;
	/** Identifier for the RJ temperature physical quantity in the AxisUnit. */
    public static final int TEMPERATURE_RJ = 3;
	/** Identifier for the CMB temperature physical quantity in the AxisUnit. */
    public static final int TEMPERATURE_CMB = 4;

	// Constants
	/** Equivalence arcsec² / sr */
	protected static final double EQUIVALENCE_ARCSEC_SR = Math.pow(4.84813681109536e-6, 2);

	// Objects
	/** X Axis of the Y Axis */
	protected final XAxis xAxis;

	// Variables
	/** Static current instance */
    private static YAxis currentYAxis = null;

    /**
	 * Constructor 1/2.
	 */
	public YAxis(XAxis xAxis) throws SEDException
	{
		// Quantities must be added in the order INTENSITY, NU_Inu, FLUX, TEMPERATURE_RJ,
		// TEMPERATURE_CMB so their indexes match the constants.
		super("Ordinate");

		// Initialize the current X Axis
		this.xAxis = xAxis;

        // Intensity
        PhysicalQuantity iQuantity = new PhysicalQuantity("Intensity", "I", "I\u03bd", new UnitDef("Jy/sr"));
        // Factors are relative to Jy/sr: 1 W/m²/sr/Hz = 1e26 Jy/sr and 1 erg/cm²/s/sr/Hz = 1e23
        // Jy/sr.
        PhysicalQuantity.UnitEntry[] iUnits = {
            new PhysicalQuantity.UnitEntry(new UnitDef("MJy/sr"), 1e6),
            new PhysicalQuantity.UnitEntry(new UnitDef("W/m2/sr/Hz", "W/m²/sr/Hz"), 1e26),
            new PhysicalQuantity.UnitEntry(new UnitDef("erg/cm2/s/sr/Hz", "erg/cm²/s/sr/Hz"), 1e23)
                                              };
        iQuantity.add(iUnits);
        // Index 0 is the reference Jy/sr, so 1 selects MJy/sr.
        iQuantity.setCurrentUnit(1);    // MJy/sr
        add(iQuantity);

		// Nu.I(Nu)
        PhysicalQuantity nQuantity = new PhysicalQuantity("Nu.I(Nu)", "Freq.I", "\u03bd.I", new UnitDef("W/m2/sr", "W/m²/sr"));
        // 1 erg/cm²/s = 1e-7 W / 1e-4 m² = 1e-3 W/m².
        PhysicalQuantity.UnitEntry[] nUnits = {
            new PhysicalQuantity.UnitEntry(new UnitDef("erg/cm2/s/sr", "erg/cm²/s/sr"), 1e-3)
                                              };
        nQuantity.add(nUnits);
        add(nQuantity);

		// Flux
		PhysicalQuantity fQuantity = new PhysicalQuantity("Flux", "F", new UnitDef("Jy"));
        PhysicalQuantity.UnitEntry[] fUnits = {
            new PhysicalQuantity.UnitEntry(new UnitDef("W/m2/Hz", "W/m²/Hz"), 1e26),
            new PhysicalQuantity.UnitEntry(new UnitDef("erg/cm2/s/Hz", "erg/cm²/s/Hz"), 1e23)
                                              };
        fQuantity.add(fUnits);
        add(fQuantity);
		
		// Temperature
		add(new PhysicalQuantity("Temperature (RJ)", new UnitDef("mK [RJ]")));
		add(new PhysicalQuantity("Temperature (CMB)", new UnitDef("mK [CMB]")));
	}

	/**
	 * Constructor 2/2.
	 */
	public YAxis(XAxis xAxis, String unitName) throws SEDException
	{
		this(xAxis);

		// Search the unit among usual units
		if( !setUnit(unitName) )
		{
			setCustomUnit(new UnitDef(unitName));
		}
	}

	/**
	 * Get the current instance of a Y Axis.<br />
     * If there is not a current Y Axis, a new one is initialized.
	 */
	public static final synchronized YAxis getCurrentInstance()
	{
		if( currentYAxis == null )
		{
			try
			{
				// The Y singleton is bound to the shared X singleton, so both convert the same X
				// values.
				currentYAxis = new YAxis(XAxis.getCurrentInstance());
			}
			catch(SEDException se)
			{
                ErrorsLog.getCurrentInstance().addException(se);
			}
		}
		return currentYAxis;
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
			it.next().updateY();
		}
	}

	/* Value extractions */
    /**
	 * Extract the value y from the SED point.
	 */
	@Override
    protected double extractValueToConvert(SEDPoint point)
	{
		return point.getOriginalY();
	}

	/**
	 * Extract the unit y from the SED point.
	 */
	@Override
    protected String extractSourceUnit(SEDPoint point)
	{
		return point.getOriginalYUnit();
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
			return value;
		}

		// Trace
		if( SED.trace )
        {
            System.out.println("** Convert quantity: "+getQuantity(indFromQuantity).getUnicodeSymbol()+" -> "+getQuantity(indToQuantity).getUnicodeSymbol());
        }

		// Switch the source quantity to convert in an Intensity
		double intensity = Double.NaN;	// in Jy/sr
		// Intensity in Jy/sr is the hub. Any other source is first turned into intensity, then
		// sent back through the INTENSITY branch. That branch never recurses, so the recursion
		// stops after one level.
		switch( indFromQuantity )
		{
			case INTENSITY:		// Intensity => destination quantity
				switch( indToQuantity )
				{
					case NU_Inu:
						// Jy/sr × 1e-26 gives W/m²/sr/Hz, and × ν in Hz gives W/m²/sr. For
						// example, 1e6 Jy/sr at 1e12 Hz gives 1e-8 W/m²/sr.
						return value * 1e-26 * getXInFrequency(point);
					case FLUX:
						// The surface, taken as arcsec², times arcsec²→sr gives the solid angle in
						// sr, and Jy/sr × sr = Jy.
						return value * (point.getSurface() * EQUIVALENCE_ARCSEC_SR);
					case TEMPERATURE_RJ:
					{
						double cst = getCstRJ(getXInWavelength(point));
						// A constant that underflows to 0 would otherwise divide by zero.
						if( cst == 0 )
						{
							throw new ConversionException("RJ constant is null", "While converting "+value+getQuantity(indFromQuantity).getSymbol()+" into "+getQuantity(indToQuantity).getSymbol());
						}
						// This is the inverse of the RJ source case, which multiplies by the
						// constant and 1e6.
						return value * 1e-6 / cst;
					}
					case TEMPERATURE_CMB:
					{
						double cst = getCstCMB(getXInWavelength(point));
						if( cst == 0 )
						{
							throw new ConversionException("CMB constant is null", "While converting "+value+getQuantity(indFromQuantity).getSymbol()+" into "+getQuantity(indToQuantity).getSymbol());
						}
						return value * 1e-6 / cst;
					}
				}
				// Unsupported destination quantity
				break;
			case NU_Inu:			// W/m2/sr => Intensity
				intensity = getXInFrequency(point) * 1e-26;
				// A zero frequency gives NaN instead of an infinite intensity.
				intensity = (intensity == 0 ? Double.NaN : value / intensity);
				break;
			case FLUX:			// Jy => Intensity
				// A zero surface gives NaN instead of dividing by zero.
				intensity = (point.getSurface() == 0 ? Double.NaN : value / (point.getSurface() * EQUIVALENCE_ARCSEC_SR));
				break;
			case TEMPERATURE_RJ:	// mK => Intensity
				intensity = value * getCstRJ(getXInWavelength(point)) * 1e6;
				break;
			case TEMPERATURE_CMB:	// mK => Intensity
				intensity = value * getCstCMB(getXInWavelength(point)) * 1e6;
				break;
			default:
				throw new ConversionException("Source quantity incorrect: there is no "+indFromQuantity+"th physical quantity !", "Quantity conversion in the axis \""+getName()+"\"");
		}

		// Then convert the result in the given quantity
		switch( indToQuantity )
		{
			case INTENSITY:		// Intensity
				return intensity;
			case NU_Inu:			// Freq.I(Freq)
				return convertQuantity(intensity, INTENSITY, NU_Inu, point);
			case FLUX:			// Flux
				return convertQuantity(intensity, INTENSITY, FLUX, point);
			case TEMPERATURE_RJ:	// RJ temperature
				return convertQuantity(intensity, INTENSITY, TEMPERATURE_RJ, point);
			case TEMPERATURE_CMB:	// CMB temperature
				return convertQuantity(intensity, INTENSITY, TEMPERATURE_CMB, point);
		}

		// Reached only for a destination index with no case above.
		throw new ConversionException("Destination quantity incorrect: there is no "+indToQuantity+"th physical quantity !", "Quantity conversion in the axis \""+getName()+"\"");
	}

	/**
	 * Get the frequency in Hz from an input point, for the conversion needs.
	 */
	protected final double getXInFrequency(SEDPoint point) throws ConversionException, UnknownUnitException
	{
		// Tracing is switched off only while the X conversion runs, so its own trace lines stay
		// out of the Y trace.
		boolean oldTrace = SED.trace;
		SED.trace = false;
		// The point's original X value and unit are used, so the result does not depend on the X
		// axis' current display unit.
		try {
			return xAxis.convert(point.getOriginalX(), point.getOriginalXUnit(), "Hz");
		} finally {
			SED.trace = oldTrace;
		}
	}

	/**
	 * Get the wavelength in um from an input point, for the conversion needs.
	 */
	protected final double getXInWavelength(SEDPoint point) throws ConversionException, UnknownUnitException
	{
		boolean oldTrace = SED.trace;
		SED.trace = false;
		// The result is in µm because getCstRJ and getCstCMB expect λ in µm.
		try {
			return xAxis.convert(point.getOriginalX(), point.getOriginalXUnit(), "um");
		} finally {
			SED.trace = oldTrace;
		}
	}

	/**
	 * Compute the constant of the RJ equivalence for a given wavelength.
	 * @param lambda in um
	 * @return RJ constant
	 */
	protected final double getCstRJ(double lambda) throws ConversionException
	{
		// Constant kb
		double result = 2 * 1.38e-23 * 1e17 / Math.pow(lambda * 1e-6, 2);

		// Check the value
		if( Double.isNaN(result) || Double.isInfinite(result) )
		{
			// λ = 0 gives Infinity and a NaN λ gives NaN. Both are rejected here so no temperature
			// is computed from them.
			throw new ConversionException("Problem when computing the RJ constant in function of lambda ("+lambda+"um): the result is "+result+".", "Conversion from/to the temperature according to the Rayleigh-Jeans law");
		}
		// λ·1e-6 converts µm to m. For example, λ = 100 µm gives 2.76e-6 / (1e-4)² = 276.
		return result;
	}

	/**
	 * Compute the constant of the CMB temperature for a given wavelength.
	 * @param lambda in um
	 * @return CMB constant for temperature conversion
	 */
	protected final double getCstCMB(double lambda) throws ConversionException
	{
		// With x = 5280/λ, the factor is 1/((eˣ−1)(1−e⁻ˣ)). For λ = 1000 µm: 7.651e13/1e12 =
		// 76.51, divided by 195.37 × 0.99491 ≈ 194.4, giving ≈ 0.394. λ = 0 gives ∞·0 = NaN, which
		// is rejected below.
		double result = 7.651e13 / Math.pow(lambda, 4) * ( 1 / ((Math.exp(5280 / lambda) - 1) * (1 - Math.exp(-5280 / lambda))) );

		// Check the value
		if( Double.isNaN(result) || Double.isInfinite(result) )
		{
			throw new ConversionException("Problem when computing the CMB constant in function of lambda ("+lambda+"um): the result is "+result+".", "Conversion from/to the temperature according to the Cosmic Microwave Background radiation");
		}
		return result;
	}

	/* main function for tests */
	public static void main(String[] args) throws Exception
	{
		// Initializing the X Axis
		XAxis xAxis = new XAxis();

		// Initializing an Y Axis
		YAxis yAxis = new YAxis(xAxis);
		System.out.println("AXIS["+yAxis.getName()+"]: "+yAxis);

		// Displaying quantities information
		Iterator<PhysicalQuantity> itQuantities = yAxis.getQuantities();
		while( itQuantities.hasNext() )
		{
			itQuantities.next().display();
		}
	}
}
