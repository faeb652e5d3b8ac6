import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * A filter to convert images into all shades of a certain color.
 * To convert the source image, AND the source image with
 * filterColor.getRGB().
 */
class ColorFilter extends RGBImageFilter {
  /** Color to make everything besides black. */
  protected Color filterColor;

  public ColorFilter(Color filterColor) {
    this.filterColor = filterColor;
    // The result depends only on the pixel value, so the palette can be filtered in place of each
    // pixel.
    canFilterIndexColorModel = true;
  }

  public int filterRGB(int x, int y, int rgb) {
    // Each channel is masked bitwise, so white becomes the filter color and black stays black.
    return rgb & filterColor.getRGB();
  }
}
