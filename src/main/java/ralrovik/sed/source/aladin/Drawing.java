package ralrovik.sed.source.aladin;

import cds.aladin.AladinData;
import cds.aladin.AladinException;
import cds.aladin.Obj;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.plugin.AladinImage;
import ralrovik.plugin.AladinProxy;
import ralrovik.plugin.RalroVik;
import ralrovik.sed.source.SourcesGroup;

/**
 * Source group backed by one Aladin plane. Each surface object of the plane maps to one Circle or
 * Polygon, kept across updates while the object stays in the plane.
 */
public class Drawing extends SourcesGroup 
{
   /**
    * String identifying a drawings in Aladin as SED group.
    * 
    */
   public final static String DRAWINGS_TYPE = "DRAWINGS";
   /**
    * String "Tag" identifying circle surfaces in Aladin.
    * 
    */
   public final static String CIRCLE_OBJECT = "Tag";
   /**
    * Also treated as a circle by isCircle.
    */
   public final static String PHOT_OBJECT = "Phot";
   /**
    * String "Circle" identifying circle surfaces in Aladin.  
    * 
    */
   public final static String CIRCLE_OBJECTBis = "Circle";
   /**
    * String "Line+" identifying a line belonging a polygon. Aladin API identifies a polygon
    * as a succession of lines. A specific concatenation is used to differentiate lines from
    * polygon.
    * 
    */
   public final static String POLYGON_OBJECT = "Line+";
   /**
    * String "Line" identifying the last line of a polygon. Aladin API identifies a polygon
    * as a succession of lines. A specific concatenation is used to differentiate lines from
    * polygon.
    * 
    */
   public final static String POLYGON_END = "Line";

   private final AladinProxy proxy;
   /**
    * corresponding SED plugin.
    * 
    */
   private final RalroVik plugin;
   /**
    * Plane containing drawings.
    * 
    */
   protected final AladinData data;
   /**
    * Images displayed in Aladin plugin canvas at the moment this drawing was updated.
    * 
    */
   protected ArrayList<AladinImage> images;
   /**
    * polygons and circles surfaces of this drawing.
    * 
    */
   protected HashMap<Obj, PhotometrySource> drawings;
   
   
   /**
    * Yields only images that have a characterization reporting itself correct. It looks one
    * element ahead, so hasNext never consumes anything.
    */
   protected static final class CorrectImagesIterator implements Iterator<AladinImage>
   {
      private final Iterator<AladinImage> it;
      private AladinImage next = null;
      
      public CorrectImagesIterator(Iterable<AladinImage> images)
      {
         it = images.iterator();
         this.searchNext();
      }
      
      private void searchNext()
      {
         // Stops at the first acceptable image; next stays null once the underlying iterator is
         // exhausted, which is what hasNext tests.
         for (this.next = null; this.it.hasNext() && this.next == null;)
         {
            this.next = this.it.next();
            if (!this.next.hasCharacterization() || !this.next.getCharacterization().isCorrect())
               this.next = null;
         }
      }
      
      /* (non-Javadoc)
       * @see java.util.Iterator#hasNext()
       */
      public boolean hasNext() {
         if (next!=null)
            return true;
         else return false;
      }

      /* (non-Javadoc)
       * @see java.util.Iterator#next()
       */
      public AladinImage next() {
         if (next==null)
            throw new NoSuchElementException();
         
         // Kept before searchNext overwrites the field with the following element.
         AladinImage next = this.next;
         this.searchNext();
         
         return next;
      }

      /* (non-Javadoc)
       * @see java.util.Iterator#remove()
       */
      public void remove() {
         it.remove();
      }
      
   };
   
   /**
    * Number of objects in this drawing.
    * 
    */
   private int nbObjs = -1;
   /**
    * Indicates if the drawing is still connected or not to Aladin.
    * 
    */
   private boolean disconnectedFromAladin = false;

   /**
    * Creates a drawing group for the given Aladin plane.
    * 
    * @param plane accessed through AladinData interface.
    * @param proxy used to get the images of the plane.
    * @param plugin SED description. Getting this object allows direct plugin access: send images,
    * add SEDs...
    */
   public Drawing(AladinData plane, AladinProxy proxy, RalroVik plugin)
   {
      this.data = plane;
      this.proxy = proxy;
      this.plugin = plugin;
      images = new ArrayList<AladinImage>();
      drawings = new HashMap<Obj, PhotometrySource>(5);
   }
   
  public String getName()
   {
      return data.getLabel();
   }

   public String getType()
   {
      return DRAWINGS_TYPE;
   }
  
  /* (non-Javadoc)
   * @see ralrovik.sed.source.SourcesGroup#highlight()
   */
   public void highlight()
   {
   }

   /**
    * returns an iterator on the AladinImage's associated to this drawing .
    * 
    * @return Iterator<AladinImage> object on a collection on all AladinImage's of this drawing.
    */
   public final Iterator<AladinImage> getImages()
   {
      return images.iterator();
   }
   
   public final Iterator<AladinImage> getCorrectImages()
   {
      return new CorrectImagesIterator(images);
   }
   
   /**
    * amount of images in this drawing.
    * 
    * @return int nb of images.
    */
   public final int getNbImages()
   {
      return images.size();
   }
   
   /**
    * Walks the whole list on every call; sources compare this count with their own snapshot to
    * detect new images.
    */
   public final int getNbCorrectImages()
   {
      Iterator<AladinImage> it = new CorrectImagesIterator(images);
      int nbImages = 0;
      while (it.hasNext())
      {
         it.next();
         ++nbImages;
      }
      return nbImages;
   }
   
   /**
    * returns the image at index position in the collection of images.
    * 
    * @return AladinImage the image at the given index.
    */
   public final AladinImage getImage(int index)
   {
      return images.get(index);
   }
   
   public final String toASCIIFormat(String sep)
   {
      return null;
   }
   
   public final String toVOTableFormat(String linePrefix)
   {
      return null;
   }

   public final String toXMLFormat(String linePrefix)
   {
      return null;
   }
   
   /**
    * obj must be the closing "Line" object. The walk goes backwards from it through the preceding
    * "Line+" objects and appends "ra dec;" per vertex in reverse plane order. Example: plane
    * [Line+ A, Line+ B, Line C] with obj=C gives "C.raj C.dej;B.raj B.dej;A.raj A.dej;". Returns
    * null for non-polygons and on an Aladin error, which is logged.
    */
   public final String getPolygonCoords(Obj obj)
   {
      if (obj!=null && isPolygon(obj.getObjType()))
      {
         try
         {
            Obj[] objs = data.seeObj();
            // Matches by reference identity, searching from the end of the plane.
            int ind = data.getNbObj()-1;
            while (ind>=0 && objs[ind]!=obj) --ind;
            
            if (ind>=0)
            {
               StringBuffer buf = new StringBuffer();
               do
               {
                  obj = objs[ind--];
                  buf.append(obj.raj).append(' ').append(obj.dej).append(';');
               }
               while (ind>=0 && objs[ind].getObjType().equals(POLYGON_OBJECT));
               
               return buf.toString();
            }
            else
               return null;
         }
         catch (AladinException ae)
         {
            ErrorsLog.getCurrentInstance().addException(new SEDException(ae, "Drawing.getPolygonCoords(Obj)"));
            return null;
         }
      }
      else
         return null;
   }
   
   /**
    * Computes center position of the polygon passed as parameter.
    * 
    * @param obj this object is the last line of a polygon.
    * Among the several Aladin API objects coding a polygon only the last line code the closure
    * of the polygon. We have to select this last knowing that we've so following lines having the 
    * same label but they're not the same kind of object: an end line and several other lines.
    * For these several lines it is specified in there type names before the declaration of the 
    * last line type.
    * 
    * @return double[]
    */
   public double[] getPolygonCenter(Obj obj)
   {
      // Plain average of the vertex coordinates, using the same backward walk as getPolygonCoords.
      // Example: vertices (10,20), (12,20), (11,23) give (11,21).
      if (obj!=null && isPolygon(obj.getObjType()))
      {
         try
         {
            Obj[] objs = data.seeObj();
            int ind = data.getNbObj()-1;
            while (ind>=0 && objs[ind]!=obj) --ind;
            
            if (ind>=0)
            {
               double center[] = {0.0, 0.0};
               int nbPoints = 0;
               do
               {
                  obj = objs[ind--];
                  center[0]+= obj.raj;
                  center[1]+= obj.dej;
                  ++nbPoints;
               }
               while (ind>=0 && objs[ind].getObjType().equals(POLYGON_OBJECT));
               
               // nbPoints is at least 1 because the do-while body runs once, so this never divides
               // by zero.
               center[0]/= nbPoints;
               center[1]/= nbPoints;
               return center;
            }
            else
               return null;
         }
         catch (AladinException ae)
         {
            ErrorsLog.getCurrentInstance().addException(new SEDException(ae, "Drawing.getPolygonCenter(Obj)"));
            return null;
         }
      }
      else
         return null;
   }
   
   /**
    * 
    * @return boolean if this drawing changed since last call.
    */
   protected final boolean isModified()
   {
      // A plane that cannot be read counts as modified.
      try
      {
         if (data.getNbObj()!=nbObjs)   // TODO: a surface can be modified without number of objects changes !
            return true;
         else
            return false;
      }
      catch (AladinException ae)
      {
         ErrorsLog.getCurrentInstance().addException(new SEDException(ae, "Drawing.isModified()"));
         return true;
      }
   }

   /* (non-Javadoc)
    * @see ralrovik.sed.source.SourcesGroup#freeze(boolean)
    */
   @Override
   public void freeze(boolean freezeOrNot)
   {
      // Once disconnected, the drawing stays frozen whatever the argument.
      if (isDisconnectedFromAladin())
         frozen = true;
      else
         super.freeze(freezeOrNot);
   }
   
   /**
    * Tells whether this drawing has been disconnected from Aladin.
    * 
    * @return boolean true if disconnected from Aladin.
    */
   public final boolean isDisconnectedFromAladin()
   {
      return disconnectedFromAladin;
   }
   
   public final void disconnectFromAladin()
   {
      // The flag is set first so that freeze pins frozen to true. Each source is disconnected
      // (keeping its name and color) before sources with an SED are handed to the plugin as
      // standalone sources; sources without one are dropped.
      disconnectedFromAladin = true;
      freeze(true);
      
      images.clear();
      // -1 differs from any real object count, so isModified would report a change.
      nbObjs = -1;
      Collection<PhotometrySource> sources = drawings.values();
      for (PhotometrySource src : sources)
      {
         src.disconnectFromAladin();
         if (src.hasSED())
            plugin.addSEDSource(src);
      }
      drawings.clear();
   }

   /* (non-Javadoc)
    * @see ralrovik.sed.source.SourcesGroup#update(boolean)
    */
   @Override
   public boolean update(boolean force)
   {
      // The image list is refreshed before delegating, so anything computed during the update sees
      // the current images.
      images = proxy.getImages(data);
      return super.update(force);
   }
   
   @Override
   protected boolean primaryUpdate(boolean force)
   {
      if (isDisconnectedFromAladin())
         return false;
      else
      {
         // Nothing changed and no forced update: reported as success without touching the sources.
         if (!force && !isModified())
            return true;
         else
         {
            try
            {
               PhotometrySource sedSource;
               int objCnt = data.getNbObj();
               Obj[] objs = data.seeObj();
               // Starts with every known object; each one still found in the plane is struck off,
               // leaving only the objects that disappeared.
               List<Obj> toRemove = new ArrayList<Obj>(drawings.keySet());

               // Counts every object, including those without a surface, so that it matches the
               // data.getNbObj() value compared in isModified.
               nbObjs = 0;
               for (int j=0; j<objCnt; ++j)
               {
                  if (objs[j].hasSurface())
                  {
                     sedSource = null;

                     // circles
                     if (isCircle(objs[j].getObjType()))
                     {
                        // Existing sources are kept so that their SED and snapshot survive; only
                        // objects new to the plane get a source.
                        if (!drawings.containsKey(objs[j]))
                           sedSource = new Circle(objs[j], this, plugin);
                     }
                     else
                         // polygones
                        if (isPolygon(objs[j].getObjType()))
                        {
                           if (!drawings.containsKey(objs[j]))
                              sedSource = new Polygon(objs[j], this, plugin);
                        }
                     
                     if (sedSource!=null)
                     {
                        drawings.put(objs[j], sedSource);
                        vSources.add(sedSource);
                     }
                     
                     toRemove.remove(objs[j]);
                  }
                  
                  ++nbObjs;
               }
               
               for (Obj o : toRemove)
               {
                  // A vanished object's source is disconnected and handed to the plugin, so its
                  // SED outlives the shape.
                  sedSource = drawings.remove(o);
                  if (sedSource!=null)
                  {
                     sedSource.disconnectFromAladin();
                     plugin.addSEDSource(sedSource);
                  }
                  
                  vSources.remove(sedSource);
               }

               return true;
            }
            catch (AladinException ae)
            {
               ErrorsLog.getCurrentInstance().addException(new SEDException(ae, "Drawing.primaryUpdate(boolean)"));
               return false;
            }
         }
      }
   }
   
   protected final boolean isCircle(String objType)
   {
      // Three Aladin type names count as circles.
      if (objType!=null && (objType.equals(PHOT_OBJECT) ||
                            objType.equals(CIRCLE_OBJECT) ||
                            objType.equals(CIRCLE_OBJECTBis)))
         return true;
      else
         return false;
   }

   protected final boolean isPolygon(String objType)
   {
      // Only the closing "Line" is a polygon source; the "Line+" pieces are reached through it.
      if (objType!=null && objType.equals(POLYGON_END))
         return true;
      else
         return false;
   }  
}
