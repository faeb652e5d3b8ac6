// Stand-in for QuickTime for Java: enumerates components. Graphics importers ('grip'), movie
// importers ('eat ') and previewers ('pnot') are all backed by ImageIO here, so for those types there is
// one component per file suffix ImageIO can read, its subtype the Mac file type for that suffix
// (e.g. 'PNGf', 'JPEG', 'TIFF', else the suffix in capitals padded to four characters). Other
// types have no components.
package quicktime.std.comp;

import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import quicktime.QTException;

public class ComponentIdentifier
{
	private final int index;
	private final ComponentDescription info;

	private ComponentIdentifier(int index, ComponentDescription info)
	{
		this.index = index;
		this.info = info;
	}

	/** The first component after previous (or the first of all when previous is null) matching desc. */
	public static ComponentIdentifier find(ComponentIdentifier previous, ComponentDescription desc) throws QTException
	{
		int type = desc.getType();
		if (type != code("grip") && type != code("eat ") && type != code("pnot"))
			return null;
		List<Integer> subTypes = new ArrayList<Integer>();
		for (String suffix : ImageIO.getReaderFileSuffixes())
		{
			Integer sub = code(fileType(suffix));
			if (!subTypes.contains(sub))
				subTypes.add(sub);
		}
		for (int i = previous == null ? 0 : previous.index + 1; i < subTypes.size(); i++)
		{
			if (desc.getSubType() == 0 || desc.getSubType() == subTypes.get(i))
				return new ComponentIdentifier(i, new ComponentDescription(type, subTypes.get(i)));
		}
		return null;
	}

	public ComponentDescription getInfo() throws QTException
	{
		return info;
	}

	private static String fileType(String suffix)
	{
		String s = suffix.toLowerCase();
		if (s.equals("png"))
			return "PNGf";
		if (s.equals("gif"))
			return "GIFf";
		if (s.equals("jpg") || s.equals("jpeg"))
			return "JPEG";
		if (s.equals("tif") || s.equals("tiff"))
			return "TIFF";
		if (s.equals("bmp"))
			return "BMPf";
		return (s.toUpperCase() + "    ").substring(0, 4);
	}

	private static int code(String fourChars)
	{
		int c = 0;
		for (int i = 0; i < 4; i++)
		{
			c = (c << 8) | (fourChars.charAt(i) & 0xff);
		}
		return c;
	}
}
