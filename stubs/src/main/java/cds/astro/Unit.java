// STAND-IN: replaces the host's unit library, which cannot be had here.
// A small real parser: factors joined by '/', '.' or '*', each an optional SI prefix and a
// symbol with an optional integer power ("m2", "cm-2", "m^2", "m**2"), parentheses allowed.
package cds.astro;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class Unit {

	/** Base dimensions: metre, kilogram, second, kelvin. */
	private static final int NB_DIMS = 4;

	/** Known symbols: {SI factor, m, kg, s, K}. Angles (sr, rad, deg...) are dimensionless. */
	private static final Map<String, double[]> SYMBOLS = new HashMap<String, double[]>();
	/** SI prefixes and their factors. */
	private static final Map<String, Double> PREFIXES = new HashMap<String, Double>();

	static {
		SYMBOLS.put("m", new double[]{1, 1, 0, 0, 0});
		SYMBOLS.put("s", new double[]{1, 0, 0, 1, 0});
		SYMBOLS.put("Hz", new double[]{1, 0, 0, -1, 0});
		SYMBOLS.put("g", new double[]{1e-3, 0, 1, 0, 0});
		SYMBOLS.put("K", new double[]{1, 0, 0, 0, 1});
		SYMBOLS.put("J", new double[]{1, 2, 1, -2, 0});
		SYMBOLS.put("erg", new double[]{1e-7, 2, 1, -2, 0});
		SYMBOLS.put("W", new double[]{1, 2, 1, -3, 0});
		SYMBOLS.put("Jy", new double[]{1e-26, 0, 1, -2, 0});
		SYMBOLS.put("Angstrom", new double[]{1e-10, 1, 0, 0, 0});
		SYMBOLS.put("sr", new double[]{1, 0, 0, 0, 0});
		SYMBOLS.put("rad", new double[]{1, 0, 0, 0, 0});
		SYMBOLS.put("deg", new double[]{Math.PI / 180, 0, 0, 0, 0});
		SYMBOLS.put("arcmin", new double[]{Math.PI / 180 / 60, 0, 0, 0, 0});
		SYMBOLS.put("arcsec", new double[]{Math.PI / 180 / 3600, 0, 0, 0, 0});
		String[] names = {"y", "z", "a", "f", "p", "n", "u", "m", "c", "d", "da", "h", "k", "M", "G", "T", "P", "E", "Z", "Y"};
		double[] powers = {-24, -21, -18, -15, -12, -9, -6, -3, -2, -1, 1, 2, 3, 6, 9, 12, 15, 18, 21, 24};
		for (int i = 0; i < names.length; i++)
			PREFIXES.put(names[i], Math.pow(10, powers[i]));
	}

	/** Factor of this unit in SI. */
	final double factor;
	/** Powers of the base dimensions. */
	final int[] dims = new int[NB_DIMS];

	private final String text;
	private int pos = 0;

	/** Parses the given unit.
	 * @throws ParseException	if a symbol is unknown or the syntax is wrong. */
	public Unit(String symbol) throws ParseException {
		text = symbol == null ? "" : symbol.trim();
		double[] parsed = parseExpression();
		if (pos != text.length() || text.isEmpty())
			throw new ParseException("Incorrect unit: \"" + text + "\"", pos);
		factor = parsed[0];
		for (int d = 0; d < NB_DIMS; d++)
			dims[d] = (int)parsed[d + 1];
	}

	/** Tells whether both units have the same dimension. */
	public boolean isCompatibleWith(Unit other) {
		return java.util.Arrays.equals(dims, other.dims);
	}

	/** expression := term (('/' | '.' | '*') term)* */
	private double[] parseExpression() throws ParseException {
		double[] result = parseTerm();
		while (pos < text.length() && "/.*".indexOf(text.charAt(pos)) >= 0) {
			boolean divide = text.charAt(pos++) == '/';
			result = combine(result, parseTerm(), divide ? -1 : 1);
		}
		return result;
	}

	/** term := ('(' expression ')' | [prefix] symbol) [power] */
	private double[] parseTerm() throws ParseException {
		double[] term;
		if (pos < text.length() && text.charAt(pos) == '(') {
			pos++;
			term = parseExpression();
			if (pos >= text.length() || text.charAt(pos) != ')')
				throw new ParseException("Missing ')' in \"" + text + "\"", pos);
			pos++;
		} else {
			int start = pos;
			while (pos < text.length() && Character.isLetter(text.charAt(pos)))
				pos++;
			term = symbol(text.substring(start, pos), start);
		}
		return combine(new double[]{1, 0, 0, 0, 0}, term, parsePower());
	}

	private int parsePower() throws ParseException {
		if (text.startsWith("**", pos))
			pos += 2;
		else if (text.startsWith("^", pos))
			pos++;
		int start = pos;
		if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+'))
			pos++;
		while (pos < text.length() && Character.isDigit(text.charAt(pos)))
			pos++;
		if (start == pos)
			return 1;
		try {
			return Integer.parseInt(text.substring(start, pos).replace("+", ""));
		} catch (NumberFormatException e) {
			throw new ParseException("Incorrect power in \"" + text + "\"", start);
		}
	}

	private static double[] symbol(String name, int offset) throws ParseException {
		if (SYMBOLS.containsKey(name))
			return SYMBOLS.get(name).clone();
		for (int len = 2; len >= 1; len--) {
			if (name.length() > len && PREFIXES.containsKey(name.substring(0, len)) && SYMBOLS.containsKey(name.substring(len))) {
				double[] s = SYMBOLS.get(name.substring(len)).clone();
				s[0] *= PREFIXES.get(name.substring(0, len));
				return s;
			}
		}
		throw new ParseException("Unknown unit symbol: \"" + name + "\"", offset);
	}

	/** Returns left * right^power. */
	private static double[] combine(double[] left, double[] right, int power) {
		double[] result = left.clone();
		result[0] *= Math.pow(right[0], power);
		for (int d = 1; d <= NB_DIMS; d++)
			result[d] += right[d] * power;
		return result;
	}

	@Override
	public String toString() {
		return text;
	}
}
