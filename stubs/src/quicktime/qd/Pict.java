// Stand-in for QuickTime for Java: a picture. Instead of QuickDraw opcodes its bytes are an image
// file ImageIO can read (Track.getPict gives PNG data); a PICT file is these bytes after a 512-byte
// header, which DataRef skips when told the file type is "PICT".
package quicktime.qd;

public class Pict
{
	private final byte[] data;

	public Pict(byte[] data)
	{
		this.data = data;
	}

	public int getSize()
	{
		return data.length;
	}

	public void copyToArray(int offset, byte[] dst, int dstOffset, int length)
	{
		System.arraycopy(data, offset, dst, dstOffset, length);
	}
}
