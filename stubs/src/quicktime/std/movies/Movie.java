// Stand-in for QuickTime for Java: a "movie" is a file of several images that ImageIO reads
// (animated GIF, multi-page TIFF; a single image is a one-frame movie). Its one video track holds
// the images as frames; see Track for the timing.
package quicktime.std.movies;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quicktime.QTException;
import quicktime.qd.QDRect;
import quicktime.std.movies.media.DataRef;

public class Movie
{
	private static final int VIDEO = 0x76696465;	// 'vide'

	private final List<BufferedImage> frames = new ArrayList<BufferedImage>();
	private int width, height;

	private Movie()
	{
	}

	public static Movie fromDataRef(DataRef ref, int flags) throws QTException
	{
		Movie movie = new Movie();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(ref.getData())))
		{
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				throw new QTException("no movie importer for this data");
			ImageReader reader = readers.next();
			reader.setInput(in);
			movie.read(reader);
			reader.dispose();
		}
		catch (IOException e)
		{
			throw new QTException("cannot open movie: " + e, e);
		}
		return movie;
	}

	/** GIF frames are drawn in turn on the logical screen (disposal "restore to previous" is not done). */
	private void read(ImageReader reader) throws IOException
	{
		int n = reader.getNumImages(true);
		if (n < 1)
			throw new IOException("no images");
		width = reader.getWidth(0);
		height = reader.getHeight(0);
		Element screen = node(reader.getStreamMetadata(), "javax_imageio_gif_stream_1.0", "LogicalScreenDescriptor");
		if (screen != null)
		{
			width = Math.max(width, number(screen, "logicalScreenWidth"));
			height = Math.max(height, number(screen, "logicalScreenHeight"));
		}
		BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < n; i++)
		{
			BufferedImage frame = reader.read(i);
			IIOMetadata meta = reader.getImageMetadata(i);
			Element place = node(meta, "javax_imageio_gif_image_1.0", "ImageDescriptor");
			if (place == null)
			{
				frames.add(frame);
				continue;
			}
			int x = number(place, "imageLeftPosition");
			int y = number(place, "imageTopPosition");
			Graphics2D g = canvas.createGraphics();
			g.drawImage(frame, x, y, null);
			BufferedImage shown = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			shown.createGraphics().drawImage(canvas, 0, 0, null);
			frames.add(shown);
			Element control = node(meta, "javax_imageio_gif_image_1.0", "GraphicControlExtension");
			if (control != null && "restoreToBackgroundColor".equals(control.getAttribute("disposalMethod")))
			{
				g.setComposite(AlphaComposite.Clear);
				g.fillRect(x, y, frame.getWidth(), frame.getHeight());
			}
			g.dispose();
		}
	}

	private static Element node(IIOMetadata meta, String format, String name)
	{
		if (meta == null || !format.equals(meta.getNativeMetadataFormatName()))
			return null;
		NodeList list = ((Element) meta.getAsTree(format)).getElementsByTagName(name);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	private static int number(Element e, String attribute)
	{
		try
		{
			return Integer.parseInt(e.getAttribute(attribute));
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	/** The index-th track of a type; there is only track 1 of type 'vide' (null if no frames). */
	public Track getIndTrackType(int index, int trackType, int flags) throws QTException
	{
		if (index != 1 || trackType != VIDEO || frames.isEmpty())
			return null;
		return new Track(frames);
	}

	public QDRect getBounds() throws QTException
	{
		return new QDRect(width, height);
	}
}
