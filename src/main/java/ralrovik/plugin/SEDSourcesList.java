package ralrovik.plugin;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import ralrovik.sed.SED;
import ralrovik.sed.source.SEDIterator;
import ralrovik.sed.source.SEDSource;

/**
 * List of the SED sources of the plugin. A source is listed only once.
 * The list is changed by the synchronization worker while the GUI walks it, so it is synchronized
 * and its iterators walk a copy of it.
 */
public class SEDSourcesList {

	/** The listed sources, in their order of addition. */
	protected final Vector<SEDSource> sources;

	/** @param initialCapacity	the number of sources the list can hold before growing. */
	public SEDSourcesList(final int initialCapacity) {
		sources = new Vector<SEDSource>(initialCapacity);
	}

	/** @return true if the source has been added, false if it is already listed. */
	public synchronized boolean add(final SEDSource src) {
		return !sources.contains(src) && sources.add(src);
	}

	public SEDSource get(final int index) {
		return sources.get(index);
	}

	public Iterator<SEDSource> iterator() {
		return Arrays.asList(toArray()).iterator();
	}

	public SEDSource[] toArray() {
		return sources.toArray(new SEDSource[0]);
	}

	public int size() {
		return sources.size();
	}

	public synchronized boolean remove(final SEDSource src) {
		return sources.remove(src);
	}

	/** @return the removed source, or null if the index is out of the list. */
	public synchronized SEDSource remove(final int index) {
		return (index < 0 || index >= sources.size()) ? null : sources.remove(index);
	}

	/** @return an iterator over every SED of every source, groups included, in list order. */
	public Iterator<SED> getSEDs() {
		return new SEDIterator(iterator());
	}

}
