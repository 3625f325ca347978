package ralrovik.sed.source.aladin;

import cds.aladin.Obj;

import ralrovik.plugin.RalroVik;

/**
 * A circular surface of a Drawing whose SED is recomputed when the number of correct images, the
 * radius or the position changes.
 */
public class Circle extends PhotometrySource
{
   /**
    * String "CIRCLE" identifying all the circles drawn in Aladin plugin canvas.
    * 
    */
   public final static String CIRCLE_TYPE = "CIRCLE";   
   /**
    * Number of images displayed in Aladin plugin canvas at the moment this circle was updated. 
    * 
    */
   private int nbImages = -1;
   /**
    * radius of the circle.
    * 
    */
   private double radius = Double.NaN;
   /**
    * right ascension of the circle.
    * 
    */
   protected double ra = Double.NaN;
   /**
    * declination of the center circle.
    * 
    */
   protected double dec = Double.NaN;
   /**
    * sexagesimal coordinates of the circle.
    * 
    */
   protected String sexaCoords = null;
   
   /**
    * creates an instance of a Circle containing SED data for photometry computation of the surface defined
    * by the circle.
    *  
    * @param circle Aladin API object described in all Aladin plugin canvas images,the circle describes a 
    * circular area of sky.
    * @param drawing containing cicrles we want to compute SEDs with.
    * @param plugin
    */
   public Circle(Obj circle, Drawing drawing, RalroVik plugin)
   {
      super(circle, drawing, plugin);
   }

   public final String getType()
   {
      return CIRCLE_TYPE;
   }
   
   /**
    * returns the coordinates in sexagesimal format stored at the last update.
    * 
    * @return String the coordinates in sexagesimal format.
    */
   public final String getSexaCoords()
   {
      // Null until the first updateModifiedFields call.
      return sexaCoords;
   }
   
   public final double getRadius()
   {
      // The radius stored at the last update (NaN before it), not the live radius of the Aladin
      // object.
      return radius;
   }
   
   public final String toASCIIFormat(String sep)
   {
      return null;
   }
   
   /**
    * 
    * checks if the circle changed since the last SED update (new images added in Aladin plugin canvas).
    * @return if the circle has changed.
    */
   @Override
   public boolean isModified()
   {
      // A fresh circle always reports modified: nbImages starts at -1, radius starts as NaN (NaN
      // compares unequal to everything) and sexaCoords starts as null. Any field compared here
      // must also be stored in updateModifiedFields, or the circle will report modified forever.
      if (sed==null ||
          drawing.getNbCorrectImages()!=nbImages ||
          object.getRadius()!=radius ||
          sexaCoords==null ||
          !sexaCoords.equals(object.getSexa()))
         return true;
      else
         return false;
   }
   
   /**
    * Updates the fields corresponding with circle changing.
    */
   @Override
   public void updateModifiedFields()
   {
      // Snapshot of exactly the values isModified compares; keep the two methods in step.
      nbImages = drawing.getNbCorrectImages();
      radius = object.getRadius();
      sexaCoords = object.getSexa();
   }
   
   /**
    * Returns the circle to XML format (as a VOTable supported format).
    * 
    * @param linePrefix added to each line of the returned string.
    * @return XML description of the current drawing.
    */
   public String toVOTableFormat(String linePrefix)
   {
      StringBuffer voTable = new StringBuffer();
      
      voTable.append(linePrefix).append("<GROUP utype=\"spec:Char.SpatialAxis\">\n");
      
      voTable.append(linePrefix).append("\t<GROUP utype=\"spec:Char.SpatialAxis.Coverage\">\n");
      voTable.append(linePrefix).append("\t\t<GROUP utype=\"spec:SpatialAxis.Coverage.Location\">\n");
      // Reads the live object position, not the stored snapshot; "ra dec" separated by a space
      // matches arraysize 2.
      voTable.append(linePrefix).append("\t\t\t<PARAM " +
                                                        "name=\"SkyPosition\" " +
                                                        "utype=\"spec:Char.SpatialAxis.Coverage.Location.Value\" " +
                                                        "ucd=\"pos.eq\" " +
                                                        "unit=\"deg\" " +
                                                        "datatype=\"double\" " +
                                                        "arraysize=\"2\" " +
                                                        "value=\"").append(object.raj).append(' ').append(object.dej).append("\"/>\n");
      voTable.append(linePrefix).append("\t\t</GROUP>\n");
      voTable.append(linePrefix).append("\t\t<GROUP utype=\"spec:Char.SpatialAxis.Coverage.Bounds\">\n");
      // The radius is written exactly as the Aladin object returns it, with no unit conversion.
      voTable.append(linePrefix).append("\t\t\t<PARAM " +
                                                        "name=\"SkyExtent\" " +
                                                        "utype=\"spec:Char.SpatialAxis.Coverage.Bounds.Extent\" " +
                                                        "ucd=\"instr.fov\" " +
                                                        "datatype=\"double\" " +
                                                        "unit=\"arcsec\" " +
                                                        "value=\"").append(object.getRadius()).append("\" />\n");
      voTable.append(linePrefix).append("\t\t</GROUP>\n");
      voTable.append(linePrefix).append("\t</GROUP>\n");
      
      voTable.append(linePrefix).append("</GROUP>\n");
      
      return voTable.toString();
   }

   public String toXMLFormat(String linePrefix)
   {
	   StringBuffer xml = new StringBuffer();
	   
	   // Same position and extent as the VOTable form, but with RA and Dec as separate elements.
	   // The idref must match an element with that ID in the enclosing document.
	   xml.append(linePrefix).append("<SpatialAxis name=\"Sky\" ucd=\"pos.eq\" unit=\"deg\">\n");
	   xml.append(linePrefix).append("	<CoordSystem idref=\"ID000001\" />\n");
	   xml.append(linePrefix).append("	<Coverage>\n");
	   xml.append(linePrefix).append("		<Location>\n");
	   xml.append(linePrefix).append("			<Value ucd=\"pos.eq.ra\" unit=\"deg\">").append(object.raj).append("</Value>\n");
	   xml.append(linePrefix).append("			<Value ucd=\"pos.eq.dec\" unit=\"deg\">").append(object.dej).append("</Value>\n");
	   xml.append(linePrefix).append("		</Location>\n");
	   xml.append(linePrefix).append("		<Bounds>\n");
	   xml.append(linePrefix).append("			<Extent ucd=\"instr.fov\" unit=\"arcsec\">").append(object.getRadius()).append("</Extent>\n");
	   xml.append(linePrefix).append("		</Bounds>\n");
	   xml.append(linePrefix).append("	</Coverage>\n");
	   xml.append(linePrefix).append("</SpatialAxis>\n");
	   
	   return xml.toString();
   } 
}
