// STAND-IN: replaces the host's unit converter, which cannot be had here.
// It converts between two units of the same dimension, parsed by the stand-in Unit.
package cds.astro;

import java.text.ParseException;

public class Converter {

	/** Factor from the source unit to the destination one. */
	private final double factor;

	/** Builds a converter between the two units.
	 * @throws ParseException	if a unit is unknown, or if they do not have the same dimension. */
	public Converter(String from, String to) throws ParseException {
		Unit uFrom = new Unit(from), uTo = new Unit(to);
		if (!uFrom.isCompatibleWith(uTo))
			throw new ParseException("\"" + from + "\" can not be converted into \"" + to + "\"", 0);
		factor = uFrom.factor / uTo.factor;
	}

	/** Gives the value, expressed in the source unit, in the destination unit. */
	public double convert(double value) {
		return value * factor;
	}
}
