// Stand-in for QuickTime for Java: a rectangle at the origin, only its size is asked for.
package quicktime.qd;

public class QDRect
{
	private final int width, height;

	public QDRect(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
