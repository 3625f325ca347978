package ralrovik.sed;

import java.util.Comparator;

/** Cette classe permet de comparer et trier différents points d'un SED.
 * La comparaison se fait selon une relation d'ordre (no order, abscisses, ordonnées).
 */
public final class PointComparator implements Comparator<SEDPoint> {

	/** Epsilon indiquant la marge d'erreur pour la comparaison des abscisses et des ordonnées. */
	public static final double		COMP_EPSILON = 1e-5;

	/**Selon cet ordre, les points ne sont pas triés. */
	public static final int NO_ORDER = 0;

	/**Selon cet ordre, les points sont triés par ordre croissant selon leurs abscisses. */
	public static final int ABSCISSA_ORDER = 1;

	/**Selon cet ordre, les points sont triés par ordre croissant selon leurs ordonnées. */
	public static final int ORDINATE_ORDER = 2;

	/**L'ordre selon lequel vont être comparés les points. */
	protected int pointOrder;

	/** Construit l'objet en initialisant son ordre de comparaison à {@link #ABSCISSA_ORDER}.
	 */
	public PointComparator(){
		pointOrder = PointComparator.ABSCISSA_ORDER;
	}

	/** Construit l'objet en initialisant son ordre de comparaison.
	 * @param order  l'ordre de comparaison des points. */
	public PointComparator(final int order){
		// An out-of-range order falls back to ABSCISSA_ORDER here, while setPointOrder rejects it
		// and keeps the current order.
		if ( order < NO_ORDER || order > ORDINATE_ORDER ) pointOrder = ABSCISSA_ORDER;
		else pointOrder = order;
	}

	/**
	 * @return l'identifiant de l'ordre selon lequel les points sont comparés.
	 */
	public final int getPointOrder(){ return pointOrder; }

	/** Change l'ordre de comparaison des points.
	 * Si l'ordre demandé n'est pas l'un de {@link #NO_ORDER}, {@link #ABSCISSA_ORDER} et {@link #ORDINATE_ORDER} : l'ordre ne changera pas.
	 * @param iOrder l'identifiant de l'ordre à utiliser
	 * @return <i>true</i> en cas de succès du changement, <i>false</i> en cas d'erreur avec l'identifiant demandé.
	 */
	public final boolean setPointOrder(final int iOrder){
		if ( iOrder < NO_ORDER || iOrder > ORDINATE_ORDER ) return false;
		else pointOrder = iOrder;
		return true;
	}

	/** Compare les deux valeurs doubles données.
	 * Epsilon vaut {@value #COMP_EPSILON}.
	 * @param v1  la première valeur à comparer
	 * @param v2  la seconde valeur à comparer
	 * @return <ul>
	 * 		<li>0  si les deux valeurs sont égales à epsilon près,</li>
	 * 		<li>1  si v1 &gt; v2 à epsilon près,</li>
	 * 		<li>-1 si v1 &lt; v2 à epsilon près.</li>
	 * </ul>
	 */
	public static final int compare(final double v1, final double v2){
		// The epsilon is absolute, not relative. compare(1.000004, 1.0) gives 0 because the
		// difference is 4e-6, and compare(1.0, 1.00002) gives -1. Any two values both below 1e-5
		// in magnitude compare equal.
		double diff = v1-v2;
		if ( Math.abs(diff) < COMP_EPSILON ) return 0;
		else{
			// A NaN value fails both tests, so it yields -1 whichever side it is on.
			if ( diff > 0.0 ) return 1;
			else return -1;
		}
	}

	/** Compare les deux objets en paramètres.
	 * @param p1  l'objet de l'indice i, d'indice inférieur à celui de p2
	 * @param p2  l'objet de l'indice j, d'indice supérieur à celui de p1
	 * @return <ul>
	 * 			<li>0 si l'un des points est null ou si les deux points sont égaux</li>
	 * 			<li>si <i>{@link #pointOrder} = {@link #NO_ORDER}</i> : 1</li>
	 * 			<li>si <i>{@link #pointOrder} = {@link #ABSCISSA_ORDER}</i> : [compare(x1,x2)] puis [compare(y1,y2)]</li>
	 * 			<li>si <i>{@link #pointOrder} = {@link #ORDINATE_ORDER}</i> : [compare(y1,y2)] puis [compare(x1,x2)]</li>
	 * 		</ul>
	 */
	@Override
	public int compare(final SEDPoint p1, final SEDPoint p2){
		try{
			// equals checks original values, units and surface exactly, whereas the ordering below
			// uses current coordinates with the epsilon. Points that are not equal but lie within
			// the epsilon on both axes also give 0.
			if ( p1 == null || p2 == null || p1.equals(p2) ) return 0;
			else{
				double p1X=p1.getX(), p1Y=p1.getY(), p2X=p2.getX(), p2Y=p2.getY();
				switch( pointOrder ){
					case ABSCISSA_ORDER:{
						int comp = compare(p1X,p2X);
						// Equal abscissas are tie-broken by ordinate, so the order is
						// lexicographic on (x, y).
						return ( comp == 0 ) ? compare(p1Y,p2Y) : comp;
					}
					case ORDINATE_ORDER:{
						int comp = compare(p1Y,p2Y);
						return ( comp == 0 ) ?  compare(p1X,p2X) : comp;
					}
					// NO_ORDER answers 1 for every non-equal pair, whichever point is given first.
					default:return 1;
				}
			}
		}catch(ClassCastException ex){
			return 0;
		}
	}

}
