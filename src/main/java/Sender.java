/**
 * Both methods take one protocol command line and report whether it was sent.
 */
public interface Sender{
	// Returns whether it suceeded
	public boolean send(String command);
	// Sends in the background
	// Returns whether it suceeded
	public boolean sendInBackground(String command);
}
