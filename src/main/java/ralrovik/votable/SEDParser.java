package ralrovik.votable;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;

/**
 * Class able to parse SEDs in VOTable files which respect the IVOA Photometry Data Model convention.
 * In other words, these VOTables are using special attributes like unit, utype, ref (and reference), and XML tags like TABLE, GROUP (with PARAM and FIELDref children), and FIELD.
 * Each SED point (with different coordinate frames possibly) coming from the same table (TABLE) must be declared in a different GROUP. Each group has PARAM elements described by an utype.
 * In SED (or SED point), those parameters (PARAM) can be of different type: MeanWavelength (eventually Start and Stop or MinValue and MaxValue), Flux value (FluxValue), Flux error (FluxError), ZeroPoint.
 * The column containing the values of these parameters are given by the FIELD references (FIELDref) attributes contained in the PARAM elements in each GROUP. Same FIELD can be used for the SED point parameters of different SEDs
 * (of same frame/table) or even for the value of some parameters of a same SED point. BUT if a FIELD is referenced once by a given SED point’s parameter, it can not be reused by a parameter of the same SED point anymore
 * (only different SED points with the same frames and DEFINED IN THE SAME TABLE can use it). To express clearly all this stuff from the VOTable, we will use here the table below, whereby this parser will try to fill it while parsing the VOTable:
 *
 *                           Parameters (PARAMs)
 *                                    |
 *                                   ...   __________________________
 *                         FIELD      \  | SED point n°1          | |
 *                           |         \ |_FluxError_MeanWavel_.._|_|
 *                           |          [||||_GROUP which define_|||]
 *                           |          [||the mapping between _|||||]
 *                           |          [the PARAM (case is not ||||]
 *                           |          [sensitive) and the FIELDs|||]      \
 *                           |          [|||||_______________________|]       \
 *                           |      / . [||||  SED point n°2       ]          \
 *                           |     /    [||_MeanWavel_.._FluxC._|FEr]           \
 *                           |    /     [_______________________|||||]             \
 *            NumberOfColumns - < . .                                               \
 *                           |    \     [                         ]                  \
 *                           |      \ . [_______________________]                        \
 *                           |        \ . <- Cells which contain the values of the SED point parameters (PARAM<->FIELD)
 *                           |         \___________________      |
 *                           |         | DATA (values) by__|_|__|_____
 *                           |         | rows coming from  | |__|____ |
 *                           |         | one or several... | |  |    ||  }- RESOURCE... each of them is a simple TABLE
 *                           |         | ...TABLEs_________|_|__|____||
 *                           └_________|___________________|_|__|____|| }- ResTAB1
 *                                     |                   [|]  |    ||    
 *                                     |___________________[|]__|____| }- ResTAB2
 *                                     |                   [|]  |
 *                                     |___________________[|]__|
 *                                     ...
 * 
 * The SEDs will be returned as soon as the end of each TR is reached in each table.
 *
 */
public class SEDParser extends VOTableParser {

	/** utype of the group which means that the described (by the PARAMs) object has the type of a PhotometryPoint. */
	public static final String PDM_UTYPE = "PhotometryPoint";

	/** Unit of the spectral coordinate of each SED. */
	protected final XAxis xUnit;

	/** Unit of the flux coordinate of each SED. */
	protected final YAxis yUnit;

	/** List of all SEDs read or being read. Each time a new row (TR) is parsed, a new SED is pushed!
	 * So, be aware that the last one may be not entirely read, thereby please, AFTER the total execution of parse(...) (that is to say, when it ends normally), to get the final list of SEDs,
	 * only use the method {@link #getSEDs()} which will return all their iterations (SEDs) once they are validly parsed (eventually with their name [number]). */
	protected Vector<SED> seds = new Vector<SED>();

	/** SEDMeta given from the columns/fields + params/unit + their references stuff. */
	protected SEDMeta sedMetadata = null;

	/** SEDPointMeta given from the columns/fields + params/unit + their references stuff. */
	protected SEDPointMeta currentSEDPoint = null;

	/** Complex map of references which will allow the match of the columns with SED point params. */
	protected HashMap<String,Meta> mapReferences = new HashMap<String,Meta>();

	/** Index of the currently parsed FIELD. */
	protected int indField = -1;

	/** Total number of FIELDs (=columns) parsed in this table. */
	protected int nbFields = 0;

	/** Currently parsed row/TR. */
	protected Meta row[];

	/** Parent XML tag in which we currently are. Before a TR (a table line) we can be in GROUP (1 sed point) or in TABLE (table description/name).
	 *  This information is crucial to know in which metadata to store the textual content of the DESCRIPTION tag. */
	protected String parentInSed = "";

	/**
	 * Construct an empty VOTable parser: without any VOTable InputStream!
	 * It MUST be given afterwards through one the parse methods ({@link #parse(java.io.InputStream)} or {@link #parse()}). 
	 * @param wUnit Unit of the spectral coordinate of each SED.
	 * @param fQuantityUnit Unit of the flux coordinate of each SED.
	 */
	public SEDParser(final XAxis wUnit, final YAxis fQuantityUnit){
		// Does not parse. A stream, URL or file must be passed to one of the parse methods before
		// getSEDs() returns anything.
		super();
		xUnit = wUnit;
		yUnit = fQuantityUnit;
	}

	/**
	 * Construct a parser for the given VOTable InputStream and start its parsing immediately.
	 * @param wUnit Unit of the spectral coordinate of each SED.
	 * @param fQuantityUnit Unit of the flux coordinate of each SED.
	 * @param voTableInput InputStream of a VOTable (for example, given by the Vizier script which lists the photometry SEDs corresponding to a given position).
	 * @throws Exception If any error occurs.
	 * 
	 * @see #parse(InputStream)
	 */
	public SEDParser(final XAxis wUnit, final YAxis fQuantityUnit, final InputStream voTableInput) throws Exception{
		// The parse runs once the units and this class's fields are set.
		super();
		xUnit = wUnit;
		yUnit = fQuantityUnit;
		parse(voTableInput);
	}

	/**
	 * Construct a parser for the VOTable specified by the given URL and start its parsing immediately.
	 * @param wUnit Unit of the spectral coordinate of each SED.
	 * @param fQuantityUnit Unit of the flux coordinate of each SED.
	 * @param voTableUrl URL of a VOTable (for example, given by the Vizier script which lists the photometry SEDs corresponding to a given position).
	 * @throws Exception If there is an error with the VOTable format (XML), or if the InputStream can not be read by the KXmlParser (ONLY UTF-8 charset is used!).
	 * 
	 * @see #parse(URL)
	 */
	public SEDParser(final XAxis wUnit, final YAxis fQuantityUnit, final URL voTableUrl) throws Exception{
		super();
		xUnit = wUnit;
		yUnit = fQuantityUnit;
		parse(voTableUrl);
	}

	/**
	 * Construct a parser for the VOTable specified by the given file and start its parsing immediately.
	 * @param wUnit Unit of the spectral coordinate of each SED.
	 * @param fQuantityUnit Unit of the flux coordinate of each SED.
	 * @param voTableFile file of a VOTable (for example, given by the Vizier script which lists the photometry SEDs corresponding to a given position).
	 * @throws Exception If there is an error with the VOTable format (XML), or if the InputStream can not be read by the KXmlParser (ONLY UTF-8 charset is used!).
	 * 
	 * @see #parse(File)
	 */
	public SEDParser(final XAxis wUnit, final YAxis fQuantityUnit, final File voTableFile) throws Exception{
		super();
		xUnit = wUnit;
		yUnit = fQuantityUnit;
		parse(voTableFile);
	}

	/**
	 * Gives an iterator over all the SEDs listed in the VOTable which have been successively retrieved, even if the parsing is not finished.
	 * @return	List of all the SEDs which have been parsed.
	 */
	public Iterator<SED> getSEDs(){
		// The iterator is over the list held at call time. A later parse calls reset(), which
		// installs a new list, so an iterator taken earlier keeps walking the old one.
		return seds.iterator();
	}

	/**
	 * Tells whether the given UTYPE corresponds to a Wavelength value.
	 * @param utype the UTYPE of the group being parsed
	 * 
	 * @return	True if the wavelength value has been detected, false otherwise.
	 */
	protected static boolean isMeanWavelength(String utype) {
		// Matching is case-insensitive, and most utypes are accepted with or without their prefix.
		// Mean frequency utypes also count as the spectral value, and their own unit is carried in
		// the Meta. utype must not be null.
		if (utype.equalsIgnoreCase("phfdm:PhotometryFilter.SpectralAxis.Coverage.Location.Value") ||
				utype.equalsIgnoreCase("PhotometryFilter.SpectralAxis.Coverage.Location.Value") ||
				utype.equalsIgnoreCase("phfdm:PhotometryFilter.meanWavelength") ||
				utype.equalsIgnoreCase("PhotometryFilter.meanWavelength") ||
				utype.equalsIgnoreCase("phfdm:PhotometryFilter.meanFrequency") ||
				utype.equalsIgnoreCase("PhotometryFilter.meanFrequency") ||
				utype.equalsIgnoreCase("spec:Spectrum.Data.SpectralAxis.Value") ||
				utype.equalsIgnoreCase("Spectrum.Data.SpectralAxis.Value") ||
				utype.equalsIgnoreCase("spec:Spectrum.Char.SpectralAxis.Coverage.Location.Value"))
			return true;
		return false;
	}

	/**
	 * Tells whether the given UTYPE corresponds to a Minimum Wavelength value.
	 * @param utype the UTYPE of the group being parsed
	 * 
	 * @return	True if the minimum wavelength value has been detected, false otherwise.
	 */
	protected static boolean isMinWavelength(String utype) {
		if (utype.equalsIgnoreCase("phfdm:PhotometryFilter.SpectralAxis.Coverage.Location.Start") ||
				utype.equalsIgnoreCase("PhotometryFilter.SpectralAxis.Coverage.Location.Start") ||
				utype.equalsIgnoreCase("phfdm:PhotometryFilter.minWavelength") ||
				utype.equalsIgnoreCase("PhotometryFilter.minWavelength") ||
				utype.equalsIgnoreCase("spec:Spectrum.Char.SpectralAxis.Coverage.Bounds.Start") ||
				utype.equalsIgnoreCase("Spectrum.Char.SpectralAxis.Coverage.Bounds.Start"))
			return true;
		return false;
	}

	/**
	 * Tells whether the given UTYPE corresponds to a Maximum Wavelength value.
	 * @param utype the UTYPE of the group being parsed
	 * 
	 * @return	True if the maximum wavelength value has been detected, false otherwise.
	 */
	protected static boolean isMaxWavelength(String utype) {
		if (utype.equalsIgnoreCase("phfdm:PhotometryFilter.SpectralAxis.Coverage.Location.Stop") ||
				utype.equalsIgnoreCase("PhotometryFilter.SpectralAxis.Coverage.Location.Stop") ||
				utype.equalsIgnoreCase("phfdm:PhotometryFilter.maxWavelength") ||
				utype.equalsIgnoreCase("PhotometryFilter.maxWavelength") ||
				utype.equalsIgnoreCase("spec:Spectrum.Char.SpectralAxis.Coverage.Bounds.Stop") ||
				utype.equalsIgnoreCase("Spectrum.Char.SpectralAxis.Coverage.Bounds.Stop"))
			return true;
		return false;
	}

	/**
	 * Tells whether the given UTYPE corresponds to a ZeroPoint value.
	 * @param utype the UTYPE of the group being parsed
	 * 
	 * @return	True if the zeropoint value has been detected, false otherwise.
	 */
	protected static boolean isZeroPoint(String utype) {
		if (utype.equalsIgnoreCase("phfdm:ZeroPoint.zeroPointFlux") ||
				utype.equalsIgnoreCase("ZeroPoint.zeroPointFlux") ||
				utype.equalsIgnoreCase("phfdm:PhotometryFilter.zeroPoint") ||
				utype.equalsIgnoreCase("PhotometryFilter.zeroPoint"))
			return true;
		return false;
	}

	/**
	 * Tells whether the given UTYPE corresponds to the flux value.
	 * @param utype the UTYPE of the group being parsed
	 * 
	 * @return	True if the flux value has been detected, false otherwise.
	 */
	protected static boolean isFluxValue(String utype) {
		if (utype.equalsIgnoreCase("phfdm:PhotometryPoint.Value.value") ||
				utype.equalsIgnoreCase("PhotometryPoint.Value.value") ||
				utype.equalsIgnoreCase("spec:Spectrum.Data.FluxAxis.Value") ||
				utype.equalsIgnoreCase("Spectrum.Data.FluxAxis.Value"))
			return true;
		return false;
	}

	/**
	 * Tells whether the given UTYPE corresponds to the flux error.
	 * @param utype the UTYPE of the group being parsed
	 * 
	 * @return	True if the flux error has been detected, false otherwise.
	 */
	protected static boolean isFluxError(String utype) {
		if (utype.equalsIgnoreCase("phfdm:PhotometryPoint.Value.error") ||
				utype.equalsIgnoreCase("PhotometryPoint.Value.error") ||
				utype.equalsIgnoreCase("spec:Spectrum.Data.FluxAxis.Accuracy.StatError") ||
				utype.equalsIgnoreCase("Spectrum.Data.FluxAxis.Accuracy.StatError"))
			return true;
		return false;
	}

	/**
	 * Clears every per-parse field so one instance can parse several documents. parse(InputStream)
	 * calls this before reading.
	 */
	@Override
	protected void reset(){
		super.reset();
		seds = new Vector<SED>();
		sedMetadata = null;
		currentSEDPoint = null;
		mapReferences = new HashMap<String,Meta>();
		indField = -1;
		nbFields = 0;
		row = null;
		parentInSed = "";
	}

	@Override
	protected void startDocument() throws Exception{}

	@Override
	protected void endDocument() throws Exception{}

	@Override
	protected void startVoTable(HashMap<String,String> attributes) throws Exception{}

	@Override
	protected void endVoTable() throws Exception{}

	@Override
	protected void startResource(HashMap<String,String> attributes) throws Exception{}

	@Override
	protected void endResource() throws Exception{}

	@Override
	protected void startTable(HashMap<String,String> attributes) throws Exception{
		// Each TABLE starts a fresh SEDMeta. Points from an earlier table are no longer reached
		// through sedMetadata.
		sedMetadata = new SEDMeta();
		if (attributes.containsKey("name"))
			sedMetadata.name = attributes.get("name");
		// The columns and their references are those of this table only.
		mapReferences = new HashMap<String,Meta>();
		indField = -1;
		nbFields = 0;
		// A DESCRIPTION from here on goes to the table, until a photometry GROUP switches the
		// target.
		parentInSed = "table";
	}

	@Override
	protected void endTable() throws Exception{
		parentInSed = "";
	}

	@Override
	protected void startGroup(HashMap<String,String> attributes) throws Exception{
		// Cleared first so that PARAMs and FIELDrefs inside a GROUP that is not a PhotometryPoint
		// are ignored by startParam and startFieldRef.
		currentSEDPoint = null;
		if(attributes.size() > 0){
			String utype = attributes.get("utype");
			// Only a GROUP whose utype is "PhotometryPoint", with or without the "phfdm:" prefix
			// and in any case, becomes an SED point.
			if (utype != null && (utype.equalsIgnoreCase("phfdm:PhotometryPoint") || utype.equalsIgnoreCase(PDM_UTYPE))){
				currentSEDPoint = new SEDPointMeta();
				currentSEDPoint.name = attributes.get("name");
				parentInSed = "group";
			}
		}
	}

	@Override
	protected void endGroup() throws Exception{
		// Only photometry GROUPs are stored. Other GROUPs leave parentInSed unchanged.
		if (currentSEDPoint != null){
			sedMetadata.points.add(currentSEDPoint);
			currentSEDPoint = null;
			parentInSed = "table";
		}
	}

	@Override
	protected void startParam(HashMap<String,String> attributes) throws Exception{
		if (currentSEDPoint != null){
			String utype = null, unit = null;
			String value = null;
			/* Because many VOTables have very random params, we try here to extract the 3 needed attributes from a param
			 * A - We try to extract the UTYPE
			 * B - We try same thing for the value
			 * C - Same thing for the unit
			 */

			/* A */
			utype = attributes.containsKey("utype") ? attributes.get("utype") : null;

			// A missing unit becomes "", and a missing value becomes "". toSpectrumPoint turns an
			// empty value into NaN.
			unit = attributes.containsKey("unit") ? attributes.get("unit") : "";

			value = attributes.containsKey("value") ? attributes.get("value") : "";		/* no value here if ref...*/
			if (value == null)  /* not null but NaN in case... */
				value = "" + Double.NaN;

			if (utype != null){

				// A PARAM value is a constant for the point, so every row's SED gets the same
				// value for it unless a FIELDref to the same Meta overrides it.
				if (isMeanWavelength(utype)){			
					/* Mean Wavelength*/
					currentSEDPoint.x.value = value;
					currentSEDPoint.x.unit = unit;
				}
				else if (isMinWavelength(utype)){
					/* Min Wavelength*/
					currentSEDPoint.xMin.value = value;
					currentSEDPoint.xMin.unit = unit;
				}
				else if (isMaxWavelength(utype)){
					/* Max Wavelength*/
					currentSEDPoint.xMax.value = value;
					currentSEDPoint.xMax.unit = unit;
				}
				else if (isZeroPoint(utype)){
					/* ZeroPoint */
					currentSEDPoint.zp.value = value;
					currentSEDPoint.zp.unit = unit;
				}
				else if (isFluxValue(utype)){
					/* Flux Value */
					currentSEDPoint.y.value = value;
					currentSEDPoint.y.unit = unit;
				}
				else if (isFluxError(utype)){
					/* Flux Error */
					currentSEDPoint.yError.value = value;
					currentSEDPoint.yError.unit = unit;
				}
			}
		}
	}

	@Override
	protected void endParam() throws Exception{}

	@Override
	protected void startField(HashMap<String,String> attributes) throws Exception{
		// indField starts at -1, so the first FIELD gets index 0. That matches the index the first
		// TD of a row gets in startTD.
		indField++;
		nbFields++;

		String id = null;
		// "ID" is looked up before "id". A FIELD with neither can never be bound to a SED point
		// parameter.
		if (attributes.containsKey("ID"))
			id = attributes.get("ID").trim();
		else if (attributes.containsKey("id"))
			id = attributes.get("id").trim();

		if (id != null){
			String unit = "";
			if (attributes.containsKey("unit"))
				unit = attributes.get("unit").trim();

			// The column is bound to the Meta of the FIELDrefs naming it, whether they come before
			// or after this FIELD in the document.
			Meta meta = reference(id, new Meta());

			meta.indField = indField;
			// The FIELD's unit replaces any unit given for that parameter, including an empty
			// one.
			meta.unit = unit;
		}

	}

	@Override
	protected void endField() throws Exception{
	}

	@Override
	protected void startFieldRef(HashMap<String,String> attributes) throws Exception{
		if (currentSEDPoint != null){
			String utype = null;
			String reference = null;
			// The utype picks which parameter of the current point is fed by the referenced
			// column. A utype matching none of the lists leaves the reference unmapped.
			utype = attributes.get("utype");

			reference = attributes.get("ref");
			if (reference != null && utype != null){

				// The map is keyed by the ref string: the parameters of all the points naming the
				// same column share one Meta, which gets the column index and the cells.
				if (isMeanWavelength(utype))
					currentSEDPoint.x = reference(reference, currentSEDPoint.x);
				else if (isMinWavelength(utype))
					currentSEDPoint.xMin = reference(reference, currentSEDPoint.xMin);
				else if (isMaxWavelength(utype))
					currentSEDPoint.xMax = reference(reference, currentSEDPoint.xMax);
				else if (isZeroPoint(utype))
					currentSEDPoint.zp = reference(reference, currentSEDPoint.zp);
				else if (isFluxValue(utype))
					currentSEDPoint.y = reference(reference, currentSEDPoint.y);
				else if (isFluxError(utype))
					currentSEDPoint.yError = reference(reference, currentSEDPoint.yError);
			}
		}
	}

	/**
	 * Gives the Meta which gets the cells of the referenced column: the one already kept for this
	 * reference by a FIELD or a FIELDref, or else the given one, kept from now on.
	 * @param reference	ID of the FIELD.
	 * @param meta		Meta of the parameter naming the column.
	 * @return	The Meta to use for this parameter.
	 */
	protected Meta reference(final String reference, final Meta meta){
		if (mapReferences.containsKey(reference))
			return mapReferences.get(reference);
		meta.reference = reference;
		mapReferences.put(reference, meta);
		return meta;
	}

	@Override
	protected void endFieldRef() throws Exception{}

	@Override
	protected void startTableData() throws Exception{
		// One slot per declared FIELD. Each slot holds the same Meta object the SEDPointMeta owns,
		// so filling a cell updates the point directly.
		row = new Meta[nbFields];

		// Every Meta in the map must have had its column bound by startField. An indField of -1 is
		// not a valid array index.
		for(Meta item : mapReferences.values()) 
			row[item.indField] = item;
	}

	@Override
	protected void endTableData() throws Exception{
		row = null;
	}

	@Override
	protected void startTR(HashMap<String,String> attributes) throws Exception{
		// Reset so the first TD of each row increments to column 0.
		indField = -1;
	}

	@Override
	protected void endTR() throws Exception{
		// The Metas are overwritten cell by cell on every row, so each row's SED has to be built
		// here, before the next row starts.
		SED sed = sedMetadata.toSED("", xUnit, yUnit);
		// An SED with no points, for example when every point's flux unit is "mag", is not stored
		// and does not use up an index.
		if (sed.size() > 0){
			// Appends "[n]", where n is the number of SEDs already stored: the first kept row gets
			// "[0]", the next "[1]".
			sed.setName(sed.getName() + "[" + seds.size() + "]");
			seds.add(sed);
		}
	}

	@Override
	protected void startTD(HashMap<String,String> attributes) throws Exception{
		indField++;
	}

	@Override
	protected void textTD(String text) throws Exception{
		text = text.trim();
		// Cells in columns that no photometry parameter references are ignored.
		if (row[indField] != null)
			row[indField].value = text;
	}

	@Override
	protected void endTD() throws Exception{
	}

	@Override
	protected void startDescription(HashMap<String,String> attributes) throws Exception{
	}

	@Override
	protected void textDescription(String text) throws Exception{
		// Only the first non-empty DESCRIPTION is kept for the table and for each point. The
		// target is chosen by parentInSed.
		if (parentInSed.equalsIgnoreCase("table") && sedMetadata.description.length() == 0)
			sedMetadata.description = text;
		else if (parentInSed.equalsIgnoreCase("group") && currentSEDPoint != null && currentSEDPoint.description.length() == 0)
			currentSEDPoint.description = text;
	}

	@Override
	protected void endDescription() throws Exception{
	}

	public static void main(String[] args) throws Exception{
		XAxis xUnit = new XAxis();
		YAxis yUnit = new YAxis(xUnit);
		// Shows a standalone run. Any failure prints the line and column the parser had reached.
		yUnit.setQuantity(YAxis.FLUX);

		SEDParser parser = new SEDParser(xUnit, yUnit);
		try{
			parser.parse(new File("photometry_examples/Examples Photometry/03-12-2010/UGC2826_IRAS_phot.xml"));
			
			final Iterator<SED> it = parser.getSEDs();
			while(it.hasNext()){
				SED sed = it.next();
				System.out.println("* " + sed + ":");
				for(SEDPoint pt : sed)
					System.out.println("\t-> " + pt);
			}
		}catch(Exception ex){
			// getLineNumber and getColumnNumber still report the last parser's position after a
			// failure.
			System.err.println("((X)) ERROR AT LINE " + parser.getLineNumber() + ", COLUMN " + parser.getColumnNumber() + " ! ((X))");
			ex.printStackTrace();
		}
	}

	/* VOTABLE METADATA STRUCTURES */

	public static class SEDMeta{
		public String name = "Anonymous", description = "";
		public Vector<SEDPointMeta> points = new Vector<SEDPointMeta>();

		public SEDMeta(){}

		public SEDMeta(final SEDMeta toCopy){
			name = toCopy.name;
			description = toCopy.description;
			// Deep copy: each point gets its own Metas, so changing the copy does not alter the
			// original.
			points = new Vector<SEDPointMeta>(toCopy.points.size());
			for(int i = 0; i < toCopy.points.size(); i++)
				points.add(new SEDPointMeta(toCopy.points.get(i)));
		}

		public SED toSED(final String catalogName, final XAxis xUnit, final YAxis yUnit){
			SED sp = new SED(xUnit, yUnit);
			sp.setName(name);
			for(int i = 0; i < points.size(); i++){
				SEDPointMeta point = points.get(i);

				// The comparison is case-insensitive and uses the flux unit the point holds at
				// this moment, which a FIELD's unit may have replaced.
				if (!point.y.unit.equalsIgnoreCase("mag")){/* points whose flux is in magnitudes are not added */
					// Each call builds a new SEDPoint from the current values, so SEDs built for
					// earlier rows are not affected by later rows.
					sp.add(point.toSpectrumPoint());
				}
			}
			return sp;
		}

		@Override
		public String toString(){
			String sedSerial = "SED[" + name + " ; " + description + "]:\n";
			for(int i = 0; i < points.size(); i++){
				final SEDPointMeta point = points.get(i);
				sedSerial += "\t* " + point + "\n";
			}
			return sedSerial;
		}
	}

	public static class SEDPointMeta{
		public String name = "Anonymous", description = "";

		public Meta x = new Meta();
		public Meta xMin = new Meta();
		public Meta xMax = new Meta();
		public Meta zp = new Meta();

		public Meta y = new Meta();
		public Meta yError = new Meta();

		public SEDPointMeta(){}

		public SEDPointMeta(final SEDPointMeta toCopy){
			name = toCopy.name;
			description = toCopy.description;

			x = new Meta(toCopy.x);
			xMin = new Meta(toCopy.xMin);
			xMax = new Meta(toCopy.xMax);
			zp = new Meta(toCopy.zp);
			y = new Meta(toCopy.y);
			yError = new Meta(toCopy.yError);
		}

		public SEDPoint toSpectrumPoint(){
			/*
			 * If values are not given, they are replaced by NaN.
			 */
			if (x.value.length() == 0)
				x.value = Double.NaN + "";
			if (y.value.length() == 0)
				y.value = Double.NaN + "";
			// Only x and y are passed on. xMin, xMax, zp and yError are kept as metadata only, and
			// the error argument is always NaN.
			return new SEDPoint(Double.parseDouble(x.value), x.unit, Double.parseDouble(y.value), y.unit, Double.NaN);
		}

		@Override
		public String toString(){
			return name + " (" + description + ") {x: " + x + ", min: " + xMin + ", max: " + xMax + ", zp: " + zp + " ; y: " + y + ", error: " + yError + "}";
		}
	}

	public static class Meta{
		public String reference = null;
		/**
		 * -1 means no column is bound yet. startField sets it.
		 */
		public int indField = -1;

		public String unit = "";
		public String value = "";

		public Meta(){}

		/**
		 * Copies only the unit and value. The copy has no reference and indField -1, so table rows
		 * never write into it.
		 */
		public Meta(final Meta toCopy){
			unit = toCopy.unit;
			value = toCopy.value;
		}

		@Override
		public String toString(){
			// A referenced Meta prints as "[!ref]<->column unit", e.g. "[!f3]<->2 Jy". An
			// unreferenced one prints its value and unit.
			return (reference != null ? ("[!" + reference + "]<->" + indField) : value) + " " + unit;
		}
	}
}
