package ralrovik.sed;

/**
 ** <p><b>Title :</b> Exportable.java</p>
 **
 ** <p><b>Description :</b> Defines all methods about exportation of a {@link SED}
 ** into a specific-formated <i>String</i> document, which can be for example a XML file.</p>
 ** 
 ***********************************************************/
public interface Exportable {

	/** The separator character for a TSV-file (tabular-separated-value). */
	public final static String TSV = "\t";
	/** The separator character for a CSV-file (comma-separated-value, but here it is semi-comma). */
	public final static String CSV = ";";

	/**
	 ** Write in one <i>String</i> all necessary points coordinates for VOTable exportation.
	 * 
	 * @param tabs the tabulation before the first line.
	 * 
	 * @return a defined part of a VOTable file.
	 */
	public String toVOTableFormat(String tabs);
	
	/**
	 ** Write in one <i>String</i> all necessary points coordinates for XML exportation.
	 * 
	 * @param tabs the tabulation before the first line.
	 * 
	 * @return a defined part of a XML file.
	 */
	public String toXMLFormat(String tabs);
	
	/**
	 ** Write in one <i>String</i> all necessary points coordinates for ASCII exportation.
	 * 
	 * @param separator the column separator for the exported file (must equals {@link #TSV} or {@link #CSV}).
	 * 
	 * @return a defined part of an ASCII file.
	 */
	public String toASCIIFormat(String separator);
}
