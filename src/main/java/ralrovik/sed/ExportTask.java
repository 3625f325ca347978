package ralrovik.sed;

import cds.image.EPSGraphics;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.SwingWorker;

import ralrovik.errors.SEDException;
import ralrovik.graphe.Graph;
import ralrovik.graphe.Serie;
import ralrovik.interfaceGraphique.ExportFileFilter;
import ralrovik.plugin.RalroVik;

/**
 ** <p><b>Title :</b> ExportTask.java</p>
 **
 ** <p><b>Description :</b> Internal algorithm for exporting a {@link Graph}
 ** or its sub-plots as a graphical file (image or EPS), or any data of its sub-plots into a VOTable.
**	To let Java working for several tasks (exporting and displaying)
** at the same time, the properly exportation process extends the {@link SwingWorker}
* and is executed on a thread (use {@link #execute()} for starting
* the exportation and {@link #get()} to wait until the exportation is done).</p>
***********************************************************/
public class ExportTask extends SwingWorker<File, String> {


/*====================================
 *                                  *
 *	 				 ATTRIBUTES 	  *
 *                                  *
 *==================================*/

	public final static int IMAGE = 0;
	public final static int EPS   = 1;
	public final static int FITS  = 2; // Not really supported yet ...
	public final static int XML   = 3;
	public final static int VOTABLE = 4;
	public final static int ASCII   = 5; // In one more file format (csv or tsv)
	

	// === Exportation parameters ===
	/** The format of exportation. */
	protected final int exportFormat;
	/** The file in which the Graph must be drawn. */ 
	protected final File exportFile;
	/** The Graph to export. */
	protected final Graph myGraph;
	/** The index of the Serie in the Graph to export. Not necessary for IMAGE and EPS format. */
	protected final int indSpectrum;

	// === Error and Progression management ===
	/** Current message of the task progression. */
	protected String taskMessage;
	/** Error encountered during the task operation. */
	protected SEDException endException;



/*=====================================
 *                                   *
 *	 		CONTRUCTOR(S)			 *
 *                                   *
 *===================================*/

	/**
	 ** Create the Graph task.
	 * 
	 * @param g the Graph to export.
	 * @param format the format of the destination file.
	 * @param f the destination file.
	 * @throws SEDException if a argument has not worked with the Graph or if the format is forbidden.
	 */
	public ExportTask(Graph g, int format, File f) throws SEDException {
		// Uses serie index 0, which only the XML, VOTABLE and ASCII formats read.
		this(g, 0, format, f);
	}

	/**
	 ** Create the Graph task, and specify which Serie in the Graph is concerned by this operation.
	 * 
	 * @param g the Graph to export.
	 * @param indSp the index of the Serie in the Graph to export.
	 * @param format the format of the destination file.
	 * @param f the destination file.
	 * @throws SEDException if a argument has not worked with the Graph or if the format is forbidden.
	 */
	public ExportTask(Graph g, int indSp, int format, File f) throws SEDException {
		super();
		if (g == null) throw new SEDException("Exportation is impossible", "ExportTask constructor",
				"Impossible to export anything because the given Graph object is null !");
		if (f == null) throw new SEDException("Exportation is impossible", "ExportTask constructor",
				"Impossible to export anything without a destination file !");
		// Indices 0 through g.getNbSeries() pass this check. IMAGE and EPS ignore the index, and
		// XML and VOTABLE check again that the serie exists.
		if (indSp < 0 || indSp > g.getNbSeries()) throw new SEDException("Exportation is impossible", "ExportTask constructor",
				"Impossible to export the " + indSp + "-th drawn spectrum because it doesn't exist !");
		// Valid formats are the contiguous constants IMAGE (0) through ASCII (5). A format added
		// after ASCII must also move this range check.
		if (format < 0 || format > ASCII) throw new SEDException("Exportation is impossible", "ExportTask constructor",
				"No exportation possible without specifying a valid format !");
		exportFormat = format;
		exportFile = f;
		myGraph = g;
		indSpectrum = indSp;
		taskMessage = "";
		endException = null;
	}



/*========================================
 *                                      *
 *	 		  ERROR MANAGEMENT 		    *
 *                                      *
 *======================================*/

	/**
	 ** Return the current message describing the current action done during the task.
	 * 
	 * @return a message notifying the action.
	 */
	public final String getProgressionMessage() {
		return taskMessage;
	}

	/**
	 ** Update the current message of the task, then call internally the {@link #setProgress(int)} method.
	 * 
	 * @param progress the current progression of the task.
	 * @param msg the current associated message describing the current action done during the task.
	 */
	protected void setProgress(int progress, String msg) {
		// The message is stored before the progress is published, so it is already current when
		// the progress change is fired. SwingWorker requires the progress to stay within 0 to 100.
		taskMessage = msg;
		setProgress(progress);
	}

	/**
	 ** Return the exception encountered during the task operation.
	 * 
	 * @return the exception encountered or <i>null</i> if none.
	 */
	public final SEDException getEndException() {
		return endException;
	}

	/**
	 ** Cancel the task, delete the destination file and keep the given exception as the end exception of the task.
	 * 
	 * @param ex the exception encountered.
	 * @param origin the origin of the exception.
	 */
	protected void generateException(Exception ex, String origin) {
		// Cancelling makes get() throw CancellationException, so callers learn about the failure
		// only through getEndException. The partly written destination file is deleted so that no
		// truncated export is left behind.
		cancel(true);
		exportFile.delete();
		endException = new SEDException(ex, origin);
	}


/*=======================================
 *                                     *
 *						EXPORTATION 	 *
 *                                     *
 *=====================================*/
	
	/**
	 ** Realize the exportation.
	 */
	@Override
	protected File doInBackground() {
		// The file name's extension serves both as the ImageIO format name for IMAGE (for example
		// "png") and as the CSV/TSV switch for ASCII.
		String extension = ExportFileFilter.getExtension(exportFile);

		switch (exportFormat) {
		
			case FITS: break; // Not really supported yet ...

			case IMAGE: // IMAGE EXPORTATION
				// Get the buffered image
				setProgress(0, "creating image...");
				BufferedImage image = myGraph.exportAsImage();
				// Write it in the output file
				setProgress(50, "writting file...");
				try {
					ImageIO.write(image, extension, exportFile);
				} catch (IOException ex) {
					generateException(ex, "Exporting in " + extension.toUpperCase() + " into the file \"" + exportFile.getAbsoluteFile() + "\".");
				}
				break;
				
			case EPS: // EPS EXPORTATION
				// Get the buffered image
				setProgress(0, "creating image...");
				image = myGraph.exportAsImage();
				// Write it in the output file
				setProgress(30, "formatting in EPS...");
				try {
					PrintStream ps = new PrintStream(new FileOutputStream(exportFile));
					// The EPS title is the graph name, or the file name when the graph name is
					// null or blank. The drawing area covers the full graph size starting at 0,0.
					EPSGraphics epsg = new EPSGraphics(ps, 
								myGraph.getName() != null && myGraph.getName().trim().length() > 0 ? myGraph.getName() : exportFile.getName(), 
								null, 0, 0, myGraph.getWidth(), myGraph.getHeight());
					setProgress(60, "writting file...");
					// The graph itself serves as the ImageObserver for the drawn image.
					epsg.drawImage(image,0,0, myGraph);
					epsg.end();
					ps.close();
				} catch (FileNotFoundException ex) {
					generateException(ex, "Exporting in EPS into the file \"" + exportFile.getAbsoluteFile() + "\".");
				}
				break;
			
			case XML: // XML EXPORTATION
				setProgress(0, "opening file...");
				try (BufferedWriter textOrXml = new BufferedWriter(new FileWriter(exportFile))) {
					Serie serie = myGraph.getSerie(indSpectrum);
					// A missing serie cancels the task and returns null, with the reason stored
					// directly in endException instead of going through generateException. The
					// writer is closed on every path.
					if (serie != null) {
						setProgress(25, "writting header...");
						textOrXml.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
						textOrXml.write("<Spectrum xmlns=\"http://www.ivoa.net/xml/VOTable/v1.2\"\n\t\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n\t\txsi:schemaLocation=\"http://www.ivoa.net/xml/Spectrum/v1.01\">\n");
						textOrXml.write("\t<DataModel>Spectrum-1.0</DataModel>\n");
						textOrXml.write("\t<CoordSys id=\"ID000001\">\n");
						textOrXml.write("\t\t<SpaceFrame>\n");
						textOrXml.write("\t\t\t<Name ucd=\"pos.frame\">ICRS</Name>\n");
						textOrXml.write("\t\t\t<Equinox ucd=\"time.equinox;pos.eq\">2000.0</Equinox>\n");
						textOrXml.write("\t\t</SpaceFrame>\n");
						textOrXml.write("\t\t<TimeFrame>\n");
						textOrXml.write("\t\t\t<Name ucd=\"time.scale\">UTC</Name>\n");
						textOrXml.write("\t\t\t</TimeFrame>\n");
						textOrXml.write("\t\t<SpectralFrame>\n");
						textOrXml.write("\t\t\t<ReferencePosition>BARYCENTER</ReferencePosition>\n");
						textOrXml.write("\t\t</SpectralFrame>\n");
						textOrXml.write("\t</CoordSys>\n");
						setProgress(50, "writting SED...");
						SED sp = serie.getSED();
						// A serie without a SED still produces the header and footer, with no data
						// between them.
						if (sp != null) textOrXml.write(sp.toXMLFormat("\t"));
						setProgress(75, "writting footer...");
						textOrXml.write("</Spectrum>\n");
					} else {
						// The empty file opened above is not left behind.
						textOrXml.close();
						exportFile.delete();
						cancel(true);
						endException = new SEDException("Exportation failed", "Getting the " + indSpectrum + "-th serie.",
								"The " + indSpectrum + "-th serie doesn't exist !");
						return null;
					}
				} catch (IOException ex) {
					generateException(ex, "Exporting in XML into the file \"" + exportFile.getAbsoluteFile() + "\".");
				}
				break;
				
			case VOTABLE: // VOTABLE EXPORTATION
				setProgress(0, "opening file...");
				try (BufferedWriter textOrXml = new BufferedWriter(new FileWriter(exportFile))) {
					Serie serie = myGraph.getSerie(indSpectrum);
					if (serie != null) {
						setProgress(25, "writting header...");
						textOrXml.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
						textOrXml.write("<VOTABLE version = \"1.1\"\n" +
										"\t\txmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\"\n" +
										"\t\txsi:noNamespaceSchemaLocation = \"xmlns:http://www.ivoa.net/xml/VOTable/VOTable-1.2.xsd\"\n" + 
										"\t\txmlns:spec = \"http://www.ivoa.net/xml/Spectrum/v1.01\"\n" +
										"\t\txmlns = \"http://www.ivoa.net/xml/VOTable/v1.2\">\n");
						textOrXml.write("\t<RESOURCE utype=\"spec:Spectrum\">\n");
						textOrXml.write("\t\t<TABLE utype=\"spec:Spectrum\">\n");
						textOrXml.write("\t\t\t<PARAM name=\"DataModel\" utype=\"DataModel\" datatype=\"char\" arraysize=\"*\" value=\"Spectrum-1.01\" />\n");
						textOrXml.write("\t\t\t<GROUP utype=\"spec:Target\">\n");
						textOrXml.write("\t\t\t\t<PARAM name=\"Target\" utype=\"spec:Target.Name\" datatype=\"char\" arraysize=\"*\" value=\"null\" />\n");
						textOrXml.write("\t\t\t</GROUP>\n");
						textOrXml.write("\t\t\t<GROUP name=\"CoordSys\" utype=\"spec:CoordSys\">\n");
						textOrXml.write("\t\t\t\t<GROUP utype=\"spec:CoordSys.SpaceFrame\">\n");
						textOrXml.write("\t\t\t\t\t<PARAM name=\"System\" utype=\"spec:CoordSys.SpaceFrame.Name\" ucd=\"pos.frame\" datatype=\"char\" arraysize=\"*\" value=\"ICRS\" />\n");
						textOrXml.write("\t\t\t\t\t<PARAM name=\"Equinox\" utype=\"spec:CoordSys.SpaceFrame.Equinox\" ucd=\"time.equinox;pos.eq\" datatype=\"float\" value=\"2000.0\" />\n");
						textOrXml.write("\t\t\t\t</GROUP>\n");
						textOrXml.write("\t\t\t\t<GROUP utype=\"spec:CoordSys.TimeFrame\">\n");
						textOrXml.write("\t\t\t\t\t<PARAM name=\"TimeFrame\" utype=\"spec:CoordSys.TimeFrame.Name\" ucd=\"time.scale\" datatype=\"char\" arraysize=\"*\" value=\"UTC\" />\n");
						textOrXml.write("\t\t\t\t</GROUP>\n");
						textOrXml.write("\t\t\t\t<GROUP utype=\"spec:CoordSys.SpectralFrame\">\n");
						textOrXml.write("\t\t\t\t\t<PARAM name=\"SpectralFrame\" utype=\"spec:CoordSys.SpectralFrame.RefPos\" datatype=\"char\" arraysize=\"*\" value=\"BARYCENTER\" />\n");
						textOrXml.write("\t\t\t\t</GROUP>\n");
						textOrXml.write("\t\t\t</GROUP>\n");
						setProgress(50, "writting SED...");
						SED sp = serie.getSED();
						if (sp != null) textOrXml.write(sp.toVOTableFormat("\t\t\t"));
						setProgress(75, "writting footer...");
						textOrXml.write("\t\t</TABLE>\n");
						textOrXml.write("\t</RESOURCE>\n");
						textOrXml.write("</VOTABLE>\n");
					} else {
						// The empty file opened above is not left behind.
						textOrXml.close();
						exportFile.delete();
						cancel(true);
						endException = new SEDException("Exportation failed", "Getting the " + indSpectrum + "-th serie.",
								"The " + indSpectrum + "-th serie doesn't exist !");
						return null;
					}
				} catch (IOException ex) {
					generateException(ex, "Exporting in VOTable into the file \"" + exportFile.getAbsoluteFile() + "\".");
				}
				break;

			case ASCII:
				setProgress(0, "opening file...");
				try (BufferedWriter textOrXml = new BufferedWriter(new FileWriter(exportFile))) {
					Serie serie = myGraph.getSerie(indSpectrum);
					// Any extension other than "csv", ignoring case, gives tab-separated output,
					// as for "data.txt" or "data.tsv".
					String sep = extension.equalsIgnoreCase("csv") ? Exportable.CSV : Exportable.TSV;
					// As for the other data formats, a missing serie ends the task with an error and
					// no file.
					if (serie == null)
						throw new IOException("The " + indSpectrum + "-th serie doesn't exist !");
					setProgress(30, "writting header...");
					textOrXml.write("%% By Aladin v7.510/RalroVik " + RalroVik.VERSION + "\n");
					textOrXml.write("%% "+new Date()+"\n");
					setProgress(60, "writting SED...");
					SED sp = serie.getSED();
					if (sp != null) textOrXml.write(sp.toASCIIFormat(sep));
				} catch (IOException ex) {
					generateException(ex, "Exporting in ASCII into the file \"" + exportFile.getAbsoluteFile() + "\".");
				}
				break;
				
			default: break;
		}
		// The file is returned even after a caught failure, but the task is then cancelled and
		// get() does not deliver it.
		return exportFile;
	}
	
}
