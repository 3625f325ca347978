package ralrovik.sed.source;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import ralrovik.sed.SED;

/** Une source pouvant contenir plusieurs sources.<br>
 * Un SourcesGroup implémente l'interface Iterable afin de pouvoir parcourir facilement ses sources dans une boucle for.<br>
 */
public abstract class SourcesGroup implements SEDSource, Iterable<SEDSource>, SEDSourceListener{

	/** Liste des sources composant cette source. */
	protected final Vector<SEDSource> vSources = new Vector<SEDSource>(2, 10);

	/** Indique si cette source est figée. Par défaut, cet attribut est à <i>false</i>. Cet état est propagé aux sources contenues, ainsi qu'à toute source annonçant l'ajout d'un SED. */
	protected boolean frozen=false;

	/** Les listeners suivant l'évolution de cette source. */
	protected final Vector<SEDSourceListener> listeners = new Vector<SEDSourceListener>();

	/**
	 * {@inheritDoc}.<br>
	 * Ces listeners suivent les ajouts/suppressions des SED de cette source.<br>
	 */
	@Override
	public boolean addSEDSourceListener(SEDSourceListener l) {
		if( listeners.contains(l) ) return false;
		else return listeners.add(l);
	}
	@Override
	public boolean removeSEDSourceListener(SEDSourceListener l) {
		return listeners.remove(l);
	}

	@Override
	public final void sedAdded(SED newSed, SEDSource src) {
		// On enclenche la chaine :
		for(SEDSourceListener l:listeners)
			l.sedAdded(newSed, src);

		// Every source announcing a SED takes the group's frozen state, overriding its own.
		src.freeze(frozen);
	}

    @Override
	public final void sedRemoved(SED removedSed, SEDSource src) {
		// On enclenche la chaine :
    	for(SEDSourceListener l:listeners)
			l.sedRemoved(removedSed, src);
	}

	@Override
	public void freeze(boolean freezeOrNot){
		frozen = freezeOrNot;

		// Only direct sources are set here; nested groups pass the state further in their own
		// freeze.
		for(SEDSource src:vSources)
			src.freeze(freezeOrNot);
	}

	@Override
	public boolean isFrozen() {
		return frozen;
	}

    @Override
    public boolean update() {
		return update(false);
    }

	@Override
	public boolean update(boolean forceUpdate){
		// If the group's own update fails, no contained source is updated.
		boolean updated = primaryUpdate(forceUpdate); // Met à jour le groupe, voire le SED résultant
		if( updated ){
			for(final Iterator<SEDSource> it=vSources.iterator(); it.hasNext(); ){ // On met à jour toutes les sources non congelées.
				final SEDSource source = it.next();
				// The call comes before && so every unfrozen source is updated even after an
				// earlier failure. The result is false if any of them failed.
				if( !source.isFrozen() ) updated = source.update(forceUpdate) && updated;
			}
			return updated;
		}
		else return updated;
	}

    /** Effectue la mise à jour ** primaire (c'est à dire : du groupe, voire de son SED résultant) ** de cette source.<br>
     * Seulement lorsque cette fonction est terminée, si elle n'a pas échoué, les sources contenues non figées seront
     * mises à jour.
     * @param forceUpdate <i>true</i> si la mise à jour est forcée, <i>false</i> sinon.<br>
     * Cette fonction est appelée par {@link #update(boolean)}, mais sans prendre en compte l'attribut {@link #frozen}.
     * @return true si la mise à jour s'est bien effectuée, et donc que celle des sous-sources éventuelles va
     * être enclenchée.
     */
    protected abstract boolean primaryUpdate(boolean forceUpdate);

	/**
	 * @return l'itérateur sur les <b>sources</b> contenues dans cette source
	 */
	public final Iterator<SEDSource> getSources(){ return vSources.iterator(); }

	/**
	 * @return l'itérateur sur les <b>sources</b> contenues dans cette source.
	 * Il s'agit de {@link #getSources()}.
	 */
	@Override
	public final Iterator<SEDSource> iterator() {
		return getSources();
	}

	/** @param indSource index de la source à récupérer dans la liste
	 *  @return La source demandée (null en cas d'erreur). */
	public final SEDSource getSource(int indSource){
		try {
			// Vector.get throws ArrayIndexOutOfBoundsException for a negative or too large index,
			// and both cases return null.
			return vSources.get(indSource);
		} catch (ArrayIndexOutOfBoundsException ex) {
			return null;
		}
	}

	public final int getNbSources() {return vSources.size();}

	@Override
	public SED getSED() {
		return getSED(0);
	}

	/**
	 * @return	l'itérateur sur les SEDs contenus dans cette source. Certaines sources peuvent
	 * 		ne pas avoir de SED.
	 */
	public Iterator<SED> getSEDs(){
		// The synchronization worker adds and removes sources while the GUI walks the SEDs: the
		// walk goes over a copy of the sources.
		return new SEDIterator(new ArrayList<SEDSource>(vSources).iterator());
	}

	/**
	 * Retourne le SED à la position donnée parmi tous les SEDs de ce groupe, y compris ceux des sous-groupes.
	 * @param pos la position parmi les SED
	 * @return le SED demandé, ou le dernier SED si la position dépasse leur nombre, null s'il n'y a aucun SED.
	 */
	public SED getSED(int pos){
		final Iterator<SED> it = getSEDs();

		SED sed=null;

		// The test pos > i runs before the increment, so pos 0 calls next() once and pos 2 three
		// times. A negative pos returns null, and a pos past the count returns the last SED.
		for(int i=-1; pos > i++ && it.hasNext(); )
			sed = it.next();

		return sed;
	}

	@Override
	public boolean hasSED() {
		// Walks the SEDs of all nested sources without starting any load.
		if( getSED(0) != null ) return true;
		else return false;
	}

	/** @return le nombre de SED contenus par {@link #getSEDs()} */
	public int getNbSEDs(){
		// Counts by walking the whole iterator, so the cost grows with the number of sources.
		final Iterator<SED> it = getSEDs();
		int c=0;
		while( it.hasNext() ){
			it.next();
			c++;
		}

		return c;
	}

	@Override
	public void removeSED(){
		removeSED(0);
	}

	public void removeSED(int pos){
		// A negative or too large position removes nothing.
		if( pos < 0 ) return;

		final Iterator<SED> it = getSEDs();
		for(int i=0; it.hasNext(); ){
			it.next();
			if( pos==(i++) ){
				it.remove();
				break;
			}
		}
	}

	/** Supprime tous les SEDs et les sources de ce groupe. */
	public void clear(){
		// Each SED is removed while its source is still listed, so removal notifications go out
		// before the list is emptied.
		for(SEDSource src:vSources){
			if( src instanceof SourcesGroup )
				((SourcesGroup)src).clear();
			else src.removeSED();
		}

		vSources.clear();
	}

}
