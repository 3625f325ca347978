package ralrovik.sed.source.aladin;

import cds.aladin.AladinException;
import cds.aladin.Obj;

import java.awt.Color;
import java.util.Iterator;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.plugin.AladinImage;
import ralrovik.plugin.RalroVik;
import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.source.AbstractSEDSource;
import ralrovik.sed.source.SEDLoader;

/**
 * Base class for the Circle and Polygon sources. While connected it holds the Aladin object and
 * its drawing. After disconnection both are null, and only the stored name and color remain.
 */
public abstract class PhotometrySource extends AbstractSEDSource
{
   /**
    * corresponding SED plugin.
    * 
    */
   private final RalroVik plugin;
   /**
    * This drawing.
    * 
    */
   protected Drawing drawing;
   /**
    * Aladin API object described in all Aladin plugin canvas images,the object describes
    * a circle or a polygon, so circular and polygonal areas of sky.
    * 
    */
   protected Obj object;

   /**
    * Background task adding one SED point per correct image of the drawing.
    */
   protected class PhotometryLoader extends SEDLoader
   {
      protected final int imgCount;
      /** Drawing and object of the source when the loader is created, which a disconnection from
       * Aladin during the loading clears in the source. */
      protected final Drawing loaderDrawing = drawing;
      protected final Obj loaderObject = object;
      
      protected PhotometryLoader()
      {
         // Fixed when the loader is created and used as the progress denominator.
         imgCount = drawing.getNbCorrectImages();
      }
      
      @Override
      protected SED doInBackground() throws Exception
      {
         Iterator<AladinImage> it = loaderDrawing.getCorrectImages();
         double pixValStats[];
         int nbImg = 0;
         
         this.setProgress(0);
         while (it.hasNext())
         {
            if (isCancelled())
               return null;
            
            AladinImage image = it.next();
            try
            {
               if (isCancelled())
                  return null;
               
               // reads a pixel first in order to correctly update the buffer of the plane before computing statistics
               image.getPlane().getPixel(0, 0);
               // Per the checks below, [0] is the pixel count, [1] the pixel sum and [3] the
               // surface.
               pixValStats = loaderObject.getStatistics(image.getPlane());

               if (isCancelled())
                  return null;

               // A point is added only when the count is non-zero, finite and positive, the sum is
               // finite and non-negative, and the surface is finite and strictly positive. The
               // value is the mean pixel value: a count of 50 with a sum of 400 gives 8.0.
               if (pixValStats[0]!=0.0)
                  if (!Double.isNaN(pixValStats[0]) && !Double.isInfinite(pixValStats[0]) && pixValStats[0]>=0.0)
                     if (!Double.isNaN(pixValStats[1]) && !Double.isInfinite(pixValStats[1]) && pixValStats[1]>=0.0)
                        if (!Double.isNaN(pixValStats[3]) && !Double.isInfinite(pixValStats[3]) && pixValStats[3]>0.0)
                        {
                           if (image!=null && image.hasCharacterization() && image.getCharacterization().isCorrect())
                              sed.add(new SEDPoint(image, pixValStats[1]/pixValStats[0], pixValStats[3]));
                        }
                        else
                           ErrorsLog.getCurrentInstance().addRefreshException(new SEDException("Incorrect surface", "Computing statistics about \""+image.getName()+"\"", "AladinData.getStatistics(...) error: incorrect surface (="+pixValStats[3]+") !"));
                     else
                        ErrorsLog.getCurrentInstance().addRefreshException(new SEDException("Incorrect pixels sum", "Computing statistics about \""+image.getName()+"\"", "AladinData.getStatistics(...) error: incorrect pixels sum (="+pixValStats[1]+") !"));
                  else
                     ErrorsLog.getCurrentInstance().addRefreshException(new SEDException("Incorrect number of pixels", "Computing statistics about \""+image.getName()+"\"", "AladinData.getStatistics(...) error: incorrect number of pixels (="+pixValStats[0]+") !"));
            }
            catch(AladinException ae)
            {
               // An Aladin failure only skips this image; other exceptions are logged. The loop
               // continues in both cases.
               System.out.println("WARNING: "+image.getName()+" => No pixel value !");
            }
            catch (Exception ex)
            {
               ErrorsLog.getCurrentInstance().addRefreshException(new SEDException(ex, "Computing statistics about \""+image.getName()+"\""));
            }
            
            if (isCancelled())
               return null;
            ++nbImg;
            // Example: 2 of 8 images processed gives 25.
            this.setProgress((int)(((double)nbImg/imgCount)*100.0));
         }
         
         if (sed!=null && sed.isEmpty())
         {
            // frozen is saved and restored so that discarding an empty result leaves the freeze
            // state as it was.
            boolean oldFrozen = frozen;
            PhotometrySource.this.removeSED();
            frozen = oldFrozen;
         }
         else if (sed!=null)
            sed.notifySEDListeners();

         return sed;
      }
   }
   
   /**
    * Stored name of the drawing for cases of disconnection of the drawing from Aladin.
    * 
    */
   protected String name = null;
   /**
    * Stored color of the drawing for cases of disconnection of the drawing from Aladin.
    * 
    */
   protected Color color = null;
   
   /**
    * creates a photometry source containing SED data for photometry computation of the surface defined
    * by the given object.
    *  
    * @param object Aladin API object described in all Aladin plugin canvas images, describing an
    * area of sky.
    * @param drawing containing the object we want to compute SEDs with.
    * @param plugin
    */
   public PhotometrySource(Obj object, Drawing drawing, RalroVik plugin)
   {
      super(drawing);

      this.plugin = plugin;
      this.object = object;
      this.drawing = drawing;
   }
   
   /**
    * tests if the corresponding drawing object is disconnected from Aladin.
    * 
    * @return boolean disconnectedFromAladin.
    */
   public final boolean isDisconnectedFromAladin()
   {
      // A source is disconnected exactly when its Aladin object has been cleared.
      if (object==null)
         return true;
      else
         return false;
   }
   
   /**
    * Disconnects the drawing from Aladin, keeping its name and color, and freezes it.
    */
   public final void disconnectFromAladin()
   {
      // Name and color must be read before the references are cleared, because getName and
      // getColor fall back to these fields afterwards.
      name = drawing.getName();
      color = object.getColor();
      
      drawing = null;
      object = null;
      
      freeze(true);
   }
   
   /* (non-Javadoc)
    * @see ralrovik.sed.source.AbstractSEDSource#freeze(boolean) 
    */
   @Override
   public void freeze(boolean freezeOrNot)
   {
      // A disconnected source stays frozen whatever the argument.
      if (isDisconnectedFromAladin())
         frozen = true;
      else
         frozen = freezeOrNot;

   }

   /**
    * Returns the color of the drawing. Its is unchanged even in case of disconnection from Aladin.
    * 
    * @return Color color of the drawing.
    */
   public final Color getColor()
   {
      return isDisconnectedFromAladin()? color : object.getColor();
   }
   
   /**
    * Changes the color of the drawing in Aladin canvas.
    * 
    * @param color new color of the drawing.
    */
   public final void setColor(Color color)
   {
      if (isDisconnectedFromAladin())
         this.color = color;
      else
         object.setColor(color);
   }
   
   /**
    * Removes SED of the drawing.
    */
   @Override
   public void removeSED()
   {
      super.removeSED();
      // A disconnected source without an SED has nothing left to show, so it is also removed from
      // the plugin.
      if (isDisconnectedFromAladin() && sed==null)
         plugin.removeSEDSource(this);      
   }

   /**
    * returns the name of the drawing (polygon or circle).
    * 
    * @return String name of this drawing.
    */
   public String getName()
   {
      return isDisconnectedFromAladin()? name : drawing.getName();
   }
   
   /**
    * Surface is emphasized by selecting it in Aladin.
    */
   public void highlight()
   {
      if (!isDisconnectedFromAladin())
         object.setSelected(true);
   }

   /* (non-Javadoc)
    * @see ralrovik.sed.source.AbstractSEDSource#createEmptySED()
    */
   @Override
   protected SED createEmptySED()
   {
      // The SED is named after the drawing, so every source of one drawing gets the same SED name.
      return new SED(drawing.getName(), plugin.getXAxis(), plugin.getYAxis(), this);
   }
   
   /* (non-Javadoc)
    * @see ralrovik.sed.source.AbstractSEDSource#createLoader()
    */
   @Override
   protected SEDLoader createLoader()
   {
      return new PhotometryLoader();
   }
   
   /**
    * updates the source's SED.
    * Disconnected polygons and circles are not updated.
    * 
    * @param force if 'true' then the SED is modified whatever it was modified or not.
    * @return boolean successful.
    */
   @Override
   public boolean update(boolean force)
   {
      // Disconnected sources are never recomputed.
      if (isDisconnectedFromAladin())
         return false;
      else
         return super.update(force);
   }
}
