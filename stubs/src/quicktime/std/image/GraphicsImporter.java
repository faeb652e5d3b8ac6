// Stand-in for QuickTime for Java: imports a still image, here by ImageIO.
package quicktime.std.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import quicktime.QTException;
import quicktime.io.QTFile;
import quicktime.std.movies.media.DataRef;

public class GraphicsImporter
{
	private final BufferedImage image;

	public GraphicsImporter(QTFile file) throws QTException
	{
		// Decodes the file's bytes with ImageIO right away; QuickTime would choose a graphics
		// importer component instead.
		image = read(file.readBytes(), file.getName());
	}

	public GraphicsImporter(DataRef ref) throws QTException
	{
		image = read(ref.getData(), "data reference");
	}

	private static BufferedImage read(byte[] data, String what) throws QTException
	{
		try
		{
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			if (img == null)
				throw new QTException("no importer for " + what);
			return img;
		}
		catch (IOException e)
		{
			throw new QTException("cannot import " + what + ": " + e, e);
		}
	}

	/** Stand-in helper: the imported image. */
	public BufferedImage getImage()
	{
		return image;
	}
}
