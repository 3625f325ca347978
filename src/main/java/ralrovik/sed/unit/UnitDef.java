/*
 * Holds a unit's plain symbol and its Unicode form. Only the plain symbol sets identity, in both
 * equality and text output.
 */
package ralrovik.sed.unit;

public class UnitDef {

	public final String symbol;
	public String unicodeSymbol;

	/**
	 * With one argument, the plain symbol also serves as the Unicode form.
	 */
	public UnitDef(final String unitSymbol) {
		this(unitSymbol, unitSymbol);
	}

	public UnitDef(final String unitSymbol, final String unicodeUnitSymbol) {
		symbol = unitSymbol;
		unicodeSymbol = unicodeUnitSymbol;
	}

	public String toString(){
		return symbol;
	}

	/**
	 * Compares by symbol alone, so units whose Unicode forms differ still count as equal.
	 */
	public boolean equals(final Object obj){
		if (obj instanceof UnitDef && ((UnitDef)obj).symbol.equals(symbol))
			return true;
		else
			return false;
	}

}
