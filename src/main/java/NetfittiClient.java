/*
 * Runs the client side of a line-based text protocol in which each incoming message is a number, a
 * space and the rest of the line up to a newline. receive loops on readState and readLine and
 * passes each pair to a new NetfittiProtocol. It stops when the stream ends or a message fails,
 * and failures notify the action listener. The other methods turn edits into outgoing messages
 * through send, each a numeric code followed by space-separated fields. Colour, radius and alpha
 * changes go straight to the local game, and image transfers run on separate threads.
 */
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.solrono.doc.MessageDialog;
import org.solrono.net.game.GameClient;

public class NetfittiClient extends GameClient
implements Sender {

	public int numCharsRead = 0;
	public int loadingDataSize = 0;
	public int passwordAttemptsMade = 0;
	
	protected SendImageThread sendImageThread;
	
	public NetfittiClient(NetfittiSettings settings) {
		super(settings);
	}

	public boolean receive() {

		if (!isConnected()) {
			return false;
		}

		try {
			InputStream serverInput = serverConnectSocket.getInputStream();

			String line = "";

			while (line != null && connected) {

				// An empty number, from a stray space or newline, returns -1 and is skipped
				// without reading a line.
				int num = readState(serverInput);
				if (num == -1) {
				} else {
					line = readLine(serverInput);
					if (line != null) {
						if (!processMessage(num, line)) {
							connected = false;
						}						
					}
				}
			}
			serverInput.close();

		} catch (IOException e) {
			
			// End of stream inside readState arrives here as an EOFException, so a closed
			// connection also returns false.
			System.out.println("Listen failed.");
			return false;
		
		}
		
		return true;
	}

	public int readState(InputStream serverInput) throws IOException {
		int a = serverInput.read();
		String num = "";
		while (a != -1 && a != ' ' && a != '\n') {
			num += (char)a;
			a = serverInput.read();
		}
		if (a == -1)
			throw new EOFException();
		if (num.equals(""))
			return -1;
		else
			return Integer.valueOf(num).intValue();
	}

	public String readLine(InputStream serverInput) throws IOException {

		String line = "";
		
		int a = serverInput.read();
		// numCharsRead counts the newline too: abc followed by a newline leaves it at 4.
		numCharsRead = 1;
		
		// counts the characters read so far in numCharsRead
		while (a != '\n') {
			if (a == -1) {
				// End of stream mid-line returns null, which ends the receive loop.
				loadingDataSize = 0;
				return null;
			}
			line += (char)a;
			a = serverInput.read();
			numCharsRead++;
		}

		loadingDataSize = 0;

		return line;
	}

	public boolean processMessage(int st, String line) {
		// A new protocol object handles each message, so no instance state carries between
		// messages.
		boolean success = (new NetfittiProtocol()).processCommand(st, line, settings, itsGame);
		// The server wants the password: the listeners open a PasswordDialog for this client.
		if (st == 200 && actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "PASSWORD"));
		}
		// Failures are returned silently when the settings mark a server. A client reports them,
		// by dialog only when both the instance flag and the class flag allow, then sends
		// DISCONNECTED with the failed line as its source.
		if (!success && !settings.isServer) {
			if (((NetfittiSettings)settings).showMessageDialog && NetfittiSettings.showMessageDialogs) {
				MessageDialog.showMessage("Disconnected from server!", "This client is no longer able to draw.");
			} else {
				System.out.println("Disconnected from server!");						
			}								
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(line, ActionEvent.ACTION_PERFORMED, "DISCONNECTED"));
			}									
		}
		return success;
	}



	public void setScreenSettings(int width, int height, int showBackground, String url, int pageNum, int numPages) {
		// Text fields are preceded by their length. For example 800, 600, 0, x.pdf, 0, 1 becomes
		// 21 800 600 0 5 x.pdf 0 1.
		send ("21 " + width + " " + height + " " + showBackground + " " + url.length() + " " + url + " " + pageNum + " " + numPages);
	}

	public void requestAllData() {
		send ("100 ");
	}

	public void requestShapesVector() {
		send ("102 ");
	}

	public void requestScreenSettings() {
		send ("101 ");
	}

	public void requestImage() {
		send ("105 ");
	}

	public void requestImageShape(int theIndex) {
		send ("109 " + theIndex);
	}


	public void startSendImageThread(BufferedImage image) {
		// Only the latest image upload is tracked, and the previous thread is interrupted before
		// the new one starts.
		if (sendImageThread != null) {
			sendImageThread.interrupt();
		}
		sendImageThread = new SendImageThread(this, image, ((NetfittiSettings)settings));
		sendImageThread.start();		
	}

	public void startSendImageShapeThread(int index) {
		ShapeEntity theShape;
		// Only image shapes are sent. A missing index or another shape type does nothing.
		if ((theShape = ((NetfittiGame)itsGame).getShape(index)) != null && theShape instanceof ImageShape) {
			SendImageShapeThread sendImageShapeThread = new SendImageShapeThread(this, (ImageShape)theShape, index);
			sendImageShapeThread.start();
		}			
	}
	
	public boolean sendInBackground(String line) {
		// Sends at once on the calling thread and returns send's result.
		return send(line);
	}

	public void addDataPointToShape(int x, int y, int index) {
		send("22 " + index + " " + x + " " + y);
	}

	public void removeDataPointFromShape(int dataPoint, int index) {
		send("47 " + index + " " + dataPoint + " 0");
	}

	public void placeShape(int x, int y, int index) {
		send("23 " + index + " " + x + " " + y);
	}

	public void translocateShape(int x, int y, int index) {
		send("46 " + index + " " + x + " " + y);
	}

	public void addShape(int x, int y, int radius, int color, int alpha, int type) {
		send("24 " + color + " " + x + " " + y + " " + radius + " " + alpha + " " + type);
	}

	public void removeShape(int index) {
		send("25 " + index + " 0 0");
	}

	public void changeColor(int theColor) {
		((NetfittiGame)itsGame).setSelectionsColor(theColor);
	}

	public void changeRadius(int theRadius) {
		((NetfittiGame)itsGame).setSelectionsRadius(theRadius);
	}

	public void changeAlpha(int theAlpha) {
		((NetfittiGame)itsGame).setSelectionsAlpha(theAlpha);
	}

	public void setShapeColor(int index, int color) {
		send("26 " + color + " " + index + " 0");
	}

	public void setShapeRadius(int index, int radius) {
		send("27 " + radius + " " + index + " 0");
	}

	public void setShapeAlpha(int index, int alpha) {		
		send("28 " + alpha + " " + index + " 0");
	}

	public void setShapeDimensions(int index, int width, int height) {
		// The fields go height, index, width, in that order.
		send("48 " + height + " " + index + " " + width);
	}

	public void setImageShapeDimensions(int index, int defaultWidth, int defaultHeight, int width, int height) {
		send("49 " + height + " " + index + " " + defaultWidth + " " + defaultHeight + " " + width);
	}

	public void setShapeSource(String newSource, int index) {
		send("50 " + index + " " + newSource.length() + " " + newSource);
	}

	public void moveShape(int index, int kind) {			
		send("41 " + kind + " " + index + " 0");
	}

	public void bringShapesToFront(int[] indexArray) {
		// Builds the count, then each index: {3, 7} gives 42 2 3 7. alignShapes puts its two align
		// values before the same list.
		String indexesString = "" + indexArray.length;
		for (int i = 0; i < indexArray.length; i++) {
			indexesString += " " + indexArray[i];
		}
		send("42 " + indexesString);	
	}

	public void sendShapesToBack(int[] indexArray) {
		String indexesString = "" + indexArray.length;
		for (int i = 0; i < indexArray.length; i++) {
			indexesString += " " + indexArray[i];
		}
		send("43 " + indexesString);	
	}

	public void alignShapes(int alignX, int alignY,int[] indexArray) {
		String indexesString = "" + indexArray.length;
		for (int i = 0; i < indexArray.length; i++) {
			indexesString += " " + indexArray[i];
		}
		send("45 " + alignX + " " + alignY + " " + indexesString);
	}

	
}
