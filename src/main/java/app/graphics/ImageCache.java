package app.graphics;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * \brief abstracts loading and caching images for applications
 *
 */
public final class ImageCache {
	private static Hashtable cache = new Hashtable();
	
	private ImageCache(){}
	
	/**
	 * Never stores the image, whatever puts says; the cache is only read here, and an entry put by
	 * loadTileGrid under the same name is an Image[][], so the image is then loaded again.
	 */
	public static Image loadImage(String filename, boolean puts){
		Object cached = cache.get(filename);
		if (cached instanceof Image){
			return (Image)cached;
		}
		else {
			Image base = null;
			try { 
				base = Image.createImage(filename);
					
			} 
			catch (Exception ex){
				// A failed load becomes an unchecked exception, so callers never receive null from
				// this path.
				throw new RuntimeException("Unable to load image '"+filename+"'.  Exception:"+ex.getMessage());
			}
			return base;
		}
	}
	
	public static void clearCache(){
		cache.clear();
		System.gc();
	}
	
	/**
	 * Splits a list of images into 10x10 pixel frames
	 * @param filenames
	 * @return an array of all frames within the images
	 */
	public static Image[] splitImages(String[] filenames, int tw, int th){
		Vector anim = new Vector();
		for (int i=0;i<(filenames.length);){
			String filename = filenames[i];
			Image image = loadImage(filename, false);
			if (image != null){
				int w = image.getWidth();
				int h = image.getHeight();
				// Frames are always 10x10 whatever tw and th say; partial edge tiles are dropped,
				// e.g. a 35x20 image gives 3x2 frames in row order.
				int ix = w / 10;
				int iy = h / 10;
				int[] dImageArray = new int[10 * 10];
				for (int y=0;y<iy;y++){ 
					for (int x=0;x<ix;x++){
						image.getRGB(dImageArray, 0, 10, x * 10, y * 10, 10, 10);
						Image img = Image.createRGBImage(dImageArray,10,10,true);
						anim.addElement(img);
					}
				}
			}
			i++;
		}
		//convert to image array and return
		Image[] anims = new Image[anim.size()];
		for (int i=0;i<anims.length;){
			Image entry = (Image)anim.elementAt(i);
			anims[i++] = entry;
		}
		return anims;
	}
	
	/**
	 * Splits an image into a grid of tw x th tiles, optionally caching the grid
	 */
	public static Image[][] loadTileGrid(String filename, int tw, int th, boolean puts){
		Image anims[][] = null;
		// A cached entry is returned without checking that it was split with the same tw and th.
		if (cache.containsKey(filename)){
			return (Image[][])cache.get(filename);
		}
		else {
			Image image = loadImage(filename, false);
			if (image != null){
				int w = image.getWidth();
				int h = image.getHeight();
				int ix = w / tw;
				int iy = h / th;
				int[] dImageArray = new int[tw * th];
				anims = new Image[iy][ix];
				// Tiles are stored as [row][column]; trailing pixels that do not fill a whole tile
				// are dropped, and tw or th of zero divides by zero.
				for (int x=0;x<ix;x++){ 
					for (int y=0;y<iy;y++){
						image.getRGB(dImageArray, 0, tw, x * tw, y * th, tw, th);
						Image img = Image.createRGBImage(dImageArray,tw,th,true);
						anims[y][x] = img;
					}
				}
			}	
		}
		// When loading failed anims stays null and, with puts set, Hashtable.put throws on the
		// null value.
		if (puts) cache.put(filename,anims);
		return anims;
	}
}
