package ralrovik.sed.unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import ralrovik.errors.SEDException;
import ralrovik.errors.unit.UnknownUnitException;
import ralrovik.sed.SED;

/**
 * PhysicalQuantity represents a scientific quantity. The class can list several unit/units for this quantity ({@link UnitDef},
 * which define a scale) and keep information about this quantity (name, symbol, reference unit, ...). Moreover, the class can
 * automatically convert the units between them as it keeps information about the conversions (see {@link #getReferenceUnit()},
 * {@link #setCurrentUnit(int)} (or {@link #setCurrentUnit(String)}) and {@link #getConvFactor(int)}).
 *
 * <p><b><u>Some examples of physical quantities</u> :</b></p>
 * <ul>
 *    <li>Time</li>
 *    <li>Length</li>
 *    <li>Frequency</li>
 *    <li>...</li>
 * </ul>
 *
 * <p><b><u>Some examples of units</u> :</b></p>
 * <ul>
 *    <li>seconds</li>
 *    <li>minutes</li>
 *    <li>meters</li>
 *    <li>hertz</li>
 *    <li>millihertz</li>
 *    <li>...</li>
 * </ul>
 *
 * <p><b><u>Some examples of conversions :</u></b></p>
 * <ul>
 *    <li>1m = 1000mm</li>
 *    <li>1m = 10^(-9)Gm</li>
 *    <li>1000m = 1km</li>
 *    <li>1um = 10^(-3)mm</li>
 *    <li>1mm = 10^(-3)m</li>
 * </ul>
 *
 * @see UnitDef
 * @see AxisUnit
 */

public class PhysicalQuantity implements Iterable<UnitDef> {

	/**************************************************************************************
	 *                                     ATTRIBUTES                                     *
	 **************************************************************************************/

	/** Name of this physical quantity (as "Time" or "Frequency"). */
	private final String name;

	/**
	 * Symbol of this physical quantity (as "ctu" or "γ").<br>
	 * Examples: "t" and "λ".
	 */
	private String symbol;

	/**
	 * Symbol of this physical quantity in Unicode (as "γ").<br>
	 * Examples: "t" and "λ".
	 */
	private String unicodeSymbol;

	/**
	 * Symbol of this physical quantity in HTML (as "&amp;Gamma;").<br>
	 * Examples: "&amp;gamma;" and "&amp;lambda;".
	 */
	private String htmlSymbol;

	/** List of units usable for this physical quantity with the associated conversion factors. */
	protected final ArrayList<UnitEntry> units;

	/** Conversion matrix. Each element contains the conversion factor from a unit A to a unit B. */
	protected double[][] conversionMatrix;

	/****************************************************************
	 *                        PUBLIC CLASSES                        *
	 ****************************************************************/

	public static final class UnitIterator implements Iterator<UnitDef> {

		/**
		 * Thin view over the quantity's own units list that hands out only the UnitDef of each
		 * entry. It is also what for-each loops over this quantity use, through iterator().
		 */
		private final Iterator<UnitEntry> itUnitEntry;

		public UnitIterator(PhysicalQuantity quantity){
			this.itUnitEntry = quantity.units.iterator();
		}

		@Override
		public boolean hasNext(){
			return itUnitEntry.hasNext();
		}

		@Override
		public UnitDef next(){
			return itUnitEntry.next().unit;
		}

		@Override
		public void remove(){
			// Removes the entry from the quantity's own units list, not from a copy.
			// conversionMatrix keeps its old size until updateMatrix() runs.
			itUnitEntry.remove();
		}

	}

	/**
	 * Lists of all usable units for a given physical quantity.
	 * An instance of this class define a conversion ratio (factor) from this unit to a reference unit.
	 *
	 * @see UnitEntry
	 */
	public static final class UnitEntry {
		/** The new usable unit. */
		protected UnitDef unit;
		/** The conversion factor for this new unit. */
		protected double convFactor;
		/**
		 * Constructor.
		 *
		 * @param unit        The new usable unit.
		 * @param convFactor The conversion factor for this new unit (conversion to the reference unit of this quantity).
		 *
		 * @throws SEDException    if the given unit is null or if the given conversion factor is equals to 0, NaN or infinite.
		 */
		public UnitEntry(UnitDef unit, double convFactor) throws SEDException{
			// A factor of 0 would map every value to 0 and leave 1/factor undefined in
			// updateMatrix. NaN or an infinity would spread into every cell derived from row 0 of
			// the matrix. A null unit is refused because equals, unitSymbol and toString
			// dereference it.
			if (unit == null || convFactor == 0 || Double.isInfinite(convFactor) || Double.isNaN(convFactor))
				throw new SEDException("Undefined unit", "Creating a unit entry", "Impossible to create a unit entry without a valid unit (!= null) and a valid conversion factor (!= 0, NaN and +/-Infinity) !");
			this.unit = unit;
			this.convFactor = convFactor;
		}

		/** Returns the unit of this entry. */
		public final UnitDef unit(){
			return unit;
		}

		/** Returns the unit macro of this entry. */
		public final String unitSymbol(){
			return unit.symbol;
		}

		/** Returns the conversion factor of this entry. */
		public final double convFactor(){
			return convFactor;
		}

		/**
		 * Set the conversion factor of this entry.
		 *
		 * @param newFactor 	The new conversion factor for this entry (conversion to the reference unit of this quantity)
		 *
		 * @return				<i>true</i> if the given new conversion factor is defined (!=NaN and !=infinity) and !=0, <i>false</i> otherwise.
		 */
		public final boolean convFactor(double newFactor){
			// Same validity rule as the constructor. On refusal the previous factor is kept. The
			// conversion matrix is not rebuilt here.
			if (newFactor == 0 || Double.isInfinite(newFactor) || Double.isNaN(newFactor))
				return false;
			convFactor = newFactor;
			return true;
		}

		@Override
		public boolean equals(Object obj){
			// Equality is by unit only, and UnitDef compares symbols. So two entries for the same
			// symbol with different factors are equal.
			if (obj instanceof UnitEntry && ((UnitEntry)obj).unit.equals(unit))
				return true;
			else
				return false;
		}

		@Override
		public String toString(){
			return new StringBuilder().append("{ ").append(unit.toString()).append(" -> ").append(convFactor).append(" }").toString();
		}
	}

	/****************************************************************
	 *               STORED INFORMATION (ATTRIBUTES)                *
	 ****************************************************************/

	/** Integer identifying the current unit in use. */
	protected int currentUnit = 0;

	/** Value returned by some functions if an error occur. */
	public static final int NONE = -1;

	/**
	 * List of views really using this unit as unit of one axis.<br>
	 * It must be only AxisUnit object or sub-classes of AxisUnit.
	 *
	 * @see AxisUnit
	 */
	protected final Vector<AxisUnit> vAxis;

	/****************************************************************
	 *                        CONSTRUCTORS                          *
	 ****************************************************************/

	/**
	 * Construct a new quantity with the given name and using the given reference unit. <br>
	 * The new quantity is set to use by default this reference unit.
	 *
	 * @param quantityName    The name of this quantity.
	 * @param refUnit         The reference unit of this quantity.
	 * @throws SEDException if the given reference unit is null.
	 */
	public PhysicalQuantity(String quantityName, UnitDef refUnit) throws SEDException {
		// The quantity symbol defaults to the empty string, and the Unicode symbol gets the same
		// value through the next constructor.
		this(quantityName, "", refUnit);
	}

	/**
	 * Construct a new quantity with the given name and using the given reference unit. <br>
	 * The new quantity is set to use by default this reference unit.
	 *
	 * @param quantityName    	The name of this quantity.
	 * @param quantitySymbol 	The symbol of this quantity (as Λ for the statistical lambda).
	 * @param refUnit 			The reference unit of this quantity.
	 *
	 * @throws SEDException if the given reference unit is null.
	 */
	public PhysicalQuantity(String quantityName, String quantitySymbol, UnitDef refUnit) throws SEDException {
		// The Unicode symbol defaults to the plain symbol. The HTML symbol stays null until
		// setHtmlSymbol is called.
		this(quantityName, quantitySymbol, quantitySymbol, refUnit);
	}

	/**
	 * Construct a new quantity with the given name and using the given reference unit. <br>
	 * The new quantity is set to use by default this reference unit.
	 *
	 * @param quantityName    	The name of this quantity.
	 * @param quantitySymbol 	The symbol of this quantity (as Λ for the statistical lambda).
	 * @param unicodeSymbol 	The Unicode symbol of this quantity.
	 * @param refUnit 			The reference unit of this quantity.
	 *
	 * @throws SEDException if the given reference unit is null.
	 */
	public PhysicalQuantity(String quantityName, String quantitySymbol, String unicodeSymbol, UnitDef refUnit) throws SEDException {
		name = quantityName;
		this.symbol = quantitySymbol;
		this.unicodeSymbol = unicodeSymbol;

		units = new ArrayList<UnitEntry>();
		// The reference unit is index 0 with factor 1, and every other factor is expressed
		// relative to it. The UnitEntry constructor throws SEDException here when refUnit is null.
		units.add(new UnitEntry(refUnit, 1));

		// A 1x1 identity, so conversions work before any other unit is added and the matrix size
		// matches units.size().
		conversionMatrix = new double[1][1];
		conversionMatrix[0][0] = 1;

		// Initial capacity 2, growing by 2 at each expansion.
		vAxis = new Vector<AxisUnit>(2,2);
	}

	/****************************************************************
	 *                   INFORMATION ACCESS ONLY                    *
	 ****************************************************************/

	/**
	 * Update the conversion matrix (to take into account any addition or remove of units in the list).
	 * <p>
	 * Defining the size M of the matrix (Mx M):
	 * <ul>
	 *     <li>a(0,j) = convFactor <i>j</i> (see {@link #getConvFactor(int)}) for j=0 to M-1</li>
	 *     <li>for i=1 to M-1 / j=0 to i-1 : a(i,j) = 1 / a(j,i), or NaN if a(j,i) = 0</li>
	 *     <li>a(i,i) = 1 for i = 1 to M-1</li>
	 *     <li>for i=1 to M-1 / j=i+1 to M-1 : a(i,j) = a(0,j) / a(0,i)</li>
	 * </ul>
	 * </p>
	 *
	 * @see #add(UnitDef, double)
	 * @see #add(UnitDef[], double[])
	 */
	protected void updateMatrix() {
		// Create the matrix:
		final int nbUnits = units.size();
		// Rebuilt from scratch, so its size matches units.size() afterwards. Cell [i][j] converts
		// a value in unit j to unit i: x_i = x_j * a(i,j). Row 0 holds the raw factors because
		// x_ref = x * factor. Example with um as reference, km factor 1e9 and m factor 1e6:
		// a(0,km) = 1e9, a(m,km) = 1e9 / 1e6 = 1000 (1 km = 1000 m), and a(km,m) = 1 / 1000.
		conversionMatrix = new double[nbUnits][nbUnits];

		// Set the conversion factor for the reference unit:
		for(int j = 0; j < nbUnits; j++)
			conversionMatrix[0][j] = getConvFactor(j);

		// Set the other rows of the matrix:
		for(int i = 1; i < nbUnits; i++) {
			// Left part of the matrix:
			for(int j = 0; j < i; j++)
				conversionMatrix[i][j] = conversionMatrix[j][i] == 0 ? Double.NaN : 1.0 / conversionMatrix[j][i];
			// Rows must be filled in increasing order. The left part of row i reads a(j,i) for j <
			// i, which row 0 or an earlier row has already written. The zero test turns an
			// underflowed quotient into NaN instead of an infinite factor. The diagonal is 1, and
			// a(0,0) is also 1 because the reference factor is 1.
			conversionMatrix[i][i] = 1.0;
			// Right part of the matrix:
			for(int j = i + 1; j < nbUnits; j++)
				conversionMatrix[i][j] = conversionMatrix[0][j] / conversionMatrix[0][i];
		}
	}

	/** Returns the name of this quantity. */
	public final String getName() { return name; }

	/** Returns the index of the unit currently in use for this quantity. */
	public final int getIndUnit() { return currentUnit; }

	/**
	 * Symbol of this physical quantity (as "ctu", "γ" or "λ").<br>
	 * Examples: "t" and "λ".
	 *
	 */
	public final String getSymbol() { return symbol; }

	/**
	 * Set the symbol of this physical quantity.<br>
	 * Examples: "t" and "λ".
	 *
	 * @param quantitySymbol	The new symbol of this physical quantity.
	 */
	public final void setSymbol(String quantitySymbol) { symbol = quantitySymbol; }

	/**
	 * Symbol of this physical quantity in Unicode (as "γ" or "λ").
	 *
	 * @return				The Unicode symbol of this physical quantity.
	 */
	public final String getUnicodeSymbol() { return unicodeSymbol; }

	/**
	 * Set the symbol in Unicode of this physical quantity.
	 *
	 * @param quantitySymbol	The Unicode symbol of this physical quantity.
	 */
	public final void setUnicodeSymbol(String quantitySymbol) { unicodeSymbol = quantitySymbol; }

	/**
	 * Symbol of this physical quantity in HTML (as "&amp;Gamma;").<br>
	 * Examples: "&amp;gamma;" and "&amp;lambda;".
	 *
	 * @return				The HTML symbol of this physical quantity.
	 */
	public final String getHtmlSymbol() { return htmlSymbol; }

	/**
	 * Set the symbol in HTML of this physical quantity.
	 * Examples: "&amp;gamma;" and "&amp;lambda;".
	 *
	 * @param htmlSymbol 			The HTML symbol of this physical quantity.
	 */
	public final void setHtmlSymbol(String htmlSymbol){
		this.htmlSymbol = htmlSymbol;
	}

	/**
	 * Returns the unit at the position <i>ind</i> in the vector of usable units of this quantity.
	 *
	 * @param indUnit	Index of a unit in the inventory of usable units.
	 */
	public final UnitDef getUnit(int indUnit) {
		// Throws IndexOutOfBoundsException (from ArrayList.get) for an index outside
		// 0..getNbUnits()-1.
		return units.get(indUnit).unit();
	}

	/**
	 * Returns the conversion factor of the unit at the position <i>ind</i> in the vector of usable units of this quantity.
	 *
	 * @param indUnit	Index of a unit in the inventory of usable units.
	 */
	public final double getConvFactor(int indUnit) {
		return units.get(indUnit).convFactor();
	}

	/**
	 * Returns the conversion factor of the unit specified in parameter.
	 *
	 * @param unit	Symbol of the searched unit.
	 *
	 * @return	The conversion factor of this unit or NaN if this unit is an unknown to this quantity.
	 */
	public final double getConvFactor(String unit) {
		int ind = indexOf(unit);
		// NaN is never a valid stored factor, so it signals an unknown or null symbol.
		return ind >= 0 ? units.get(ind).convFactor : Double.NaN;
	}

	/**
	 * Set the new conversion factor for a given unit. <br><br>
	 * <i><u>Notes :</u><br>
	 * <ul>
	 * <li>It will be the conversion factor to the reference unit of this physical quantity.</li>
	 * <li>You must call the function {@link #updateMatrix()} after having modify the conversion factor of a unit.</li>
	 * <li>The conversion factor is multiplicative: x_ref = x * conversion_factor.</li>
	 * <li><i>-infinity</i>&lt;conversion factor &lt;<i>+infinity</i></li>
	 * <li>You have to add the unit to this Quantity before using this function!</li>
	 * </ul></i>
	 *
	 * @param indUnit	Position of the unit to modify.
	 * @param newFactor	New conversion factor of the unit located at the position <i>ind</i> in the list of usable units
	 * (conversion from this new unit to the reference unit).
	 *
	 * @return	<i>true</i> if the new conversion factor is a valid value (!=0), <i>false</i> otherwise.
	 */
	protected final boolean setConvFactor(int indUnit, double newFactor) {
		// Changes only the stored factor. conversionMatrix keeps the old value until
		// updateMatrix() is called, so the convert methods still use the old conversion.
		return units.get(indUnit).convFactor(newFactor);
	}

	/**
	 * Returns the reference unit of this quantity.
	 * (the unit used internally to converter the values - size the conversion factor of this unit is 1)
	 *
	 * @return	The reference unit.
	 */
	public final UnitDef getReferenceUnit() {
		// Index 0 holds the reference unit by construction.
		return getUnit(0);
	}

	/**
	 * Returns the unit used to represent the values of this physical quantity.
	 *
	 * @return	The current unit.
	 */
	public final UnitDef getCurrentUnit() {
		// Guards NONE so that a quantity without a current unit yields null instead of an index
		// error.
		return currentUnit == NONE ? null : getUnit(currentUnit);
	}

	/**
	 * Set the unit used to represent the values of this physical quantity.
	 *
	 * @param unitSymbol	The new unit in use.
	 *
	 * @return		<i>true</i> if the unit <i>unitSymbol</i> is known by this quantity, <i>false</i> otherwise.
	 *
	 * @see #setCurrentUnit(int)
	 */
	public final boolean setCurrentUnit(String unitSymbol) {
		// An unknown or null symbol resolves to -1, which the int overload rejects.
		return setCurrentUnit(indexOf(unitSymbol));
	}

	/**
	 * Set the unit used to represent the values of this physical quantity.
	 *
	 * @param indUnit	Position of the new unit in use.
	 *
	 * @return		<i>true</i> if the unit in the position <i>ind</i> exists, <i>false</i> otherwise.
	 *
	 * @see #setCurrentUnit(String)
	 * @see #notifySEDs()
	 */
	public final boolean setCurrentUnit(int indUnit) {
		// An out-of-range index leaves the current unit unchanged and notifies no axis.
		if (indUnit < 0 || indUnit >= getNbUnits())
			return false;
		currentUnit = indUnit;
		// Axes are notified on every successful call, even when the index equals the current one.
		notifySEDs();
		return true;
	}

	/**
	 * Gets an iterator over all usable units (see {@link UnitIterator}) of this physical quantity.
	 *
	 * @return		The list of usable units.
	 */
	public final Iterator<UnitDef> getUnits() {
		// Each call returns a new iterator over the live units list.
		return new UnitIterator(this);
	}

	/**
	 * Gets the iterator over the usable units for this quantity.
	 *
	 * @return		The iterator.
	 */
	public final Iterator<UnitDef> iterator() {
		return getUnits();
	}

	/**
	 * Returns the total number of known units for this PhysicalQuantity.
	 *
	 * @return	The total number of known units.
	 */
	public final int getNbUnits() {
		return units.size();
	}

	/**
	 * Gets a unit from the list using its symbol.
	 *
	 * @param unitSymbol	Symbol of the unit to get.
	 *
	 * @return	The corresponding unit OR null if unknown unit.
	 */
	public final UnitDef getUnit(String unitSymbol) {
		// A null symbol returns null at once. Otherwise a linear search returns the first unit
		// whose symbol matches exactly (String.equals is case-sensitive).
		if (unitSymbol == null)
			return null;
		Iterator<UnitDef> it = getUnits();
		UnitDef foundUnit = null;
		while (foundUnit == null && it.hasNext()) {
			UnitDef temp = it.next();
			if (temp.symbol.equals(unitSymbol))
				foundUnit = temp;
		}
		return foundUnit;
	}

	/**
	 * Give the index of the unit specified in parameter in the list of units.
	 *
	 * @param unit	unit to search.
	 *
	 * @return	Its index or -1 if the unit are not found.
	 */
	public final int indexOf(UnitDef unit) {
		// Matches by UnitDef.equals, that is by symbol, so a different UnitDef instance with the
		// same symbol is found.
		if (unit == null)
			return NONE;

		int indUnit = NONE;
		for(int i = 0; indUnit == NONE && i < units.size(); i++) {
			if (getUnit(i).equals(unit))
				indUnit = i;
		}

		return indUnit;
	}

	/**
	 * Give the index of the unit specified in parameter in the list of units.
	 *
	 * @param unitSymbol	symbol of the unit to search.
	 *
	 * @return	Its index or -1 if the unit are not found.
	 */
	public final int indexOf(String unitSymbol) {
		// Same lookup as indexOf(UnitDef), but compares the symbol string directly.
		if (unitSymbol == null)
			return NONE;

		int indUnit = NONE;
		for(int i = 0; indUnit == NONE && i < units.size(); i++) {
			if (units.get(i).unitSymbol().equals(unitSymbol))
				indUnit = i;
		}

		return indUnit;
	}

	/**
	 * Tell whether the specified unit is known by this quantity.
	 *
	 * @param unit	Unit to search.
	 *
	 * @return	<i>true</i> if the unit is present in the list of known unit, <i>false</i> otherwise.
	 */
	public final boolean exists(UnitDef unit) {
		if (indexOf(unit) != NONE)
			return true;
		else
			return false;
	}

	/**
	 * Tell whether the specified unit is known by this quantity.
	 *
	 * @param unitSymbol	symbol of the unit to search.
	 *
	 * @return	<i>true</i> if the unit is present in the list of known unit, <i>false</i> otherwise.
	 */
	public final boolean exists(String unitSymbol) {
		if (indexOf(unitSymbol) != NONE)
			return true;
		else
			return false;
	}

	/****************************************************************
	 *                ADD & REMOVE & EDIT UNIT(s)                   *
	 ****************************************************************/

	/**
	 * Add the specified unit with the given conversion factor to the list of usable units for this quantity.<br>
	 * this new unit will converted to the reference unit using this conversion factor (see also {@link #setConvFactor(int, double)}). <br><br>
	 *
	 * If the unit was already a known unit, its conversion factor is simply updated.
	 *
	 * @param newUnit				New unit to add in the list of usable units for this quantity.
	 * @param refConversion		Conversion factor (conversion to the reference unit).
	 *
	 * @return 		<i>true</i> if adding the new unit succeeded, <i>false</i> otherwise.
	 *
	 * @see #add(UnitDef[], double[])
	 * @see #add(UnitEntry[])
	 * @see #remove(UnitDef)
	 * @see #remove(String)
	 * @see #remove(int)
	 * @see #remove(int[])
	 * @see #updateMatrix()
	 */
	public boolean add(UnitDef newUnit, double refConversion) {
		// An existing unit (same symbol) only gets its factor replaced. A new unit is appended at
		// the end, so existing indices, including currentUnit, keep their meaning.
		int indUnit = indexOf(newUnit);
		if (indUnit != NONE) {
			// false here means the factor was 0, NaN or infinite. The old factor stays and the
			// matrix is not rebuilt.
			if (!setConvFactor(indUnit, refConversion))
				return false;
		} else {
			try{
				units.add(new UnitEntry(newUnit, refConversion));
			}catch(SEDException ex){
				// Invalid unit or factor: nothing is added and the matrix is untouched.
				return false;
			}
		}
		// Rebuild after the change so that conversionMatrix matches units.
		updateMatrix();
		return true;
	}

	/**
	 * <p>Add the specified unit with the given conversion factor to the list of usable units for this quantity.</p>
	 *
	 * <p>this new unit will converted to the reference unit using the respective conversion factor
	 *    (see also {@link #setConvFactor(int, double)}).</p>
	 *
	 * <p>If one unit has {@link UnitEntry}.unit=strings[i] if it was already a known unit, its conversion factor is simply updated.</p>
	 *
	 * @param newUnits		New units to add in the list of usable units for this quantity.
	 *
	 * @return	The number of added or updated units.
	 *
	 * @see #add(UnitDef[], double[])
	 * @see #add(UnitDef, double)
	 * @see #remove(UnitDef)
	 * @see #remove(String)
	 * @see #remove(int)
	 * @see #remove(int[])
	 * @see #updateMatrix()
	 */
	public int add(final UnitEntry[] newUnits) {
		// A null array, an empty array or an array of only nulls returns 0 without rebuilding the
		// matrix.
		if (newUnits == null || newUnits.length == 0)
			return 0;

		int nbAdded = 0;
		for(int i = 0; i < newUnits.length; i++) {

			if (newUnits[i] != null) {
				// A new entry is stored as the caller's object itself, not a copy. A later
				// convFactor(double) call on it therefore changes this quantity's factor without
				// rebuilding the matrix. For an already known unit, only the factor is copied.
				int indUnit = indexOf(newUnits[i].unit());
				if (indUnit != NONE)
					setConvFactor(indUnit, newUnits[i].convFactor());
				else
					units.add(newUnits[i]);

				// Counts every non-null entry, added or updated, whether or not setConvFactor
				// accepted the factor.
				nbAdded++;
			}

		}

		// One rebuild for the whole batch instead of one per unit.
		if (nbAdded>0)
			updateMatrix();

		return nbAdded;
	}

	/**
	 * <p>Add the specified units with the given conversion factors to the list of usable units for this quantity.</p>
	 *
	 * <p>Each new unit will converted to the reference unit using the respective conversion factor
	 *    (see also {@link #setConvFactor(int, double)}).</p>
	 *
	 * <p>If one unit has strings[i] = reference unit or if it was already a known unit, its conversion factor is simply updated.</p>
	 *
	 * @param newUnits		New units to add in the list of usable units for this quantity.
	 * @param refConversions	Conversion factors of these units to the reference unit (the reference unit does not have to be in these table!).
	 *
	 * @return	The number of added or updated units (0 if both arrays have not the same length).
	 *
	 * @see #add(UnitDef, double)
	 * @see #add(UnitEntry[])
	 * @see #remove(UnitDef)
	 * @see #remove(String)
	 * @see #remove(int)
	 * @see #remove(int[])
	 * @see #updateMatrix()
	 */
	public int add(final UnitDef[] newUnits, final double[] refConversions) {
		// The arrays are paired by index, so a length mismatch adds nothing.
		if (newUnits.length != refConversions.length)
			return 0;

		int nbAdded = 0;
		for(int i = 0; i < newUnits.length; i++) {

			UnitDef newUnit = newUnits[i];
			double refConversion = refConversions[i];

			int indUnit = indexOf(newUnit);
			if (indUnit != NONE){
				// The boolean result is ignored, so an update counts even when its factor was
				// refused.
				setConvFactor(indUnit, refConversion);
			}else{
				try{
					units.add(new UnitEntry(newUnit, refConversion));
				}catch(SEDException ex){
					// An invalid pair is skipped and not counted, and the rest of the batch
					// continues.
					continue;
				}
			}

			nbAdded++;
		}

		if (nbAdded>0)
			updateMatrix();

		return nbAdded;
	}

	/**
	 * <p>Remove the given unit from the matrix of conversion.</p>
	 *
	 * <p>If the index of the current unit is out of the list after the removal, the previous unit becomes the current one.</p>
	 *
	 * <p>Be aware that this function can produce some conversion differences because the sub-matrix of the symbols
	 *    till the given symbol will be used to generate the new sub-matrix (without the removed unit).</p>
	 *
	 * <p>Impossible to remove if there is only the reference unit in the matrix.</p>
	 *
	 * <p><b><u>WARNING</u> :</b> Removing units must be performed very carefully, especially in the observations!
	 *                            Be certain that no observation use the removed unit. To ensure this,
	 *                            the function {@link #notifySEDs()} must be called, before removing the unit(s).<br>
	 *                            This prevention does not exist to accelerate and simplify the code.<br><br></p>
	 *
	 * @param unitToRemove	The unit to remove.
	 *
	 * @return	<i>true</i> if the unit has been removed from the list, <i>false</i> otherwise.
	 *
	 * @see #remove(int[])
	 * @see #remove(String)
	 * @see #remove(int)
	 * @see #add(UnitEntry[])
	 * @see #add(UnitDef, double)
	 * @see #add(UnitDef[], double[])
	 * @see #updateMatrix()
	 * @see #notifySEDs()
	 */
	public boolean remove(UnitDef unitToRemove) {
		// A null or unknown unit resolves to -1, which remove(int) rejects.
		return remove(indexOf(unitToRemove));
	}

	/**
	 * <p>Remove the given unit from the matrix of conversion.</p>
	 *
	 * <p>If the index of the current unit is out of the list after the removal, the previous unit becomes the current one.</p>
	 *
	 * <p>Be aware that this function can produce some conversion differences because the sub-matrix of the symbols
	 *    till the given symbol will be used to generate the new sub-matrix (without the removed unit).</p>
	 *
	 * <p>Impossible to remove if there is only the reference unit in the matrix.</p>
	 *
	 * <p><b><u>WARNING</u> :</b> Removing units must be performed very carefully, especially in the observations!
	 *                            Be certain that no observation use the removed unit. To ensure this,
	 *                            the function {@link #notifySEDs()} must be called, before removing the unit(s).<br>
	 *                            This prevention does not exist to accelerate and simplify the code.<br><br></p>
	 *
	 * @param unitToRemove	Symbol of the unit to remove.
	 *
	 * @return	<i>true</i> if the unit has been removed from the list, <i>false</i> otherwise.
	 *
	 * @see #remove(int[])
	 * @see #remove(UnitDef)
	 * @see #remove(int)
	 * @see #add(UnitEntry[])
	 * @see #add(UnitDef, double)
	 * @see #add(UnitDef[], double[])
	 * @see #updateMatrix()
	 * @see #notifySEDs()
	 */
	public boolean remove(String unitToRemove) {
		return remove(indexOf(unitToRemove));
	}

	/**
	 * <p>Remove the given unit from the matrix of conversion.</p>
	 *
	 * <p>If the index of the current unit is out of the list after the removal, the previous unit becomes the current one.</p>
	 *
	 * <p>Be aware that this function can produce some conversion differences because the sub-matrix of the symbols
	 *    till the given symbol will be used to generate the new sub-matrix (without the removed unit).</p>
	 *
	 * <p>Impossible to remove if there is only the reference unit in the matrix.</p>
	 *
	 * <p><b><u>WARNING</u> :</b> Removing units must be performed very carefully, especially in the observations!
	 *                            Be certain that no observation use the removed unit. To ensure this,
	 *                            the function {@link #notifySEDs()} must be called, before removing the unit(s).<br>
	 *                            This prevention does not exist to accelerate and simplify the code.<br><br></p>
	 *
	 * @param indUnit	Index of the unit to remove in the list of unit.
	 *
	 * @return	<i>true</i> if the unit has been removed from the list, <i>false</i> otherwise.
	 *
	 * @see #remove(int[])
	 * @see #remove(String)
	 * @see #remove(UnitDef)
	 * @see #add(UnitEntry[])
	 * @see #add(UnitDef, double)
	 * @see #add(UnitDef[], double[])
	 * @see #updateMatrix()
	 * @see #remove(UnitDef)
	 * @see #notifySEDs()
	 */
	public boolean remove(int indUnit) {
		// Check the index:
		if (indUnit < 0 || indUnit >= units.size())
			return false;

		// If we have the special case for the reference unit:
		if (indUnit == 0 && units.size() == 1)
			return false;

		// The check above refuses to remove the last remaining unit, so the list is never left
		// empty. Later units shift left by one index.
		units.remove(indUnit);
		// Only an index past the new end is corrected, by stepping back one. setCurrentUnit also
		// notifies the axes.
		if (currentUnit >= units.size())
			setCurrentUnit(currentUnit - 1);

		// Shrinks the matrix to the new unit count.
		updateMatrix();

		return true;
	}

	/**
	 * <p>Remove all the given units from the matrix of conversion.</p>
	 *
	 * <p>If the reference unit is removed, the next remaining unit becomes the reference unit.</p>
	 *
	 * <p>If the index of the current unit is out of the list after the removal, the last remaining unit becomes the current one.</p>
	 *
	 * <p>Be aware that this function can produce some conversion differences because the sub-matrix of the symbols
	 *    till the given symbol will be used to generate the new sub-matrix (without the removed unit).</p>
	 *
	 * <p>Impossible to remove if there is only the reference unit in the matrix.</p>
	 *
	 * <p><b><u>WARNING</u> :</b> Removing units must be performed very carefully, especially in the observations!
	 *                            Be certain that no observation use the removed unit. To ensure this,
	 *                            the function {@link #notifySEDs()} must be called, before removing the unit(s).<br>
	 *                            This prevention does not exist to accelerate and simplify the code.<br><br></p>
	 *
	 * @param indUnits	Indices of the units to remove in the list of unit. Various unit can be removed at the same time.
	 *
	 * @return	The total number of removed units.
	 *
	 * @see #remove(String)
	 * @see #remove(int)
	 * @see #add(UnitEntry[])
	 * @see #add(UnitDef, double)
	 * @see #add(UnitDef[], double[])
	 * @see #updateMatrix()
	 * @see #remove(UnitDef)
	 * @see #notifySEDs()
	 */
	public int remove(int[] indUnits) {
		// Sort the indices in an increasing order (important for this algorithm of deletion):
		Arrays.sort(indUnits);

		// indRemove counts the removed units and is also the shift: after k removals at lower
		// positions, original index n sits at n - k. That subtraction holds only because
		// Arrays.sort above put the indices in ascending order. The sort reorders the caller's
		// array in place. Example from main: {3, 0} becomes {0, 3}, and removing 0 first moves
		// original 3 to position 2.
		int indRemove = 0;
		// First case : if the reference unit is removed:
		while (units.size() > 1 && indRemove < indUnits.length && indUnits[indRemove] - indRemove == 0) {
			// The reference is removed while the sorted entries run 0, 1, 2... in a row, since
			// each of these units sits at index 0 after the previous removal. The units.size() > 1
			// test keeps at least one unit.
			indRemove++;
			// conversionMatrix is still the one from before this call. Row indRemove is therefore
			// the row of the original unit now at index 0, and cell [indRemove][j] converts
			// original unit j into it. Its diagonal cell gives the new reference the factor 1.
			// Example from main (um reference, Angstrom 1e-4, km 1e9, m 1e6): after um is removed,
			// row 1 gives Angstrom 1, km 1e9 / 1e-4 = 1e13, and m 1e10.
			units.remove(0);
			// Express the conversion factors of the remaining units relatively to the new reference unit:
			for(int j = indRemove; j < conversionMatrix[indRemove].length; j++)
				setConvFactor(j - indRemove, conversionMatrix[indRemove][j]);
		}
		// Remove the other units listed in "indUnits":
		for(int i = 1; i < units.size(); ) {
			// Deleting the current unit if it has to be removed from the matrix:
			if (indRemove < indUnits.length && i == indUnits[indRemove] - indRemove) {
				// This loop starts at index 1: removing the reference is handled only by the loop
				// above, which stops when one unit remains.
				indRemove++;
				// i is not advanced after a removal, because the next unit has slid into position
				// i.
				units.remove(i);
			} else
				i++;
		}

		// Check if the current unit is still in the list (otherwise, take the last one):
		if (currentUnit >= units.size())
			setCurrentUnit(units.size() - 1);

		// Update the conversion matrix if more than 0 units were removed:
		if (indRemove > 0)
			updateMatrix();

		// Number of units actually removed.
		return indRemove;
	}

	/****************************************************************
	 *                         CONVERSIONS                          *
	 ****************************************************************/

	/**
	 * Converts from a given unit to the current unit inside this quantity.<br><br>
	 *
	 * <i><u>Note :</u> Some incompatibilities can appear between the different units of a same quantity due to their limited precision.<br>
	 * A value is represented by a <i>Double</i> in memory and its representation as a double precision number is limited to 15 or 16 decimal digits.
	 * In this way, the creation of the matrix of conversion can bring about some little conversion differences.</i>
	 *
	 * @param fromUnit	Symbol of the unit.
	 * @param value		Value to convert.
	 *
	 * @return	The value converted to the current unit.
	 */
	public double convert(double value, String fromUnit) throws UnknownUnitException {
		return convert(value, indexOf(fromUnit), fromUnit);
	}

	/**
	 * Converts from a given unit to the current unit inside this quantity.
	 *
	 * @param indFromUnit	Index of the input unit.
	 * @param value			Value to convert.
	 *
	 * @return	The value converted to the current unit.
	 *
	 * @see #convert(double, String)
	 */
	public double convert(double value, int indFromUnit) throws UnknownUnitException {
		return convert(value, indFromUnit, null);
	}

	/**
	 * Converts from a given unit to the current unit inside this quantity.
	 *
	 * @param value 	The value to convert.
	 * @param fromUnit	Index of the input unit.
	 * @param unitSymbol  The optional unit macro (used in the exception message so).
	 *
	 * @return	The value converted to the current unit.
	 */
	protected double convert(double value, int fromUnit, String unitSymbol) throws UnknownUnitException {
		// check indices (avoid out of matrix)
		if (fromUnit < 0 || fromUnit >= units.size()) {
			// Without a symbol, the exception reports the index, so callers passing an index still
			// get a message.
			if (unitSymbol == null)
				throw new UnknownUnitException(fromUnit, "Conversion into the physical quantity\""+getName()+"\"");
			else
				throw new UnknownUnitException(unitSymbol, "Conversion into the physical quantity\""+getName()+"\"");
		}

		// Row is the target unit and column is the source unit. The bounds check above uses
		// units.size(), which equals the matrix size only when updateMatrix() has run after every
		// change to units.
		double result = value * conversionMatrix[currentUnit][fromUnit];

		// The symbols are looked up after the range check, so tracing cannot fail on an unknown
		// index.
		if (SED.trace)
			System.out.println("** Conversion to CurrentUnit: "+value+getUnit(fromUnit).symbol+"["+fromUnit+"] -> "+result+getUnit(currentUnit).symbol+"["+currentUnit+"]");
		return result;
	}

	/**
	 * Converts from a given unit to another given unit inside this quantity.
	 *
	 * @param value			Value to convert.
	 * @param fromUnit		Symbol of the unit.
	 * @param toUnit		Unit where the new value should be expressed.
	 *
	 * @return	The value converted to the output unit.
	 *
	 * @see #convert(double, int, int)
	 */
	public double convert(double value, String fromUnit, String toUnit) throws UnknownUnitException {
		// Unknown or null symbols resolve to -1 and are rejected with their symbol in the message.
		return convert(value, indexOf(fromUnit), fromUnit, indexOf(toUnit), toUnit);
	}

	/**
	 * Converts from a given unit to another given unit inside this quantity.
	 *
	 * @param value			Value to convert.
	 * @param indFromUnit	Index of the input unit.
	 * @param indToUnit	Index of the output unit.
	 *
	 * @return	The value converted to the output unit.
	 *
	 * @see #convert(double, String, String)
	 */
	public double convert(double value, int indFromUnit, int indToUnit) throws UnknownUnitException {
		return convert(value, indFromUnit, null, indToUnit, null);
	}

	/**
	 * Converts from a given unit to a given unit inside this quantity.
	 *
	 * @param value 	Value to convert.
	 * @param fromUnit  Index of the input unit.
	 * @param fromUnitSymbol  The optional input unit macro (used in the exception message).
	 * @param toUnit  Index of the output unit.
	 * @param toUnitSymbol  The optional output unit macro (used in the exception message).
	 *
	 * @return	The value converted to the output unit.
	 */
	protected double convert(double value, int fromUnit, String fromUnitSymbol, int toUnit, String toUnitSymbol) throws UnknownUnitException {
		// check indices (avoid out of matrix)
		if (fromUnit < 0 || fromUnit >= units.size()) {
			// Source and target are checked separately, so the message names whichever unit is
			// unknown.
			if (fromUnitSymbol == null)
				throw new UnknownUnitException(fromUnit, "Conversion into the physical quantity \""+getName()+"\"");
			else
				throw new UnknownUnitException(fromUnitSymbol, "Conversion into the physical quantity \""+getName()+"\"");
		}
		if (toUnit < 0 || toUnit >= units.size()) {
			if (toUnitSymbol == null)
				throw new UnknownUnitException(toUnit, "Conversion into the physical quantity \""+getName()+"\"");
			else
				throw new UnknownUnitException(toUnitSymbol, "Conversion into the physical quantity \""+getName()+"\"");
		}

		// Example from main: converting 2 Angstrom to m uses a(m, Angstrom) = 1 / (1e6 / 1e-4) =
		// 1e-10, so the result is about 2e-10.
		double result = value * conversionMatrix[toUnit][fromUnit];

		if (SED.trace)
			System.out.println("** Conversion: "+value+getUnit(fromUnit).symbol+"["+fromUnit+"] -> "+result+getUnit(toUnit).symbol+"["+toUnit+"]");
		return result;
	}

	/**
	 * Converts a value from the given unit to the reference unit inside this quantity.
	 *
	 * @param value 				Value to convert.
	 * @param fromUnit 		Symbol of the input unit.
	 *
	 * @return	The value converted to the reference unit.
	 *
	 * @see #convertToRef(double, int)
	 */
	public double convertToRef(double value, String fromUnit) throws UnknownUnitException {
		return convertToRef(value, indexOf(fromUnit), fromUnit);
	}

	/**
	 * Converts a value from the given unit to the reference unit inside this quantity.
	 *
	 * @param value 				Value to convert.
	 * @param indFromUnit 		Index of the input unit.
	 *
	 * @return	The value converted to the reference unit.
	 *
	 * @see #convertToRef(double, String)
	 */
	public double convertToRef(double value, int indFromUnit) throws UnknownUnitException {
		return convertToRef(value, indFromUnit, null);
	}

	/**
	 * Converts a value from the given unit to the reference unit inside this quantity.
	 *
	 * @param value 				Value to convert.
	 * @param fromUnit 		Index of the input unit.
	 * @param fromUnitSymbol	The optional input unit macro (used for the exception message).
	 *
	 * @return	The value converted to the reference unit.
	 */
	protected double convertToRef(double value, int fromUnit, String fromUnitSymbol) throws UnknownUnitException {
		// Unknown unit:
		if (fromUnit == NONE) {
			// Only NONE (-1, which indexOf returns for an unknown symbol) is rejected here; the
			// symbol overload relies on that.
			if (fromUnitSymbol == null)
				throw new UnknownUnitException(fromUnit, "Conversion into the physical quantity \""+getName()+"\"");
			else
				throw new UnknownUnitException(fromUnitSymbol, "Conversion into the physical quantity \""+getName()+"\"");
		}

		// Row 0 holds the raw conversion factors, so this is the value times the factor of the
		// source unit.
		double result = value * conversionMatrix[0][fromUnit];

		if (SED.trace)
			System.out.println("** Conversion to RefUnit: "+value+getUnit(fromUnit).symbol+"["+fromUnit+"] -> "+result+getUnit(0).symbol+"[0]");
		return result;
	}

	/**
	 * Converts a value from the reference unit to the given unit inside this quantity.
	 *
	 * @param value 				Value to convert.
	 * @param toUnit 		Symbol of the unit.
	 *
	 * @return	The value converted to the given unit.
	 *
	 * @see #convertFromRef(double, int)
	 */
	public double convertFromRef(double value, String toUnit) throws UnknownUnitException {
		return convertFromRef(value, indexOf(toUnit), toUnit);
	}

	/**
	 * Converts a value from the reference unit to the given unit inside this quantity.
	 *
	 * @param value 				Value to convert.
	 * @param indToUnit 		Index of the unit.
	 *
	 * @return	The value converted to the given unit.
	 *
	 * @see #convertFromRef(double, String)
	 */
	public double convertFromRef(double value, int indToUnit) throws UnknownUnitException {
		return convertFromRef(value, indToUnit, null);
	}

	/**
	 * Converts a value from the reference unit to the given unit inside this quantity.
	 *
	 * @param value 				Value to convert.
	 * @param toUnit 		Index of the unit.
	 * @param toUnitSymbol	The optional unit macro (used for the exception message).
	 *
	 * @return	The value converted to the given unit.
	 */
	protected double convertFromRef(double value, int toUnit, String toUnitSymbol) throws UnknownUnitException {
		// Unknown unit:
		if (toUnit == NONE) {
			if (toUnitSymbol == null)
				throw new UnknownUnitException(toUnit, "Conversion into the physical quantity \""+getName()+"\"");
			else
				throw new UnknownUnitException(toUnitSymbol, "Conversion into the physical quantity \""+getName()+"\"");
		}

		// Cell [toUnit][0] is 1 / factor of toUnit, since a(i,0) = 1 / a(0,i). Example: km with
		// factor 1e9 over um gives 1e-9.
		double result = value * conversionMatrix[toUnit][0];

		if (SED.trace)
			System.out.println("** Conversion from RefUnit: "+value+getUnit(0).symbol+"[0] -> "+result+getUnit(toUnit).symbol+"["+toUnit+"]");
		return result;
	}

	/****************************************************************
	 *                      AXIS MANAGEMENT                         *
	 ****************************************************************/

	/**
	 * Adds an axis using this physical quantity.
	 *
	 * @param newAxis	A new AxisUnit.
	 *
	 * @see #removeAxis(AxisUnit)
	 */
	public final void addAxis(AxisUnit newAxis) {
		// Vector is synchronized. The same axis added twice is stored twice and notified twice.
		vAxis.add(newAxis);
	}

	/**
	 * Removes (unlink) a given AxisUnit object from this physical quantity.
	 *
	 * @param axisToRemove	axis to remove.
	 *
	 * @see #addAxis(AxisUnit)
	 */
	public final void removeAxis(AxisUnit axisToRemove) {
		// Vector.remove(Object) drops the first occurrence found by equals.
		vAxis.remove(axisToRemove);
	}

	/**
	 * Notifies (updates) all the axes using this physical quantity.<br>
	 * This function is part of the MVC model.
	 *
	 * @see #addAxis(AxisUnit)
	 * @see #removeAxis(AxisUnit)
	 */
	protected void notifySEDs() {
		// Called by setCurrentUnit after each successful change of the current unit.
		Iterator<AxisUnit> it = vAxis.iterator();
		while (it.hasNext())
			it.next().notifySEDs();
	}

	/**
	 * Tests if this physical quantity is equals to the one specified in parameter.
	 * These two quantities are equals if their names (see {@link #getName()}) are the same.
	 *
	 * @param obj	Any object.
	 *
	 * @return	<i>true</i> if both names are equal, <i>false</i> otherwise.
	 */
	public boolean equals(Object obj) {
		// Equality is by name only and ignores units, symbols and the current unit.
		if (obj instanceof PhysicalQuantity && ((PhysicalQuantity)obj).getName().equals((this.getName())))
			return true;
		else
			return false;
	}



	/**
	 * Returns a string representation of this object (name + current unit).
	 *
	 * @return Name and current unit only.
	 */
	public String toString() {
		// String.valueOf and append turn a null name or a null current unit into "null" rather
		// than failing.
		return new StringBuilder(String.valueOf(getName())).append(" (").append(getCurrentUnit()).append(")").toString();
	}

	/**
	 * Display this Physical Quantity.
	 */
	public final void display() {
		// Debug output to standard out, including the full conversion matrix.
		System.out.println("\tQUANTITY: "+name+" ("+unicodeSymbol+")"+"\n\tUNITS:");
		for(int i = 0; i < getNbUnits(); i++) {
			UnitDef unit = getUnit(i);
			System.out.println("\t\t- "+unit.symbol+" ; "+unit.unicodeSymbol);
		}
		System.out.println("\tCONVERSION MATRIX:");
		for(int i = 0; i < conversionMatrix.length; i++) {
			System.out.print("\t\t| ");
			for(int j = 0; j < conversionMatrix[i].length; j++)
				System.out.print(conversionMatrix[i][j] + " | ");
			System.out.println();
		}
		System.out.println();
	}

	/********************************************************************************
	 *                                 TEST METHODS                                 *
	 ********************************************************************************/

	/**
	 * Test for Physical quantity without any axis.
	 */
	public static void main(String[] args) throws Exception {
		// Create the new scientific quantity (length - λ) with all units:
		PhysicalQuantity q = new PhysicalQuantity("Wavelength", "", "\u03bb", new UnitDef("um", "\u00b5m"));
		// The factors below are relative to um: 1 Angstrom = 1e-4 um, 1 km = 1e9 um, 1 m = 1e6 um.
		UnitDef[] units = new UnitDef[]{
				new UnitDef("Angstrom", "\u212b"), new UnitDef("km"), new UnitDef("m")
		};
		double[] convFactors = new double[]{
				0.0001, 1e9, 1e6
		};
		q.add(units, convFactors);
		System.out.println("### BEFORE DELETION ###");
		q.display();
		double value = 2.0;
		String fromUnit = "Angstrom";
		String toUnit = "m";
		System.out.println("\n### CONVERTING "+value+fromUnit.toUpperCase()+" INTO "+toUnit.toUpperCase()+"... ###");
		value = q.convert(value, fromUnit, toUnit);
		System.out.println("Result = "+value+toUnit+"\n");
		// Sorted to {0, 3}. um is removed as reference and Angstrom becomes the new reference,
		// with factors rebased from the old row 1. Then m (original index 3, now 2) is removed,
		// leaving Angstrom and km.
		q.remove(new int[]{
				3, 0
		});
		System.out.println("### AFTER DELETION ###");
		q.display();
	}

}
