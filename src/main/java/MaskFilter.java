/*
 * Turns the brightness of a mask image into the alpha of filtered pixels. The constructor copies a
 * rectangle of the mask into a row-major array once, and filterRGB maps each pixel's coordinates
 * into it while keeping the pixel's own colour.
 */
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.awt.image.RGBImageFilter;

class MaskFilter extends RGBImageFilter {
	protected int[] maskPixels;
	int maskWidth;
	int maskHeight;
	
	public MaskFilter(Image maskImage, int x, int y, int width, int height) {
		maskPixels = new int[width * height];
		maskWidth = width;
		maskHeight = height;
		
		PixelGrabber pg = new PixelGrabber(maskImage, x, y, width, height, maskPixels, 0, width);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("MaskFilter was interrupted while waiting for pixels!");
		}
		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("MaskFilter image fetch was aborted or errored!");
		}

		// Per-pixel filtering is forced because the result depends on x and y.
		canFilterIndexColorModel = false;
	}
	
	public int filterRGB(int x, int y, int rgb) {

		// hack to protect against reading off the end of the maskPixels array
		int maskRGB;
		if (y*maskWidth + x < maskPixels.length)
			maskRGB = maskPixels[y * maskWidth + x];
		else
			maskRGB = rgb;		
		
		// Alpha is 255 minus the mask's average brightness, so white becomes transparent and black
		// opaque. A grey 0x808080 sums to 384, 255*384/765 is 128, and alpha becomes 127.
		return (((255 - (int)(255.0 * ((((maskRGB >>> 16) & 0xFF) + ((maskRGB >>> 8) & 0xFF) + (maskRGB & 0xFF)) / 765.0)) << 24) & 0xFF000000)
				// alpha
				+ (rgb & 0x00FFFFFF));
		
	}

}
