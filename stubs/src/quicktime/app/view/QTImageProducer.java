// Stand-in for QuickTime for Java: an AWT ImageProducer of a drawer's image, scaled to a given size.
package quicktime.app.view;

import java.awt.Dimension;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.FilteredImageSource;

import quicktime.QTException;

public class QTImageProducer extends FilteredImageSource
{
	public QTImageProducer(GraphicsImporterDrawer drawer, Dimension size) throws QTException
	{
		super(drawer.getImage().getSource(), new AreaAveragingScaleFilter(size.width, size.height));
	}
}
