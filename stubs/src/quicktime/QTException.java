// Stand-in for QuickTime for Java (no registry serves it): the checked failure of any call.
package quicktime;

public class QTException extends Exception
{
	public QTException(String message)
	{
		super(message);
	}

	public QTException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
