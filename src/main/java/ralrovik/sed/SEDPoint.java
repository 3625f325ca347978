package ralrovik.sed;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.plugin.AladinImage;

/** Classe générique pour les points (valeur, superficie) des SED.<br>
 * Les valeurs d'origine de ces points sont constantes.<br>
 * Leurs coordonnées courantes cependant dépendent des axes du SED contenant ce point.<br>
 * <br>Un point est décrit, avec ses coordonnées, sur 2 dimensions : X (abscisse) et Y (ordonnée).<br>
 * Les propriétés de ce point seront données pour ces deux dimensions, avec leur unité respective.<br>
 * De plus, un point contient une "surface".
 */
public class SEDPoint implements Exportable{

	/** L'abscisse d'origine du point. */
	protected final double originalX;
	/** L'unité de l'abscisse d'origine du point. */
	protected final String originalXUnit;

	/** L'ordonnée d'origine du point. */
	protected final double originalY;
	/** L'unité de l'ordonnée d'origine du point. */
	protected final String originalYUnit;

	/** La surface du point. */
	protected double surface;

	/** Le SED contenant ce point.<br>Null si ce point est créé de façon indépendante sans SED contenant. */
	protected SED sed = null;

	/** L'abscisse courante du point convertie selon l'unité de son SED contenant. */
	protected double currentX;
	/** L'ordonnée courante du point convertie selon l'unité de son SED contenant. */
	protected double currentY;

	/** L'image associée à ce point, null si ce point n'a pas d'image associée, à laquelle cas il s'agit d'une simple observation. */
	protected AladinImage image = null;

	/** Construit un nouvel objet modélisant un point de SED, avec une surface de 1.<br>
	 * @param xValue      l'abscisse du spectre sur l'axe X
	 * @param xUnit       l'unité de l'abscisse
	 * @param yValue      l'ordonnée du spectre sur l'axe Y
	 * @param yUnit       l'unité de l'ordonnée
	 */
	public SEDPoint(final double xValue, final String xUnit, final double yValue, final String yUnit){
		this(xValue, xUnit, yValue, yUnit, 1.0);
	}

	/** Construit un nouvel objet modélisant un point de SED, avec sa surface.<br>
	 * @param xValue		l'abscisse du spectre sur l'axe X
	 * @param xUnit			l'unité de l'abscisse
	 * @param yValue		l'ordonnée du spectre sur l'axe Y
	 * @param yUnit			l'unité de l'ordonnée
	 * @param surfa			la "surface" du point
	 */
	public SEDPoint(final double xValue, final String xUnit, final double yValue, final String yUnit, final double surfa){
		originalX = xValue;
		originalXUnit = xUnit;

		originalY = yValue;
		originalYUnit = yUnit;

		this.surface = surfa;

		// The current coordinates start at the original values and stay so until setSed converts
		// them to the axes of a containing SED.
		currentX = originalX;
		currentY = originalY;
	}


	/** Construit un nouvel objet SEDPoint depuis une image, et l'associe à cette image.<br>
	 * @param img		l'image servant de base pour créer le point : la longueur d'onde et les unités
	 * 					sont récupérées à partir de sa caractérisation.
	 * @param value		l'ordonnée du point
	 * @param surface	la "surface" du point
	 */
	public SEDPoint(final AladinImage img, double value, double surface){
		// img and its characterization must be non-null. The abscissa and its unit come from the
		// wavelength, and the ordinate unit from the flux unit.
		this(img.getCharacterization().getWavelength(), img.getCharacterization().getWavelengthUnit(), value, img.getCharacterization().getFluxUnit(), surface);
		// The image can only be set after the delegating call, which must come first in the
		// constructor.
		image = img;
	}


	/** Construit une copie du point donné. Cette copie a les mêmes valeurs d'origine, la même surface et la même image associée. Elle ne pointe pas vers le même SED contenant.*/
	public SEDPoint(final SEDPoint pt){
		sed = null;
		originalX = pt.originalX;
		originalXUnit = pt.originalXUnit;
		originalY = pt.originalY;
		originalYUnit = pt.originalYUnit;
		surface = pt.surface;
		image = pt.image;
		// The copy has no SED, so its current coordinates are reset to the originals rather than
		// copied. Giving it a SED recomputes them.
		currentX = pt.originalX;
		currentY = pt.originalY;
	}

	/**
	 * @return 	l'abscisse d'origine du point, potentiellement différente de celle
	 * 			courante, à cause d'un changement d'unité du SED associé
	 */
	public final double getOriginalX(){ return originalX; }
	/** @return l'unité de l'abscisse d'origine du point */
	public final String getOriginalXUnit(){ return originalXUnit; }

	/**
	 * @return 	l'ordonnée d'origine du point, potentiellement différente de celle
	 * 			courante, à cause d'un changement d'unité du SED associé
	 */
	public final double getOriginalY(){ return originalY; }
	/** @return l'unité de l'ordonnée d'origine du point */
	public final String getOriginalYUnit(){ return originalYUnit; }

	/** @return la taille surfacique d'appréciation du point */
	public final double getSurface(){ return surface; }

	/**
	 * @return le SED contenant ce point.
	 */
	public final SED getSed(){ return sed; }

	/** Définit le nouveau SED ayant ce point, puis recalcule ses coordonnées courantes.
	 * @param sed	le nouveau SED parent
	 */
	protected final void setSed(SED sed){ this.sed = sed; updateX(); updateY(); }

	/**
	 * @return l'abscisse courante du point convertie
	 * 		selon l'unité de son SED contenant.
	 * 		Cette abscisse peut différer de son abscisse d'origine,
 	 * 		s'il y a eu un changement d'unité suite à un changement de
 	 * 		paramétrage du SED contenant.
	 */
	public final double getX(){ return currentX; }
	/**
	 * @return l'unité courante de l'abscisse : celle de l'axe X du SED contenant,
	 * 		ou l'unité d'origine si ce point n'a pas de SED contenant.
	 */
	public final String getXUnit(){ return sed==null ? getOriginalXUnit() : sed.getXAxis().getUnit().symbol; }

	/**
	 * @return l'ordonnée courante du point convertie
	 * 		selon l'unité de son SED contenant.
	 * 		Cette ordonnée peut différer de son ordonnée d'origine,
	 * 		s'il y a eu un changement d'unité suite à un changement de
	 * 		paramétrage du SED contenant.
	 */
	public final double getY(){ return currentY; }
	/**
	 * @return l'unité courante de l'ordonnée : celle de l'axe Y du SED contenant,
	 * 		ou l'unité d'origine si ce point n'a pas de SED contenant.
	 */
	public final String getYUnit(){ return sed == null ? getOriginalYUnit() : sed.getYAxis().getUnit().symbol; }

	/**
	 * @return l'instance de l'image associée à ce point */
	public final AladinImage getImage(){ return image;	}
	/**
	 * Remplace l'image associée avec la nouvelle image donnée. Si null, cela implique que le point
	 * n'a pas d'image associée, à laquelle cas il s'agit d'une simple observation.
	 * @param img l'instance de la nouvelle image associée à ce point, null si ce point n'a pas d'image associée, à laquelle cas il s'agit d'une simple observation.
	 */
	public final void setImage(final AladinImage img){ image = img;	}

	/** Recalcule l'abscisse en fonction de l'axe X de son SED contenant, et de sa propre unité. */
	public void updateX(){
		// Without a containing SED, the original value is the current one.
		if ( sed == null ) currentX = originalX;
		else{
			try {
				currentX = sed.getXAxis().convert(this);
			} catch (SEDException se) {
				// The conversion error is logged rather than thrown, and the coordinate becomes
				// NaN. PointComparator.compare reports NaN as -1 against any value.
				currentX = Double.NaN;
				ErrorsLog.getCurrentInstance().addException(se);
			}
		}
	}

	/** Recalcule l'ordonnée en fonction de l'axe Y de son SED contenant, et de sa propre unité. */
	public void updateY(){
		if ( sed == null ) currentY = originalY;
		else{
			try{
				currentY = sed.getYAxis().convert(this);
			}catch( SEDException se ){
				// Same handling as updateX: NaN plus a logged error.
				currentY = Double.NaN;
				ErrorsLog.getCurrentInstance().addException(se);
			}
		}
	}

	@Override
	public boolean equals(Object obj){
		// Only the original values (compared exactly), their units (ignoring case) and the surface
		// take part. The current coordinates, the SED and the image play no part, so a copy made
		// by the copy constructor is equal to its source.
		if ( obj instanceof SEDPoint ) {
			final SEDPoint p2 = (SEDPoint)obj;
			if ( originalX != p2.originalX || !originalXUnit.equalsIgnoreCase(p2.originalXUnit) || originalY != p2.originalY || !originalYUnit.equalsIgnoreCase(p2.originalYUnit) ) return false;
			return ( surface == p2.surface );
		}
		else return false;
	}

	@Override
	public int hashCode(){
		// From the values equals compares, with the units in lower case as equals ignores their case.
		return java.util.Objects.hash(originalX, originalXUnit.toLowerCase(), originalY, originalYUnit.toLowerCase(), surface);
	}

	@Override
	public String toString() {
		// Shows current coordinates and units, each value passed through ToolBox.format, e.g. "(
		// 12.5nm ; 3.2E-3Jy )".
		return (new StringBuilder("( ")).append(ToolBox.format(getX())).append(getXUnit()).append(" ; ").append(ToolBox.format(getY())).append(getYUnit()).append(" )").toString();
	}

	/* ********************************************** METHODES D'EXPORT  ************************************************* */

	@Override
	public String toASCIIFormat(final String sep) {
		// Exports the current converted values at full precision through String.valueOf, without
		// units.
		return new StringBuilder(String.valueOf(getX())).append(sep).append(getY()).toString();
	}

	@Override
	public String toVOTableFormat(final String linePrefix) {
		// A null prefix is written as nothing.
		return (new StringBuilder(String.valueOf((linePrefix != null) ? linePrefix : "")))
					.append("<TR><TD>").append(getX())
					.append("</TD><TD>").append(getY())
					.append("</TD></TR>\n")
				.toString();
	}

	@Override
	public String toXMLFormat(final String linePrefix) {
		final StringBuffer xml = new StringBuffer();

		// linePrefix starts every emitted line, and nested tags add tabs after it. The values
		// written are the current converted coordinates.
		xml.append(linePrefix).append("<Point>\n");

			xml.append(linePrefix).append("\t<SpectralAxis>\n");
				xml.append(linePrefix).append("\t\t<Value>").append(getX()).append("</Value>\n");
			xml.append(linePrefix).append("\t</SpectralAxis>\n");

			xml.append(linePrefix).append("\t<FluxAxis>\n");
				xml.append(linePrefix).append("\t\t<Value>").append(getY()).append("</Value>\n");
			xml.append(linePrefix).append("\t</FluxAxis>\n");

		xml.append(linePrefix).append("</Point>\n");

		return xml.toString();
	}

}
