/*
 * Holds the SEDs read from one local file or one URL, whichever the constructor was given. Nothing
 * is read at construction. update() parses with SEDParser using the current X and Y axes, replaces
 * the stored list, and records the file's modification time, so later updates reparse only when
 * that time changes. A URL source never counts as modified, so only update(true) reloads it. Parse
 * errors go to the error log and leave the list empty.
 */
package ralrovik.sed.source.file;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.sed.SED;
import ralrovik.sed.source.SEDSource;
import ralrovik.sed.source.SEDSourceListener;
import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;
import ralrovik.votable.SEDParser;

public class FileSource implements SEDSource 
{
	public static final String FILE_TYPE = "FILE";
	
	/**
	 * Starts with room for one SED and grows ten at a time. Index 0 is the SED that the index-free
	 * getSED and removeSED use.
	 */
	protected final Vector<SED> seds = new Vector<SED>(1, 10);

	protected final File file;
	
	/**
	 * Zero until a file parse succeeds. File.lastModified also gives 0 for a missing file, so
	 * update() on a file that does not exist finds nothing modified, returns true and loads
	 * nothing.
	 */
	protected long modificationDate;
	
	protected final URL url;
	
	public FileSource(File f)
	{
		file = f;
		url = null;
	}
	
	public FileSource(URL url)
	{
		this.url = url;
		file = null;
	}
	
	public URL getURL() {
		return url;
	}
	
	public File getFile() {
		return file;
	}
	
	public boolean isURL() {
		if( url != null )	return true;
		return false;
	}
	
	@Override
	public String getName() {
		if( isURL() )
			return url.getFile();
		return file.getName();
	}
	
	@Override
	public String getType() {
		return FILE_TYPE;
	}
	
	public boolean isModified() {
		if( !isURL() && modificationDate != file.lastModified() )	
			return true;
		return false;
	}

	@Override
	public boolean addSEDSourceListener(SEDSourceListener l) {
		return false;
	}

	@Override
	public boolean removeSEDSourceListener(SEDSourceListener l) {
		return false;
	}

	@Override
	public boolean update() {
		return update(false);
	}
	
	@Override
	public boolean update(boolean force)
	{
		if( !force && !isModified() )
			return true;
		
		// Cleared before parsing, so a failed parse leaves no SED. The modification date is then
		// left unchanged, so the next update tries again.
		clear();

		SEDParser parser = new SEDParser(XAxis.getCurrentInstance(), YAxis.getCurrentInstance());
		try {

			if( isURL() )
				parser.parse(url);
			else {
				parser.parse(file);
				modificationDate = file.lastModified();
			}
			
			for(Iterator<SED> it = parser.getSEDs(); it.hasNext(); )
				seds.add(it.next());
			
			return true;
			
		} catch (Exception ex) {
    		ErrorsLog.getCurrentInstance().addException(new SEDException(
    			ex, "Error at line "+parser.getLineNumber()+" and column "+
				parser.getColumnNumber()+" while parsing the file "+(isURL()?url:file)
			));
		}
		
		return false;
	}
	
	public void highlight() {
	}
	
	public void freeze(boolean freezeOrNot) {
	}
	
	public boolean isFrozen() {
		return true;
	}
	
	@Override
	public SED getSED() {
		// Throws when the list is empty, so check hasSED first.
		return seds.get(0);
	}

	public SED getSED(int indSED) {
		return seds.get(indSED);
	}

	public Iterator<SED> getSEDs() {
		return seds.iterator();
	}

	public int getNbSEDs() {
		return seds.size();
	}

	@Override
	public boolean hasSED() {
		return !seds.isEmpty();
	}

	@Override
	public void removeSED() {
		seds.remove(0);
	}

	public void removeSED(int indSED) {
		seds.remove(indSED);
	}

	public void clear() {
		seds.clear();
	}

	@Override
	public String toASCIIFormat(String sep) {
		return null;
	}

	@Override
	public String toVOTableFormat(String linePrefix) {
		return null;
	}

	@Override
	public String toXMLFormat(String linePrefix) {
		return null;
	}
	
	
	public static void main(String args[]) throws Exception
	{
		FileSource src;
		YAxis.getCurrentInstance().setQuantity(YAxis.FLUX);

		System.out.println("##### FILE CASE #####");
		src = new FileSource(new File("photometry_examples/Examples Photometry/03-12-2010/UGC2826_IRAS_phot.xml"));
		// Prints 0, because the constructor reads nothing until update().
		System.out.println(src.getName()+" => "+src.getNbSEDs());
		src.update();
		System.out.println("\n"+src.getName()+" => "+src.getNbSEDs());

		System.out.println("\n##### URL CASE #####");
		src = new FileSource(new URL("http://cdsarc.u-strasbg.fr/viz-bin/votable/test?-source=2MASS-PSC&-c=lmc&-out.add=_RAJ,_DEJ&-oc.form=dec&-out.meta=DhuL&-out.max=999999&-c.rm=1.0&-out=_RAJ,_DEJ,_sed1"));
		System.out.println(src.getName()+" => "+src.getNbSEDs());
		src.update();
		System.out.println("\n"+src.getName()+" => "+src.getNbSEDs());
	}
}
