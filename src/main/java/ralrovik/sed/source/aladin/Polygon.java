package ralrovik.sed.source.aladin;

import cds.aladin.Obj;

import ralrovik.plugin.RalroVik;

/**
 * A polygonal surface, represented by the closing "Line" object of its run of line objects. Its
 * center is stored at each update.
 */
public class Polygon extends PhotometrySource 
{
   /**
    * String identifying all the polygons drawn in Aladin plugin canvas.
    * 
    */
   public final static String POLYGON_TYPE = "POLYGON";
   

   /**
    * right ascension of the center of the polygon.
    * 
    */
   private double ra = Double.NaN;
   /**
    * declination of the center of the polygon.
    * 
    */
   private double dec = Double.NaN;
   /**
    * coordinates of all the points of this polygon.
    * 
    */
   private String coords = null;
   /**
    * Number of images displayed in Aladin plugin canvas at the moment this polygon was updated. 
    * 
    */
   private int nbImages = -1;
  
   /**
    * creates an instance of a Polygon containing SED data for photometry computation of the surface defined
    * by the polygon.
    *  
    * @param polygon Aladin API object described in all Aladin plugin canvas images,the polygon describes a 
    * polygonal area of sky.
    * @param drawing containing polygons we want to compute SEDs with.
    * @param plugin
    */
   public Polygon(Obj polygon, Drawing drawing, RalroVik plugin)
   {
      super(polygon, drawing, plugin);
   }
   
   public String getType()
   {
      return POLYGON_TYPE;
   }
   
   public final String toASCIIFormat(String sep)
   {
      return null;
   }
   
   /**
    * 
    * checks if the polygon changed since the last SED update (new images added in Aladin plugin canvas).
    * @return if the polygon has changed.
    */
   @Override
   public final boolean isModified()
   {
      // Compares the vertex string with the snapshot; two nulls count as equal. A fresh polygon
      // reports modified because sed is null and nbImages starts at -1.
      String newCoords = drawing.getPolygonCoords(object);
      if (sed==null ||
          drawing.getNbCorrectImages()!=nbImages ||
          (coords==null && newCoords!=null) ||
          (newCoords==null && coords!=null) ||
          (coords!=null && newCoords!=null && !coords.equals(newCoords)))
         return true;
      else return false;
   }
   
   /**
    * Updates the fields corresponding with polygon changing.
    * 
    */
   @Override
   protected void updateModifiedFields()
   {
      nbImages = drawing.getNbCorrectImages();
      coords = drawing.getPolygonCoords(object);
      // ra and dec are the center stored here, so the exports show the shape as of the last
      // update.
      double centerPos[] = drawing.getPolygonCenter(object);
      ra = centerPos[0];
      dec = centerPos[1];
   }

   /**
    * Returns the polygon to XML format (as a VOTable supported format).
    * 
    * @return XML description of the current polygon.
    */
   public String toVOTableFormat(String linePrefix)
   {
      StringBuffer voTable = new StringBuffer();
      
      voTable.append(linePrefix).append("<GROUP utype=\"spec:Char.SpatialAxis\">\n");
      voTable.append(linePrefix).append("\t<GROUP utype=\"spec:Char.SpatialAxis.Coverage\">\n");
      voTable.append(linePrefix).append("\t\t<GROUP utype=\"spec:SpatialAxis.Coverage.Location\">\n");
      // Unlike Circle, this writes the stored center rather than live coordinates, and no Bounds
      // group.
      voTable.append(linePrefix).append("\t\t\t<PARAM " +
                                                        "name=\"SkyPosition\" " +
                                                        "utype=\"spec:Char.SpatialAxis.Coverage.Location.Value\" " +
                                                        "ucd=\"pos.eq\" " +
                                                        "unit=\"deg\" " +
                                                        "datatype=\"double\" " +
                                                        "arraysize=\"2\" " +
                                                        "value=\"").append(ra).append(' ').append(dec).append("\"/>\n");
      voTable.append(linePrefix).append("\t\t</GROUP>\n");
      voTable.append(linePrefix).append("\t</GROUP>\n");
      voTable.append(linePrefix).append("</GROUP>\n");
      
      return voTable.toString();
   }

   public String toXMLFormat(String linePrefix)
   {
	   StringBuffer xml = new StringBuffer();
	   
	   xml.append(linePrefix).append("<SpatialAxis name=\"Sky\" ucd=\"pos.eq\" unit=\"deg\">\n");
	   xml.append(linePrefix).append("	<CoordSystem idref=\"ID000001\" />\n");
	   xml.append(linePrefix).append("	<Coverage>\n");
	   xml.append(linePrefix).append("		<Location>\n");
	   // Written from the stored center.
	   xml.append(linePrefix).append("			<Value ucd=\"pos.eq.ra\" unit=\"deg\">").append(ra).append("</Value>\n");
	   xml.append(linePrefix).append("			<Value ucd=\"pos.eq.dec\" unit=\"deg\">").append(dec).append("</Value>\n");
	   xml.append(linePrefix).append("		</Location>\n");
	   xml.append(linePrefix).append("	</Coverage>\n");
	   xml.append(linePrefix).append("</SpatialAxis>\n");
	   
	   return xml.toString();
   } 
}
