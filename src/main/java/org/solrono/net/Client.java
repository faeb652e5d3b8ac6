package org.solrono.net;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;

import org.solrono.doc.ErrorDialog;
import org.solrono.doc.Scanner;

/**
 * A non-GUI client that interacts with a connected Server.
 */
public class Client implements Runnable {
	private int port = 4444;
	private String server = "";
	protected Socket serverConnectSocket;
	protected Thread listenThread;
	protected boolean connected = false;
	
	/**
	 * Creates a new Client with server and port info.
	 * @param newPort the port number to connect on.
	 * @param newServer the remote hostname to connect to.
	 */
	public Client(int newPort, String newServer) {
		port = newPort;
		server = newServer;
	}
	
	/**
	 * @return the remote hostname that the Client will
	 * try to connect to when run.
	 */	
	public String getServer() {
		return server;
	}
	
	/**
	 * Attempts to connect to its server and port info and
	 * starts a thread to listen for messages once established.
	 */	
	public void start() {
		if (!connected) {
			if (connect()) {
				listenThread = new Thread(this);
				listenThread.start();
			}
		}
	}
	
	/**
	 * Simply calls the receive() method continuously until whatever calls stop().
	 */
	public void run() {
		// receive() returns true after the stream ends or processMessage() stops it, so this loop
		// only ends when isConnected() is false or a read throws.
		while (receive())
			continue;
		disconnect();
	}

	/**
	 * Signals the listenThread, if running, to stop listening for messages,
	 * and closes the socket so a read it is waiting in ends.
	 */	
	public void stop() {
		connected = false;
		disconnect();
	}

	/**
	 * Tries to establish a socket with the host and port info.
	 * @return whether it succeeded.
	 */
	public boolean connect() {
		printMessage("Client connecting...");
		
		if (createSocket()) {
			printMessage("Client connected");
			// connected is set before setupSocket(), so a subclass hook runs with isConnected()
			// already true, and connected stays true even if the hook returns false.
			connected = true;
			setupSocket();
		}
		else {
			printMessage("Client unable to connect");
		}
		
		return connected;
	}

	/**
	 * Tries to close any open sockets. The Client is no longer connected after,
	 * so start() can connect again.
	 * @return whether it succeeded.
	 */
	public boolean disconnect() {
		connected = false;
		if (serverConnectSocket == null)
			return true;
		
		printMessage("Client disconnecting...");
		
		try {
			serverConnectSocket.close();
			printMessage("Client disconnected");
		}
		catch (IOException e) {
			ErrorDialog.showError(e, "Could not close socket.");
			return false;
		}
			
		return true;
	}

	/**
	 * Tries to establish a socket, first checking for empty host info.
	 * @return whether it succeeded.
	 */
	public boolean createSocket() {
		// An empty host is turned away before any network attempt and is reported only as "unable
		// to connect", with no error dialog.
		if ("".equals(server))
			return false;
		
		try {
			serverConnectSocket = new Socket(server, port);
			return true;
		}
		catch (IOException e) {
			// getMessage() can be null for some IOExceptions, and this line would then throw a
			// NullPointerException out of the catch block.
			if (e.getMessage().startsWith("Operation timed out"))
				ErrorDialog.showError(e, "Could not create socket on port: " + port + ".", "Check firewall settings, or try another port or server.");
			else
				ErrorDialog.showError(e, "Could not create socket on port: " + port + ".", "Try another port or server");
			return false;
		}
	}
	
	/**
	 * Hook in case a subclass wants to set up the socket in some particular way.
	 * @return whether the setup made it successfully.
	 */
	public boolean setupSocket() {
		if (serverConnectSocket == null)
			return false;
		
		return true;
	}
	
	/**
	 * @param msg the message to send to the Server via the serverConnectSocket.
	 * @return whether the send execution successfully completed.
	 */
	public boolean send(String msg) {
		if (!isConnected())
			return false;
		
		try {
			// A new writer is wrapped around the same stream on each call; this holds because
			// flush() leaves nothing buffered between sends.
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(serverConnectSocket.getOutputStream()));
			// Exactly msg plus one newline is written, e.g. "5 hi" sends 5 characters. A null msg
			// would throw here.
			out.write(msg+"\n", 0, msg.length() + 1);
			out.flush();
		}
		catch (IOException e) {
			printMessage("Send failed.");
			return false;
		}
		return true;
	}

	/**
	 * Listens for messages on the serverConnectSocket until the stream ends
	 * or processMessage() asks to stop.
	 * Will print an error if there are any problems reading from the socket.
	 */
	public boolean receive() {
		BufferedReader in;
		Scanner scanner;
		String msgIn;
		if (!isConnected())
			return false;
		
		try {
			in = new BufferedReader(new InputStreamReader(serverConnectSocket.getInputStream()));
			msgIn = readLine(in);
			printMessage("Client received: "+msgIn);
			
			while ((msgIn != null) && (connected)) {
				// Parse the message for state and processing details.
				scanner = new Scanner(msgIn, " \n", true);
				// The leading integer token is the state and getInput() is passed as the message.
				// The state decides whether listening goes on.
				if (!processMessage(scanner.readInteger(), scanner.getInput())) {
					// Clearing connected here also makes isConnected() false, so send() refuses
					// further messages and run() leaves its loop.
					connected = false;					
				}
				// Then keep getting the ones coming over the line.
				else {
					msgIn = readLine(in);
				}
			}
			
			// Closing the reader closes the socket input stream, and with it the socket;
			// disconnect() then closes it again.
			in.close();
		}
		catch (IOException e) {
			printMessage("Listen failed.");
			return false;
		}
		return true;
	}

	/**
	 * Splits this method out into a protected method 
	 * so it can be redefined by subclasses.
	 * @param in the Buffered reader intended to be used to read the line from.
	 * @return a String read from the Buffered reader or null if there is no data.
	 * @exception IOException on any problems reading from the BufferedReader.
	 */
	protected String readLine(BufferedReader in) throws IOException {
		return in.readLine();
	}

	/**
	 * 
	 * @param state the State code of the message contents.
	 * @param message the contents of the message.
	 * @return false if no further communication should occur (perhaps
	 * the state is DISCONNECT or something else specific to your subclass protocol).
	 * 
	 * Override this to do whatever you want, the default here is to just disconnect as soon
	 * as a disconnect code is encountered, otherwise continue listening.
	 */
	public boolean processMessage(int state, String message) {
		
		// Only DISCONNECT ends listening; any other state, including unknown codes, keeps the
		// connection open.
		switch (state) {
		case Server.DISCONNECT :
			return false;
		default :
		}
		return true;
	}
	
	public boolean isConnected() {
		return connected;
	}
	/**
	 * Formats a message with time stamp and prints it out to stdout.
	 * @param msg the message to print.
	 */
	public void printMessage(String msg) {
		Date now = new Date();
		String formatedTime = DateFormat.getDateTimeInstance().format(now);
		System.out.println(formatedTime+" "+msg);
	}
}
