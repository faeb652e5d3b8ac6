// Stand-in for QuickTime for Java: a reference to image or movie data, here the bytes themselves.
package quicktime.std.movies.media;

import java.util.Arrays;

import quicktime.QTException;
import quicktime.io.QTFile;
import quicktime.qd.Pict;

public class DataRef
{
	private final byte[] data;

	public DataRef(QTFile file) throws QTException
	{
		data = file.readBytes();
	}

	/** Data held in memory; with file type "PICT" the first 512 bytes are a header and are skipped. */
	public DataRef(Pict pict, int extensionType, String fileType) throws QTException
	{
		byte[] b = new byte[pict.getSize()];
		pict.copyToArray(0, b, 0, b.length);
		if ("PICT".equals(fileType))
		{
			if (b.length < 512)
				throw new QTException("PICT data shorter than its header");
			b = Arrays.copyOfRange(b, 512, b.length);
		}
		data = b;
	}

	/** Stand-in helper: the referenced bytes. */
	public byte[] getData()
	{
		return data;
	}
}
