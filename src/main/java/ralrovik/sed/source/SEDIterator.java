package ralrovik.sed.source;

import java.util.Iterator;
import java.util.NoSuchElementException;

import ralrovik.sed.SED;

/** Un objet de ce type permet de parcourir tous les SED d'un agrégat de sources.<br>
 * Cela permet par exemple de parcourir tous les SED d'un {@link SourcesGroup}, y compris ceux de ses sous-groupes.<br>
 */
public final class SEDIterator implements Iterator<SED> {

	/** L'itérateur sur les sources contenant les SEDs à atteindre. */
	protected Iterator<SEDSource> itSources;

	/** La source courante. */
	protected SEDSource source = null;
	/** L'itérateur sur les SEDs de la source courante, s'il s'agit d'un groupe. */
	protected Iterator<SED> itSed = null;

	/** La source précédente. */
	protected SEDSource previousSource = null;
	/** L'itérateur sur les SEDs de la source précédente, s'il y a. */
	protected Iterator<SED> previousItSed = null;

	/** Construit un nouvel itérateur sur les sources données. Les SEDs des groupes de sources sont parcourus de façon récursive.
	 * @param parent l'itérateur sur les sources sur lesquelles s'effectue l'itération.
	 */
	public SEDIterator(final Iterator<SEDSource> parent){
		this.itSources = parent;

		// The iterator is positioned on the first source with a SED, so hasNext() is valid right
		// after construction.
		searchNextSource();
	}

	@Override
	public boolean hasNext() {
		if( source != null ) return true;
		else return false;
	}

	@Override
	public SED next() {
		if( !hasNext() ) throw new NoSuchElementException("No next SED !");
		else{
			SED nextSed=null;

			// Mémorise l'origine du SED retourné, pour remove()
			previousSource = source; previousItSed = itSed;

			// A plain source yields exactly one SED. A group yields every SED from its getSEDs(),
			// itself a SEDIterator, so nested groups are walked recursively.
			if( itSed == null ) nextSed = source.getSED();
			else nextSed = itSed.next();

			// Advances only once the current group is exhausted.
			if( itSed == null || !itSed.hasNext() )
				searchNextSource();

			return nextSed;
		}
	}

	@Override
	public void remove() {
		if( previousSource == null ) throw new IllegalStateException("No SED to remove ! You must call the function SEDIterator.next() to remove the returned SED from its SEDSource !");
		else{
			// A SED from a plain source is removed through that source, which notifies listeners.
			// One from a group is removed through the group's iterator.
			if( previousItSed == null ) previousSource.removeSED();
			else previousItSed.remove();
		}
	}

	/** Recherche la prochaine source ayant un SED et l'enregistre comme prochaine source à utiliser par {@link #next()}. */
	protected void searchNextSource(){
		previousSource = source; previousItSed = itSed;
		itSed = null;

		boolean hasSed=false;
		while( !hasSed && itSources.hasNext() ){
			source = itSources.next();

			if( source instanceof SourcesGroup ){
				itSed = ((SourcesGroup)source).getSEDs();
				// Groups with no SED and plain sources without one are skipped. hasSED() is used,
				// so no load is started.
				hasSed = itSed.hasNext();
			}
			else hasSed = source.hasSED();
		}

		// Plus aucune source n'a de SED : fin de l'itération
		if( !hasSed ){
			// Dropping the source iterator marks the end, and hasNext() then stays false.
			itSources = null;
			source = null;
			itSed = null;
		}
	}

}
