package ralrovik.sed.unit;

import cds.astro.Converter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.errors.unit.ConversionException;
import ralrovik.errors.unit.UnknownUnitException;
import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.ToolBox;

/**
 * An index of a point : either a frequency, either a quantity.
 * 
 */
public abstract class AxisUnit implements Iterable<PhysicalQuantity>
{
	/** The name of the axis unit. */
	protected final String name;

	/** The list of associated physical quantities. */
	protected final ArrayList<PhysicalQuantity> physicalQuantities;

	/** Custom list of unit. */
	protected PhysicalQuantity customQuantity;

	/** The current physical quantity. */
	protected int currentQuantity;

	/** Indicates that no physical quantity is selected. */
	public final static int NONE = -1;

	/** The list of updated SED. */
	protected final Vector<SED> seds;

	/**
	 * Creates a new AxisUnit.
	 * 
	 * @param name
	 *            the name of the axis unit
	 */
	public AxisUnit(String name)
	{
		// No quantity is selected until the first add. The SED list grows by 10 at a time.
		this.customQuantity = null;
		this.name = name;
		this.physicalQuantities = new ArrayList<PhysicalQuantity>(2);
		this.currentQuantity = NONE;
		this.seds = new Vector<SED>(10, 10);
	}

	/**
	 * Returns the name of the axis.
	 * 
	 * @return String
	 */
	public final String getName()
	{
		return this.name;
	}

	/**
	 * Returns the index of the current used quantity.
	 * 
	 * @return int the index
	 */
	public int getIndQuantity()
	{
		return this.currentQuantity;
	}

	/**
	 * Returns the wanted quantity
	 * 
	 * @param indQuantity
	 *            the index of this quantity.
	 * @return the quantity (the custom one if indQuantity is its index)
	 */
	public final PhysicalQuantity getQuantity(int indQuantity)
	{
		// Index scheme used throughout: 0 to size-1 are the listed quantities, and index size is
		// the custom quantity when hasCustomUnit. Any other index, NONE included, makes the list
		// lookup throw IndexOutOfBoundsException.
		if (isCustomQuantity(indQuantity))
			return this.customQuantity;

		return this.physicalQuantities.get(indQuantity);
	}

	// ========================================================
	// == All these methods below are to be used with care ! ==
	// == Because the axis must notify SED (if the quantity ==
	// == changes => so use the setQuantity/add/remove... ==
	// ========================================================

	/**
	 * Returns an iterator on the physical quantity.
	 * 
	 * @return Iterator&lt;PhysicalQuantity&gt; the iterator
	 */
	public final Iterator<PhysicalQuantity> getQuantities()
	{
		// Covers only the listed quantities, not the custom one. Removing through this iterator
		// changes the list without moving currentQuantity or notifying SEDs.
		return this.physicalQuantities.iterator();
	}

	/**
	 * Returns an iterator on all the quantities associated to this axis unit.
	 * 
	 * @return Iterator
	 */
	public final Iterator<PhysicalQuantity> iterator()
	{
		return getQuantities();
	}

	/**
	 * Returns the number of quantities of this axis (the custom one included).
	 * 
	 * @return int the number of quantities
	 */
	public final int getNbQuantities()
	{
		// The custom quantity counts only when hasCustomUnit, e.g. 2 listed plus a one-unit custom
		// gives 3.
		return this.physicalQuantities.size() + (hasCustomUnit() ? 1 : 0);
	}

	/**
	 * Tests if the quantityType is referencing a PhysicalQuantity valid for this AxisUnit.
	 * 
	 * @param quantityType
	 *            the type of the physical quantity
	 * @return boolean true : if it's the right quantity
	 */
	public final boolean isQuantity(int quantityType)
	{
		// quantityType is compared with the current index, so the custom quantity matches size().
		if (this.currentQuantity == quantityType)
			return true;
		return false;
	}

	/**
	 * Returns the current quantity.
	 * 
	 * @return the current quantity (null if none)
	 */
	public final PhysicalQuantity getQuantity()
	{
		if (this.currentQuantity == NONE)
			return null;

		// Custom is tested first because its index equals the list size and is out of range for
		// the list.
		if (isCustomUnit())
			return this.customQuantity;

		return this.physicalQuantities.get(this.currentQuantity);
	}

	/**
	 * Tries to set the quantity (by its name) => change the currentQuantity.
	 * 
	 * @param quantity
	 *            the name of the wanted quantity
	 * @return true if the quantity has been changed
	 */
	public final boolean setQuantity(String quantity)
	{
		// Only listed quantities are searched by name, so the custom quantity cannot be selected
		// this way.
		int indQuantity = indexOf(quantity);
		if (indQuantity != NONE)
		{
			this.currentQuantity = indQuantity;

			// don't forget to notify
			notifySEDs();

			return true;
		}

		// indQuantity == NONE ... => do nothing
		return false;
	}

	/**
	 * Tells if the axis has a custom unit definition.
	 * 
	 * @return true if a custom definition exits ...
	 */
	public final boolean hasCustomUnit()
	{
		// A custom quantity that does not hold exactly one unit counts as absent everywhere.
		if (this.customQuantity != null && this.customQuantity.getNbUnits() == 1)
			return true;
		return false;
	}

	/**
	 * Tells if the current used quantity is the custom unit.
	 * 
	 * @return true if the current unit is the custom unit
	 */
	public final boolean isCustomUnit()
	{
		return isCustomQuantity(this.currentQuantity);
	}

	/**
	 * Indicates if the given unit symbole exits in the currently custom defined unit
	 * 
	 * @param unitSymbol
	 *            the symbol to find
	 * @return boolean
	 */
	public final boolean isCustomUnit(String unitSymbol)
	{
		if (hasCustomUnit())
		{
			return this.customQuantity.exists(unitSymbol);
		}

		// no custom unit => return false
		return false;
	}

	/**
	 * Tells if the quantity (referenced with its index) is the custom one.
	 * 
	 * @param indQuantity
	 *            the index
	 * @return boolean
	 */
	public final boolean isCustomQuantity(int indQuantity)
	{
		if (hasCustomUnit() && indQuantity == this.physicalQuantities.size())
			return true;
		return false;
	}

	/**
	 * Tells if the given quantity is the custom one.
	 * 
	 * @param quantity
	 *            the quantity
	 * @return boolean
	 */
	public final boolean isCustomQuantity(PhysicalQuantity quantity)
	{
		if (hasCustomUnit() && quantity != null && this.customQuantity.equals(quantity))
			return true;

		return false;
	}

	/**
	 * Returns the current custom unit definition.
	 * 
	 * @return the custom unit (null if none)
	 */
	public final UnitDef getCustomUnit()
	{
		// Tests only for null, so this may return a unit even when hasCustomUnit is false.
		if (this.customQuantity == null)
			return null;

		return this.customQuantity.getCurrentUnit();
	}

	/**
	 * Allows to set a custom unit definition without redefine it (auto-switch to the custom unit if
	 * necessary).
	 * 
	 * @return boolean (true if succeeded)
	 */
	public final boolean setCustomUnit()
	{
		// a custom quantity exists => select it
		if (this.customQuantity != null)
			this.currentQuantity = this.physicalQuantities.size();

		// no more custom quantity => select the previous one
		else if (this.currentQuantity >= this.physicalQuantities.size())
			this.currentQuantity--;

		// With a custom quantity, its index (the list size) is selected. Without one, the custom
		// index steps back by one: from 3 it lands on 2, the last listed quantity, or on NONE when
		// the list is empty; a listed quantity stays selected. SEDs are notified in all cases.
		notifySEDs();
		return true;
	}

	/**
	 * Allows to set a custom unit definition => and switch to this custom definition.
	 * 
	 * @param custom
	 *            the custom unit to use
	 * @return boolean (true if succeeded)
	 */
	public final boolean setCustomUnit(UnitDef custom)
	{
		// update the definition
		if (custom == null)
			this.customQuantity = null;
		else
		{
			// A failed build is logged and the custom quantity cleared, so the method still
			// returns true and steps away from the custom index.
			try
			{
				this.customQuantity = new PhysicalQuantity("custom", custom); //$NON-NLS-1$
			}
			catch (SEDException se)
			{
				ErrorsLog.getCurrentInstance().addException(se);
				this.customQuantity = null;
			}
		}

		setCustomUnit();

		return true;
	}

	/**
	 * Sets the current used quantity.
	 * 
	 * @param indQuantity
	 *            the index of the wanted physical quantity
	 * @return boolean (true if succeeded)
	 */
	public final boolean setQuantity(int indQuantity)
	{
		// valid ? (see getQuantity(int))
		if (isCustomQuantity(indQuantity) || (indQuantity >= 0 && indQuantity < this.physicalQuantities.size()))
		{
			// Same validity as getQuantity(int); NONE and any other out-of-range index are refused
			// without notification.
			this.currentQuantity = indQuantity;

			notifySEDs();

			return true;
		}
		return false;
	}

	/**
	 * Returns the current used unit.
	 * 
	 * @return UnitDef
	 */
	public final UnitDef getUnit()
	{
		if (this.currentQuantity == NONE)
			return null;
		return getQuantity().getCurrentUnit();
	}

	/**
	 * Returns all the units of the current quantity.
	 * 
	 * @return UnitDef[]
	 */
	public UnitDef[] getAllUnits()
	{
		// get the wanted quantities
		PhysicalQuantity quantity = getQuantity();
		// Requires a selected quantity: with NONE, getQuantity() returns null here.
		int nbUnits = quantity.getNbUnits();
		UnitDef[] allUnits = new UnitDef[nbUnits];
		for (int i = 0; i < nbUnits; i++)
			allUnits[i] = quantity.getUnit(i);
		return allUnits;
	}

	/**
	 * Sets the current unit of the current quantity, used by this axis.
	 * 
	 * @param indUnit
	 *            the index of wanted unit
	 * @return boolean (true if succeded)
	 */
	public final boolean setUnit(int indUnit)
	{
		if (this.currentQuantity != NONE)
			return getQuantity().setCurrentUnit(indUnit);

		// indQuantity == NONE => do nothing !
		return false;
	}

	/**
	 * Sets the current unit used by this axis.
	 * 
	 * @param indQuantity
	 *            the index of wanted quantity
	 * @param indUnit
	 *            the index of wanted unit
	 * @return boolean (true if succeded)
	 */
	public final boolean setUnit(int indQuantity, int indUnit)
	{
		if (isCustomQuantity(indQuantity) || (indQuantity >= 0 && indQuantity < this.physicalQuantities.size()))
		{
			this.currentQuantity = indQuantity;
			// Returns true whenever the quantity index is valid, even if the unit index was
			// refused. When setCurrentUnit returns false, the quantity switch is still announced
			// here.
			boolean unitUpdated = getQuantity().setCurrentUnit(indUnit);

			// don't forget to notify if the unit hasn't been changed...
			if (!unitUpdated)
			{
				notifySEDs();
			}

			return true;
		}
		return false;
	}

	/**
	 * Sets the current unit used by this axis.
	 * 
	 * @param unitSymbol
	 *            the symbol which represents the wanted unit
	 * @return boolean (true if succeeded)
	 */
	public final boolean setUnit(String unitSymbol)
	{
		try
		{
			// searchUnit returns {quantity index, unit index}, and the custom quantity is searched
			// first. A symbol present in both resolves to the custom quantity.
			int[] indexes = searchUnit(unitSymbol);
			return setUnit(indexes[0], indexes[1]);
		}
		catch (UnknownUnitException e)
		{
			return false;
		}
	}

	/**
	 * Returns the quantity which the name is given.
	 * 
	 * @param quantityName
	 *            the quantity to find
	 * @return the quantity
	 */
	public final PhysicalQuantity getQuantity(String quantityName)
	{
		// Never returns the custom quantity, since indexOf(String) searches only the list.
		int indQuantity = indexOf(quantityName);
		if (indQuantity != NONE)
			return this.physicalQuantities.get(indQuantity);

		return null;
	}

	/**
	 * Returns the index of the quantity in this axis' quantities list (NONE if not present).
	 * 
	 * @param quantity
	 *            the quantity to search
	 * @return int the index
	 */
	public final int indexOf(PhysicalQuantity quantity)
	{
		// The custom quantity maps to the list size, matching the index scheme of
		// getQuantity(int).
		if (quantity == null)
			return NONE;

		if (isCustomQuantity(quantity))
			return this.physicalQuantities.size();

		return this.physicalQuantities.indexOf(quantity);
	}

	/**
	 * Returns the index of the quantity (by its name) in this axis' quantities list.
	 * 
	 * @param quantity
	 *            the quantity to search
	 * @return the index or NONE (if not present)
	 */
	public final int indexOf(String quantity)
	{
		if (quantity == null)
			return NONE;

		int indQuantity = NONE;
		// Stops at the first match, so duplicate names resolve to the lowest index.
		for (int i = 0; indQuantity == NONE && i < this.physicalQuantities.size(); i++)
		{
			if (this.physicalQuantities.get(i).getName().equals(quantity))
				indQuantity = i;
		}

		return indQuantity;
	}

	/**
	 * Tests if the quantity (a physical quantity) exists in this axis.
	 * 
	 * @return true if the quantity exists in this axis
	 */
	public final boolean exists(PhysicalQuantity quantity)
	{
		if (indexOf(quantity) != NONE)
			return true;
		return false;
	}

	/**
	 * Tests if the quantity name exists in this axis.
	 * 
	 * @return true if the quantity exists in this axis
	 */
	public final boolean exists(String quantity)
	{
		if (indexOf(quantity) != NONE)
			return true;
		return false;
	}

	/**
	 * Tests if the unit symbol exists somewhere in the axis' units.
	 * 
	 * @param unitSymbol
	 *            the symbol to find
	 * @return boolean true if found
	 */
	public final boolean unitExists(String unitSymbol)
	{
		// custom unit first
		if (hasCustomUnit() && this.customQuantity.exists(unitSymbol))
			return true;

		// other units
		Iterator<PhysicalQuantity> itQuantities = getQuantities();
		while (itQuantities.hasNext())
		{
			PhysicalQuantity quantity = itQuantities.next();
			if (quantity.exists(unitSymbol))
				return true;
		}
		return false;
	}

	/**
	 * Search the unit through the physical quantities which the indexes is returned.
	 * 
	 * @param unitSymbol
	 *            the symbol of the unit to find
	 * @return the indexes of physical quantity and unit
	 * @throws UnknownUnitException
	 *             if the unit is not found in the physical quantity
	 */
	protected final int[] searchUnit(String unitSymbol) throws UnknownUnitException
	{
		// The first match wins: the custom quantity first, then the listed quantities in order.
		int indQuantity = NONE;
		int indUnit = NONE;

		// custom unit definition...
		if (hasCustomUnit())
		{
			indUnit = this.customQuantity.indexOf(unitSymbol);
			if (indUnit != NONE)
			{
				return new int[] { this.physicalQuantities.size(), indUnit };
			}
		}

		// other units
		for (int i = 0; indQuantity == NONE && i < this.physicalQuantities.size(); i++)
		{
			indUnit = getQuantity(i).indexOf(unitSymbol);
			if (indUnit != NONE)
				indQuantity = i;
		}

		if (indQuantity == NONE)
			throw new UnknownUnitException(unitSymbol, "Searching the unit \"" + unitSymbol + "\" into the axis \"" //$NON-NLS-2$//$NON-NLS-3$
					+ getName() + "\""); //$NON-NLS-1$

		return new int[] { indQuantity, indUnit };
	}

	/**
	 * Adds the physical quantity to this axis => update the physical quantity to take into account this
	 * axis. <br/>
	 * If the currentQuantity == NONE => automatically choose.
	 * 
	 * @param newQuantity
	 *            the quantity to add
	 * @return boolean (true if added, eg not already in the unit)
	 */
	public final boolean add(PhysicalQuantity newQuantity)
	{
		if (newQuantity != null && !this.physicalQuantities.contains(newQuantity))
		{
			// Read before adding, because the add grows the list and moves the custom index from
			// size to size+1. setCustomUnit then re-points currentQuantity, e.g. from 2 to 3.
			boolean currentIsCustom = isCustomUnit();

			boolean added = this.physicalQuantities.add(newQuantity);
			if (added)
			{
				newQuantity.addAxis(this);

				// auto-update because first quantity added
				if (this.currentQuantity == NONE)
				{
					// The first quantity is selected directly, without notifying SEDs.
					this.currentQuantity = 0;
				}
				// custom unit selected => refresh the custom
				else if (currentIsCustom)
				{
					// don't forget to notify SED
					setCustomUnit();
				}

			}
			return added;
		}

		// null or overloading => do nothing !
		return false;
	}

	/**
	 * Removes the physical quantity to this axis => update the physical quantity to remove this axis. <br/>
	 * If the current index is no more valid => switch to the previous one (or if empty => NONE).
	 * 
	 * @param quantity
	 *            the quantity to remove
	 * @return boolean (true if the removal succeded)
	 */
	public final boolean remove(PhysicalQuantity quantity)
	{
		// custom
		if (isCustomQuantity(quantity))
		{
			// Removing the custom quantity clears it and steps the selection back, as in
			// setCustomUnit().
			setCustomUnit(null);
			return true;
		}

		// others
		boolean currentIsCustom = isCustomUnit();
		// Equality-based removal; an absent quantity returns false and changes nothing.
		boolean removed = this.physicalQuantities.remove(quantity);
		if (removed)
		{
			quantity.removeAxis(this);

			// custom unit selected => refresh the custom
			if (currentIsCustom)
			{
				// don't forget to notify the SED
				setCustomUnit();
			}
			// currentUnit empty => none
			else if (this.physicalQuantities.isEmpty())
			{
				this.currentQuantity = NONE;
				notifySEDs();
			}
			// current => switch to another
			else if (this.currentQuantity >= this.physicalQuantities.size())
			{
				// Only an index past the new end is moved back, e.g. with 3 quantities, removing
				// one while 2 is current selects 1. setQuantity notifies.
				setQuantity(this.currentQuantity - 1);
			}
		}

		return removed;
	}

	/**
	 * Removes the physical quantity (by its name) to this axis => update the physical quantity to remove
	 * this axis. </br> If the current index is no more valid => switch to the previous one (or if
	 * empty => NONE).
	 * 
	 * @param quantity
	 *            the quantity to remove (by its name)
	 * @return boolean (true if the removal succeded)
	 */
	public final boolean remove(String quantity)
	{
		int indQuantity = indexOf(quantity);
		if (indQuantity != NONE)
		{
			boolean currentIsCustom = isCustomUnit();
			// Removal by position after the name lookup; the custom quantity cannot be removed by
			// name.
			PhysicalQuantity q = this.physicalQuantities.remove(indQuantity);
			if (q != null)
			{
				q.removeAxis(this);
				// custom unit selected => refresh the custom
				if (currentIsCustom)
				{
					// don't forget to notify the SED
					setCustomUnit();
				}
				// currentUnit empty => none
				else if (this.physicalQuantities.isEmpty())
				{
					this.currentQuantity = NONE;
					notifySEDs();
				}
				// current => switch to another
				else if (this.currentQuantity >= this.physicalQuantities.size())
				{
					setQuantity(this.currentQuantity - 1);
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes the physical quantity (by its index) to this axis => update the physical quantity to remove
	 * this axis. </br> If the current index is no more valid => switch to the previous one (or if
	 * empty => NONE).
	 * 
	 * @param indQuantity
	 *            the index of the physical quantity to remove
	 * @return boolean (true if the removal succeded)
	 */
	public final boolean remove(int indQuantity)
	{
		// custom
		if (isCustomQuantity(indQuantity))
		{
			// The custom index clears the custom quantity instead of touching the list.
			setCustomUnit(null);
			return true;
		}

		// others
		if (indQuantity >= 0 && indQuantity < this.physicalQuantities.size())
		{
			boolean currentIsCustom = isCustomUnit();
			PhysicalQuantity q = this.physicalQuantities.remove(indQuantity);
			if (q != null)
			{
				q.removeAxis(this);
				// custom unit selected => refresh the custom
				if (currentIsCustom)
				{
					// don't forget to notify the SED
					setCustomUnit();
				}
				// currentUnit empty => none
				else if (this.physicalQuantities.isEmpty())
				{
					this.currentQuantity = NONE;
					notifySEDs();
				}
				// current => switch to another
				else if (this.currentQuantity >= this.physicalQuantities.size())
				{
					setQuantity(this.currentQuantity - 1);
				}
				return true;
			}
		}

		return false;
	}

	// ==============================================================
	// == End of warning ==
	// ==============================================================

	// ================================
	// == Conversion methods ==
	// ================================

	/**
	 * Converts the value of the given point into the current quantity (and the current unit). <br/>
	 * Doesn't modify this object (so no notification to updated SED).
	 * 
	 * @param point
	 *            the point to convert
	 * @return the converted value
	 * @throws ConversionException
	 *             if some error occurred during the conversion
	 * @throws UnknownUnitException
	 *             if the unit is not found for the conversion
	 */
	public double convert(SEDPoint point) throws ConversionException, UnknownUnitException
	{
		double value = extractValueToConvert(point);
		double result = value;
		String unit = extractSourceUnit(point);

		// unknown unit => to convert later, perhaps the unit doesn't exist !
		boolean knownSrcUnit = true;
		// Stays empty when the source unit is unknown. The short-circuit tests below check
		// knownSrcUnit first, so the empty array is never indexed.
		int[] srcIndexes = new int[0];
		try
		{
			// search the unit to find its "attached" quantity
			srcIndexes = searchUnit(unit);
		}
		catch (UnknownUnitException uue)
		{
			knownSrcUnit = false;
		}

		// 1. -> convert into the right quantity
		if (!knownSrcUnit || isCustomQuantity(srcIndexes[0]) || isCustomUnit())
		{
			// Unknown or custom units go through a converter matched on the unit symbols.
			// Otherwise the value goes source unit, then the source quantity's reference unit,
			// then convertQuantity, then the current unit. getUnit() requires a selected quantity.
			Converter converter = ToolBox.getAppropriateConverter(unit, getUnit().symbol);
			if (converter == null)
			{
				throw new ConversionException("Destination quantity incorrect: the unit \"" + getUnit().symbol //$NON-NLS-1$
						+ "\" is not compatible with \"" + unit + "\" !", //$NON-NLS-1$//$NON-NLS-2$
						"Quantity conversion in the axis \"" + getName() + "\""); //$NON-NLS-2$//$NON-NLS-3$
			}

			result = converter.convert(result);
		}
		else
		{
			// 1.a -> convert into the ref value of the unit
			result = getQuantity(srcIndexes[0]).convertToRef(result, srcIndexes[1]);

			// 1.b -> convert into the right quantity
			result = convertQuantity(result, srcIndexes[0], this.currentQuantity, point);

			// 2. convert from the (right) ref value into the new unit
			result = getQuantity().convertFromRef(result, getQuantity().currentUnit);
		}

		// -> not a number for result => error !
		if (Double.isNaN(result))
		{
			// NaN and infinite results are both rejected, so callers only receive finite values.
			throw new ConversionException(value, unit, getUnit().symbol, "converted value is NaN"); //$NON-NLS-1$
		}

		// -> infinite result => error !
		if (Double.isInfinite(result))
		{
			throw new ConversionException(value, unit, getUnit().symbol, "converted value is Infinite"); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Converts the value of the given point into the given unit. <br/>
	 * Doesn't modify this object (so no notification to updated SED).
	 * 
	 * @param point
	 *            the point to convert
	 * @param toUnit
	 *            the unit to convert the value
	 * @return the converted value
	 * @throws ConversionException
	 *             if some error occurred during the conversion
	 * @throws UnknownUnitException
	 *             if the unit is not found for the conversion
	 */
	public double convert(SEDPoint point, String toUnit) throws ConversionException, UnknownUnitException
	{
		double value = extractValueToConvert(point);
		double result = value;
		String fromUnit = extractSourceUnit(point);

		// unknown unit => to convert later, perhaps the unit doesn't exist !
		boolean knownSrcUnit = true;
		// Unlike the source unit, toUnit must be found on this axis, or UnknownUnitException
		// propagates to the caller.
		int[] srcIndexes = new int[0];
		try
		{
			// search the unit to find its "attached" quantity
			srcIndexes = searchUnit(fromUnit);
		}
		catch (UnknownUnitException uue)
		{
			knownSrcUnit = false;
		}

		// in all cases -> it's the toUnit which the symbol must be found !
		int[] destIndexes = searchUnit(toUnit);

		// 1. -> convert into the right quantity
		if (!knownSrcUnit || isCustomQuantity(srcIndexes[0]) || isCustomQuantity(destIndexes[0]))
		{
			// A custom quantity on either side forces symbol-based conversion; the path through
			// reference units is only used between listed quantities.
			Converter converter = ToolBox.getAppropriateConverter(fromUnit, toUnit);
			if (converter == null)
			{
				throw new ConversionException("Destination quantity incorrect: the unit \"" + toUnit //$NON-NLS-1$
						+ "\" is not compatible with \"" + fromUnit + "\" !", //$NON-NLS-1$//$NON-NLS-2$
						"Quantity conversion in the axis \"" + getName() + "\""); //$NON-NLS-2$//$NON-NLS-3$
			}

			result = converter.convert(result);
		}
		else
		{

			// 1.a -> convert into the ref value of the unit
			result = getQuantity(srcIndexes[0]).convertToRef(result, srcIndexes[1]);

			// 1.b -> convert into the right quantity
			result = convertQuantity(result, srcIndexes[0], destIndexes[0], point);

			// 2. convert from the (right) ref value into the new unit
			result = getQuantity(destIndexes[0]).convertFromRef(result, destIndexes[1]);
		}

		// -> not a number for result => error !
		if (Double.isNaN(result))
		{
			throw new ConversionException(value, fromUnit, toUnit, "converted value is NaN"); //$NON-NLS-1$
		}

		// -> infinite result => error !
		if (Double.isInfinite(result))
		{
			throw new ConversionException(value, fromUnit, toUnit, "converted value is Infinite"); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Extracts the value to convert from the SED Point according to the axis implementation (frequency or
	 * quantity).
	 * 
	 * @param point
	 *            the SED Point which the value must be extracted
	 * @return the value to convert
	 */
	protected abstract double extractValueToConvert(SEDPoint point);

	/**
	 * Extracts the unit of the value to convert according to the axis implementation (frequency
	 * or quantity).
	 * 
	 * @param point
	 *            the SED Point which the unit must be extracted
	 * @return the source unit
	 */
	protected abstract String extractSourceUnit(SEDPoint point);

	/**
	 * Converts the given value from a quantity to another. To be implemented by the concrete axis.
	 * 
	 * @param value
	 *            the value to convert
	 * @param srcQuantity
	 *            the index of the source quantity
	 * @param destQuantity
	 *            the index of the wanted quantity
	 * @param point
	 *            the point which must be converted
	 * @return the converted value
	 * @throws ConversionException
	 *             if some error occurred during the conversion
	 * @throws UnknownUnitException
	 *             if the unit is not found for the conversion
	 */
	protected abstract double convertQuantity(double value, int srcQuantity, int destQuantity, SEDPoint point) throws ConversionException,
			UnknownUnitException;

	// ======================
	// == Notification ==
	// ======================

	/**
	 * Adds an updated SED to this axis.
	 * 
	 * @param newSED
	 *            the SED to add
	 */
	public final void addSED(SED newSED)
	{
		// Duplicates are not checked, so a SED added twice is kept twice.
		this.seds.add(newSED);
	}

	/**
	 * Removes an updated SED to this axis (that's a bad idea to remove a SED in almost all cases !).
	 * 
	 * @param sedToRemove
	 *            the sed to remove
	 */
	public final void removeSED(SED sedToRemove)
	{
		// Removes the first occurrence only.
		this.seds.remove(sedToRemove);
	}

	/**
	 * Removes all seds belonging to this unit.
	 * 
	 */
	public final void removeAllSEDs()
	{
		this.seds.clear();
	}

	/**
	 * Notifies all the updated sed, this axis has changed !
	 * 
	 */
	protected abstract void notifySEDs();

	// =============================
	// == Comparison methods ==
	// =============================

	/**
	 * Compares current object to another one (by the axis name).
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		// Axes are equal by name alone, whatever their quantities or selection.
		if (obj instanceof AxisUnit && ((AxisUnit) obj).getName().equals(getName()))
			return true;

		return false;
	}

	/**
	 * Returns the current quantity.
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Requires a selected quantity: with NONE, getQuantity() returns null here.
		return getQuantity().toString();
	}
}
