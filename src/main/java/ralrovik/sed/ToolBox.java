package ralrovik.sed;

import cds.astro.Converter;
import cds.astro.Unit;

import java.text.DecimalFormat;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;

/** Cet ensemble de différentes fonctions utiles pour la gestion des SEDs (de part leur principe).
 */
public final class ToolBox{

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private ToolBox(){ }

	/** Format d'affichage classique dans le cas où les valeurs sont supérieures à 0 sans être trop grandes. */
	public static final DecimalFormat classicFormat = new DecimalFormat("##0.##");
	/** Format d'affichage scientifique, dans le cas où les valeurs sont nulles ou très grandes (supérieures à 1'000). */
	public static final DecimalFormat scientificFormat = new DecimalFormat("0.##E0");

	/** Indique si la valeur nécessite le format scientifique, ou non.
	 * @param val	la valeur
	 * @return {@link #scientificFormat} si |val| &lt; 1e-2 ou |val| &gt;= 1e3 ;
	 * 			{@link #classicFormat} sinon.
	 */
	public static final DecimalFormat whichFormat(final double val){
		DecimalFormat df = classicFormat;
		// The int casts truncate toward zero. (int)(val*100)==0 means |val| < 0.01, and
		// (int)val/1000 != 0 means |val| >= 1000. So 0.005 and 2500 get the scientific format,
		// while 12.5 gets the classic one. Zero and NaN cast to 0 and are scientific, and
		// magnitudes past the int range saturate and are scientific too.
		if ( (int)(val*100) == 0 || (int)val / 1000 != 0 ) df = scientificFormat;
		return df;
	}

	/** Formate la valeur donnée selon le format le plus approprié.
	 * @param val	la valeur à formater
	 * @return la valeur sous forme de chaine formatée.
	 * @see #whichFormat(double) */
	public static final String format(final double val){
		return whichFormat(val).format(val);
	}

	/** Permet de connaître un convertisseur adéquat entre deux unités.
	 * @param uSrc		la première unité
	 * @param uDest		la seconde unité
	 * @return Un convertisseur <i>uSrc</i>&lt;-&gt;<i>uDest</i> si elles sont
	 * 				compatibles, null sinon (par exemple janskys et secondes).
	 */
	public static final Converter getAppropriateConverter(final String uSrc, final String uDest){
		final String STERADIAN = "sr";
		Converter c=null;
		boolean isCompatible=false, isSRPresentFirst=(uSrc.indexOf(STERADIAN)>-1);

		// The check is on the plain text "sr": both units must contain it or neither. So "Jy/sr"
		// against "Jy" gives null without parsing either unit.
		if ( isCompatible=(isSRPresentFirst==(uDest.indexOf(STERADIAN)>-1)) ){ // Dans le cas de la superficie : il faut qu'elle figure soit dans les DEUX unités, soit dans aucune
			try{
				// Any parse or conversion error is swallowed and yields null, the same result as
				// incompatible units.
				Unit us = new Unit(uSrc), ud = new Unit(uDest);
				isCompatible = us.isCompatibleWith(ud);

				if ( isCompatible ) c = new Converter(uSrc, uDest);
			}catch( Exception e1 ){ }
		}
		return c;
	}

	/** Renvoie un convertisseur d'unité dont une des bornes est l'axe X, et l'autre la quantité donnée en paramètre.
	 * @param from	l'unité source
	 * @return un convertisseur, null si aucun n'a pu être créé
	 */
	public static final Converter getXConverter(final String from){
		Converter conv;
		try {
			final XAxis xUnit = new XAxis();
			// Tries the X axis unit for the wavelength, then for the frequency, and the first
			// compatible one wins.
			xUnit.setQuantity(XAxis.WAVELENGTH);

			if ( from == null || xUnit.getUnit().symbol == null ) return null;
			conv = getAppropriateConverter(from, xUnit.getUnit().symbol);

			if ( conv == null ){ // on essaie avec l'autre
				xUnit.setQuantity(XAxis.FREQUENCY);
				conv = getAppropriateConverter(from, xUnit.getUnit().symbol);
			}
			return conv;
		} catch (SEDException e) {
			ErrorsLog.getCurrentInstance().addException(e);
			return null;
		}
	}

	/** Renvoie un convertisseur d'unité dont une des bornes est l'axe Y, et l'autre la quantité donnée en paramètre.
	 * @param from	l'unité source
	 * @return un convertisseur, null si aucun n'a pu être créé
	 */
	public static final Converter getYConverter(final String from){
		if( from == null ) return null;

		// The intensity, nu.I(nu) and flux quantities are tried in that order and the first
		// compatible unit wins. A quantity whose unit has no symbol is skipped.
		final int[] types = {YAxis.INTENSITY, YAxis.NU_Inu, YAxis.FLUX};
		Converter conv=null;
		try {
			final YAxis yUnit = new YAxis(new XAxis());

			// Essaie chaque quantité de l'axe Y jusqu'à trouver un convertisseur
			for(int t=0; conv == null && t < types.length; t++){
				yUnit.setQuantity(types[t]);
				if( yUnit.getUnit().symbol != null )
					conv = getAppropriateConverter(from, yUnit.getUnit().symbol);
			}
			return conv;
		} catch (SEDException e) {
			ErrorsLog.getCurrentInstance().addException(e);
			return null;
		}
	}

	/** Permet de vérifier si la chaine donnée correspond à une unité YAxis cohérente. Accepte également les unités de température suffixées par [CMB] ou [RJ], à condition que l'unité qui précède soit compatible avec K.
	 * @param u l'unité à tester
	 * @return true si l'unité est cohérente, false sinon.
	 */
	public static boolean isYUnit(final String u){
		if( u == null || u.trim().isEmpty() ) return false;

		String temperatureType;
		int indTempType = u.lastIndexOf('[');

		// The index must be above 0, so a bare "[CMB]" or "[RJ]" has no unit before it and goes to
		// the ordinary Y check below. Only the last '[' counts.
		if( indTempType > 0 ){
			temperatureType = u.substring(indTempType).trim();

			if( temperatureType.equalsIgnoreCase("[CMB]") || temperatureType.equalsIgnoreCase("[RJ]") ){
				// e.g. "mK [rj]" is accepted when "mK" converts to K.
				return getAppropriateConverter(u.substring(0, indTempType).trim(), "K") != null;
			}
		}

		// Ainsi que les unités spécifiques d'Y normales :
		return getYConverter(u) != null;
	}

	/** Normalise les références au CMB (respectivement à Rayleigh-Jeans) : des unités telles que "{unité}   [cmb]" (resp. "{unité}   [rj]") seront transformées en "{unité} [CMB]" (resp. "{unité} [RJ]").
	 * @param u l'unité à normaliser
	 * @return l'unité normalisée (sans espaces superflus), null si l'unité donnée est null.
	 */
	public static String normalizeYUnit(final String u){
		if( u == null ) return null;

		int indTempType = u.lastIndexOf('[');
		if( indTempType > 0 ){
			String temperatureType = u.substring(indTempType).trim();
			if( temperatureType.equalsIgnoreCase("[CMB]") || temperatureType.equalsIgnoreCase("[RJ]") ){
				// e.g. "mK   [cmb]" becomes "mK [CMB]". Any other bracketed suffix is only
				// trimmed.
				return (new StringBuilder(u.substring(0, indTempType).trim())).append(" ").append(temperatureType.toUpperCase()).toString();
			}
		}

		return u.trim();
	}

}
