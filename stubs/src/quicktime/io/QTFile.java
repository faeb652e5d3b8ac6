// Stand-in for QuickTime for Java: a file whose bytes the stand-in importers read.
package quicktime.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import quicktime.QTException;

public class QTFile extends File
{
	private final String name;

	public QTFile(File file)
	{
		super(file.getPath());
		name = file.getPath();
	}

	/** A path, or (as QTImage passes) a URL's external form, which is then read through the URL. */
	public QTFile(String path)
	{
		super(path);
		name = path;
	}

	/** Stand-in helper: the whole content of the file. */
	public byte[] readBytes() throws QTException
	{
		try
		{
			if (isFile())
				return Files.readAllBytes(toPath());
			if (name.indexOf(':') < 2)
				throw new QTException("file not found: " + name);
			try (InputStream in = new URL(name).openStream())
			{
				return in.readAllBytes();
			}
		}
		catch (IOException e)
		{
			throw new QTException("cannot read " + name + ": " + e, e);
		}
	}
}
