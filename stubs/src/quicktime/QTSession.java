// Stand-in for QuickTime for Java: opening and closing only track a flag, nothing else is needed.
package quicktime;

public class QTSession
{
	private static boolean initialized = false;

	public static void open() throws QTException
	{
		initialized = true;
	}

	public static void close()
	{
		initialized = false;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}
}
