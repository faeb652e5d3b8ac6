// Stand-in for QuickTime for Java: draws what a GraphicsImporter imported.
package quicktime.app.view;

import java.awt.image.BufferedImage;

import quicktime.QTException;
import quicktime.qd.QDRect;
import quicktime.std.image.GraphicsImporter;

public class GraphicsImporterDrawer
{
	private final GraphicsImporter importer;

	public GraphicsImporterDrawer(GraphicsImporter importer) throws QTException
	{
		this.importer = importer;
	}

	/** The image's natural size. */
	public QDRect getDisplayBounds() throws QTException
	{
		BufferedImage img = importer.getImage();
		return new QDRect(img.getWidth(), img.getHeight());
	}

	/** Stand-in helper: the image to draw. */
	public BufferedImage getImage()
	{
		return importer.getImage();
	}
}
