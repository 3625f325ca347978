package ralrovik.characterization;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import ralrovik.errors.CharacterizationException;
import ralrovik.plugin.AladinImage;

/**
 * Locates the characterization file associated with an image.
 */
public final class CharacManager {
	
	private CharacManager(){
		// no instance of this class can be defined.
	}
	
	public static final String changeExtension(String filePath, String newExtension){
		if (filePath == null)
			return null;
		else{
			int indDot = filePath.lastIndexOf(".");
			// A dot at the start of the file name, or in a folder name, counts as no extension. So
			// "img.fits" gives "img.xml", ".hidden" gives ".hidden.xml" and "a.b/img" "a.b/img.xml".
			if (indDot <= filePath.lastIndexOf("/") + 1) indDot = filePath.length();
			return filePath.substring(0, indDot) + "." + newExtension;
		}
	}
	
	/**
	 * Only "file" URLs map to a sibling file. Any other protocol returns null.
	 */
	public static final File getDefaultXML(URL imgUrl){
		if (imgUrl == null || !imgUrl.getProtocol().equalsIgnoreCase("file"))
			return null;
		
		return new File(changeExtension(imgUrl.getPath(), "xml"));
	}
	
	public static final File getDefaultMap(URL imgUrl){
		if (imgUrl == null || !imgUrl.getProtocol().equalsIgnoreCase("file"))
			return null;
		
		return new File(changeExtension(imgUrl.getPath(), "map"));
	}
	
	public static final File getGenericCharac(URL imgUrl){
		if (imgUrl == null || !imgUrl.getProtocol().equalsIgnoreCase("file"))
			return null;
		
		File f = new File(imgUrl.getPath());		
		return new File(f.getParentFile(), "generic.map");
	}
	
	public static final Characterization getCharacterization(AladinImage io) throws CharacterizationException{
		if (io == null)
			return null;
		
		URL characUrl = getCharacURL(io.getImageUrl(), io.isAllSky());
		Characterization charac = null;
		if (characUrl != null){
			// getFile() includes any query, so only a path ending in ".map" takes the FitsMapping
			// form. Every other file, including .xml files and remote URLs, goes through the URL
			// constructor.
			if (characUrl.getFile().endsWith(".map"))
				charac = new Characterization(io, new FitsMapping(new File(characUrl.getPath())));
			else
				charac = new Characterization(io, characUrl);
		}
		
		return charac;
	}
	
	/**
	 * Search the characterization file associated to the given image.
	 * 
	 * @param imageURL - The image URL.
	 * @param allSky   - If the current image is an allSky.
	 * 
	 * @return The URL of the characterization file, or null if none is found.
	 * 
	 * @throws CharacterizationException : exception throws if the characterization URL can not be built.
	 */
	public static final URL getCharacURL(URL imageURL, boolean allSky) throws CharacterizationException{
		if (imageURL == null)
			return null;
		
		URL characURL = null;
		
		if (imageURL.getProtocol().equalsIgnoreCase("file")){
			File f = getLocalCharac(imageURL);
			if (f != null){
				try{
					characURL = f.toURL();
				}catch (MalformedURLException e){
					throw new CharacterizationException(imageURL.getFile(), f.getAbsolutePath(), true, CharacterizationException.FETCHING_ERROR, "Malformed URL");
				}
			}
		}else
			characURL = getDistantCharac(imageURL, allSky);
		
		return characURL;
	}
	
	/**
	 * @param imgUrl - The image to load.
	 * 
	 * @return The first readable local characterization file, or null if none is found.
	 */
	public static final File getLocalCharac(URL imgUrl){
		// Candidates are tried in this order: same-name .xml, same-name .map, then generic.map in
		// the same directory. The first one that exists, is a regular file and is readable wins.
		// Returns null for non-file URLs or when none qualify.
		if (imgUrl == null)
			return null;
		
		File f = null;
		
		/* 1st. Is there a XML in the same directory with the same name ? */
		f = getDefaultXML(imgUrl);
		if (f != null && (!f.exists() || !f.isFile() || !f.canRead()))
			f = null;
		
		/* 2nd. Is there a map in the same directory with the same name ? */
		if (f == null){
			f = getDefaultMap(imgUrl);
			if (f != null && (!f.exists() || !f.isFile() || !f.canRead()))
				f = null;
		}
		
		/* 3rd. Is there a generic map in the same directory ? */
		if (f == null){
			f = getGenericCharac(imgUrl);
			if (f != null && (!f.exists() || !f.isFile() || !f.canRead()))
				f = null;
		}
		
		return f;
	}
	
	/**
	 * @param imgUrl - The distant image URL.
	 * @param allSky - If the image is an allSky.
	 * 
	 * @return The URL of the distant characterization file, or null if none can be deduced.
	 * 
	 * @throws CharacterizationException : exception throws if the characterization URL can not be built.
	 */
	public static final URL getDistantCharac(URL imgUrl, boolean allSky) throws CharacterizationException{
		if (imgUrl == null)
			return null;
		
		URL characUrl = null;
		
		/* 1st. For an AllSky survey, the characterization file is "charac.xml" under the image path. */
		if (allSky){
			try{
				characUrl = new URL(imgUrl.getProtocol(), imgUrl.getHost(), imgUrl.getPort(), imgUrl.getPath() + "/charac.xml");
			}catch(MalformedURLException e){
				throw new CharacterizationException(imgUrl.getPath() + "/charac.xml", null, true, CharacterizationException.FETCHING_ERROR, "Impossible to well-form the Characterization URL.");
			}
		}else if (isImageFromAladinServer(imgUrl))
			characUrl = getAladinCharac(imgUrl);
		
		/* 2nd. Try the XML file at the same distant location (just with the .xml extension). */
		if (characUrl == null){
			String path = imgUrl.getPath();
			// Only the first of .fits, .jpeg and .jpg is looked for, in that order, at its first
			// occurrence. Everything from that point is replaced, so "/d/img.fits.gz" gives
			// "/d/img.xml". The query is not carried over, and with no match the result stays
			// null.
			int ind = path.indexOf(".fits");
			if (ind < 0) ind = path.indexOf(".jpeg");
			if (ind < 0) ind = path.indexOf(".jpg");
			if (ind >= 0){
				path = path.substring(0, ind) + ".xml";
				try{
					characUrl = new URL(imgUrl.getProtocol(), imgUrl.getHost(), imgUrl.getPort(), path);
				}catch(MalformedURLException ex){
					throw new CharacterizationException(imgUrl.getFile(), path, true, CharacterizationException.FETCHING_ERROR, "Malformed URL.");
				}
			}
			
		}
		
		return characUrl;
	}
	
	/**
	 * Verify whether the given URL is a Aladin Server image URL.
	 * 
	 * @param imgUrl - The image URL to test.
	 * 
	 * @return true if the image URL comes from Aladin Server, false otherwise
	 */
	public static final boolean isImageFromAladinServer(URL imgUrl){
		// Compares the prefix of the full URL string. A null URL throws NullPointerException.
		return imgUrl.toString().startsWith("http://aladin.u-strasbg.fr/cgi-bin/nph-Aladin++");
	}
	
	/**
	 * Builds the characterization URL of an Aladin server image by changing its query parameters.
	 * 
	 * @param imageURL - The Aladin server image URL.
	 * 
	 * @return The characterization URL, or null if the image does not come from the Aladin server.
	 * 
	 * @throws CharacterizationException
	 */
	public static final URL getAladinCharac(URL imageURL) throws CharacterizationException{
		if (imageURL == null)
			return null;
		else if (imageURL.getQuery() == null)
			throw new CharacterizationException(imageURL.getFile(), null, true, CharacterizationException.FETCHING_ERROR, "Impossible to get the associated Characterization file because the image URL format is unknown.");
		else if (!isImageFromAladinServer(imageURL)){
			System.err.println("### ERROR[getAladinCharac(URL)]: \"" + imageURL + "\" is not an Aladin server URL !");
			return null;
		}
		
		// Both URL forms are handled the same way. The shorter prefix only triggers an extra log
		// line.
		if (!imageURL.toString().startsWith("http://aladin.u-strasbg.fr/cgi-bin/nph-Aladin++.cgi?"))
			System.out.println("# INFO [RalroVik]: Aladin Test Server #");
		
		// Every "out=" parameter becomes "out=qualifier" and every "mode=" parameter becomes
		// "mode=charxml". Other parameters keep their order. For example, "a=1&out=fits" gives
		// "a=1&out=qualifier". With neither parameter present, the query is unchanged.
		String[] queryParts = imageURL.getQuery().split("&");
		String query = "";
		for(int i=0; i<queryParts.length; i++){
			if (queryParts[i].startsWith("out="))
				queryParts[i] = "out=qualifier";
			else if (queryParts[i].startsWith("mode="))
				queryParts[i] = "mode=charxml";
			query += (i == 0 ? "" : "&") + queryParts[i];
		}
		
		try{
			return new URL(imageURL.getProtocol(), imageURL.getHost(), imageURL.getPort(), imageURL.getPath() + "?" + query);
		}catch(MalformedURLException e){
			throw new CharacterizationException(imageURL.getFile(), null, true, CharacterizationException.FETCHING_ERROR, "Impossible to well-form the Characterization URL.");
		}
	}

}
