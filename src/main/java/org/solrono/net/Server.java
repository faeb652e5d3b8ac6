package org.solrono.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import org.solrono.doc.ErrorDialog;

/**
 * A server capable of spawning threads for
 * messaging between the server and multiple clients.
 * Each client thread runs a receive() loop
 * until stopped by another calling stopListening().
 * 
 */
public class Server implements Runnable {
	/**
	 * The only protocol code known here; both ends treat state 0 as end of conversation.
	 */
	public static final int DISCONNECT = 0;
	
	protected int serverPort = 4444;
	protected ServerSocket serverSocket = null;
	protected boolean connecting = true;
	protected Vector listenThreads;
	protected Thread connectThread;
	
	/**
	 * Creates a new Server object,
	 * giving it info about what port to listen on.
	 * @param newPort the port that this Server class will
	 * be listening on when the run() method is run.
	 */	
	public Server(int newPort) {
		serverPort = newPort;
		// If the port cannot be bound, no thread is started and listenThreads stays null;
		// broadcast() guards against that.
		connecting = createServerSocket();
		if (connecting) {
			listenThreads = new Vector();
			
			connectThread = new Thread(this);
			connectThread.start();
		}
	}
	
	/**
	 * Tries to establish a server socket with the port.
	 * @return whether it succeeded.
	 */	
	public boolean createServerSocket() {
		try {
			serverSocket = new ServerSocket(serverPort);
			return true;
		}
		catch (IOException e) {
			ErrorDialog.showError(e, "Could not listen on port: " + serverPort + ".", "Try another port");
			return false;
		}
	}
	
	/**
	 * Tries to close any open sockets.
	 * @return whether it succeeded.
	 */
	public boolean close() {
		try {
			if (serverSocket != null) {
				printMessage("Server socket closing...");
				serverSocket.close();
				printMessage("Server socket closed");
			}
		}
		catch (IOException e) {
			ErrorDialog.showError(e, "Could not close server.");
			return false;
		}
		return true;
	}

	/**
	 * Simply runs this Server object, listening for connections
	 * until signaled by another to stop.
	 */
	public void run() {
		// Low priority keeps the accept loop from competing with the client threads.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		while (connecting) {
			connect();
		}
		close();
	}
	
	/**
	 * Spawns a connection to self to end socket blocking and no longer connect
	 * any more clients.
	 */
	public void stop() {
		// Returns at once if already stopped, so only the first call makes the self-connection.
		if (connecting)
			connecting = false;
		else
			return;
		
		if (serverSocket == null)
			return;
			
		// connects to itself to unblock the pending accept()
		int port = 0;
		try {
			port = serverSocket.getLocalPort();
			// accept() blocks until a connection arrives, so a throwaway local connection wakes
			// it; connecting is already false, so createSocket() drops that socket.
			new Socket(InetAddress.getLocalHost().getHostAddress(),port).close();
		}
		catch (IOException e) {
			ErrorDialog.showError(e, "Could not create socket on port: " + port + ".");
		}
	}
	
	/**
	 * Tries to create a socket and as well as a setting up steps needed.
	 * If the socket creates, a new ClientListenThread will start up to service that socket's
	 * messaging needs.
	 * @return whether the socket created.
	 */
	public boolean connect() {
		if (serverSocket == null)
			return false;
		Socket newSocket = createSocket();
		if (newSocket != null) {
			setupSocket(newSocket);
			// Listed before it starts, so the broadcasts of its first messages reach it too.
			ClientListenThread newThread = createThread(newSocket);
			listenThreads.add(newThread);
			newThread.start();
			return true;
		}
		else
			return false;
	}

	/**
	 * Tries to create a socket, listening to the already open serverSocket.
	 * @return the accepted socket, or null if none was made or the
	 * server is stopping, as well as printing out any errors.
	 */
	public Socket createSocket() {
		Socket s = null;
		printMessage("Server waiting for connection");
		
		try {
			s = serverSocket.accept();
		}
		catch (IOException e) {
			ErrorDialog.showError(e, "Accept failed. No connection made to client.");
		}
		
		// A socket accepted after stop() is the wake-up connection, or a client too late to be
		// served: it is closed, and null is returned so connect() adds no thread.
		if (!connecting || (s == null)) {
			try {
				if (s != null)
					s.close();
			}
			catch (IOException e) {
				// It is dropped either way.
			}
			return null;
		}
		else {
			printMessage("Serverside connection established to: " + s.getInetAddress().getHostAddress());
		}
		return s;
	}

	/**
	 * Hook in case a subclass wants to set up any sockets some particular way,
	 * such as with specific buffering or delays.
	 * @return false if the socket is null, otherwise true.
	 */
	public boolean setupSocket(Socket theSocket) {
		if (theSocket == null)
			return false;
		
		return true;
	}
	
	/**
	 * @param newSocket the new socket who the thread to be created will be listening to.
	 * @return a new ClientListenThread, which is a connection and, if notified via send(), a sending channel for client newSocket. 
	 * Note this can be overridden to spawn in a decorator for an individual ClientListenThread's subclass.
	 * The thread is not started here: connect() lists it, then starts it.
	 */
	public ClientListenThread createThread(Socket newSocket) {
	    return new ClientListenThread(newSocket, this);
	}
	
	/**
	 * Sends the message to every connected client.
	 * @param state The state code of the message.
	 * @param msg The String message to send to the clients.
	 */
	public void broadcast(int state, String msg) {
		
		if (listenThreads == null)
			return;
		
		// Iterates backward because send() with DISCONNECT removes the thread from listenThreads
		// during the loop.
		for (int i = listenThreads.size() - 1; i >= 0; i--) {
			send(state, msg, (ClientListenThread)listenThreads.get(i));
		}
	}

	/**
	 * Queues the message on the given thread; on DISCONNECT the thread
	 * is also removed and told to stop listening.
	 * @param state The state code of the message.
	 * @param msg The String message to send.
	 * @param whose The thread to send the message through.
	 */
	public void send(int state, String msg, ClientListenThread whose) {
		    // The message is queued before the thread is told to stop, so the DISCONNECT reply
		    // still goes out during disconnect().
		    whose.send(msg);
			
		    if (state == DISCONNECT)
		    {
		        listenThreads.removeElement(whose);
				whose.stopListening();
		    }
	}
	
	public boolean isConnecting() {
		return connecting;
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
