package org.solrono.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;

import org.solrono.doc.ErrorDialog;
import org.solrono.doc.Scanner;

/**
 * A Thread for each connected client on the Server, running a receive() loop
 * until stopped by another calling stopListening().
 * 
 */
public class ClientListenThread extends Thread {
	
	protected Socket listenSocket;
	/**
	 * socketOpen is cleared in disconnect() before the close, so send() and sendInBackground()
	 * stop queueing on a closing socket.
	 */
	protected boolean socketOpen = true;
	protected boolean listening = true;
	protected Server server;
	protected ClientSendThread sendThread;
	protected SendMethods sendMethodsInstance = new SendMethods();
	/**
	 * Made by the first receive() and kept, so lines it has buffered are still read after a bad one.
	 */
	protected BufferedReader in;
	
	/**
	 * Creates a new ClientListenThread that will listen for messages
	 * from a Socket's other end until signaled by another thread to stop.
	 * The Server is needed for communication back to all Clients (broadcast).
	 * @param newSocket the Socket that this thread will listen on and send out on.
	 * @param newServer the Server that this thread is associated with
	 * so when done listening any closing proceedures can be carried out.
	 */
	public ClientListenThread(Socket newSocket, Server newServer) {
		listenSocket = newSocket;
		server = newServer;
	}
	
	/**
	 * Simply runs receive() until signaled by another to stop.
	 */
	public void run() {
		while (listening) {
			// A failed receive or the end of the stream ends the loop at once, even while listening is still true.
			if (!receive())
				break;
		}
		disconnect();
	}
	
	/**
	 * Signals the listenThread, if running, to stop listening for messages.
	 */	
	public void stopListening() {		
		listening = false;
	}

	/**
	 * Does blocking listen on the listenSocket with a BufferedReader
	 * until something is read, then notify the Server of the message received.
	 */
	public synchronized boolean receive() {
		String msgIn;
		
		if (!listening)
		    return false;
		
		try {
			if (in == null)
				in = new BufferedReader(new InputStreamReader(listenSocket.getInputStream()));
			msgIn = readLine(in);
			
			while (msgIn != null) {
				// The whole raw line, state token included, is passed on as the message so it can
				// be rebroadcast as received.
				processMessage(new Scanner(msgIn, " \n", true).readInteger(), msgIn);
				// Checked after each message because processMessage() may lead, through
				// Server.send(), to stopListening() on this same thread.
				if (listening)
					msgIn = readLine(in);
				else
					msgIn = null;
			}
		}
		catch (IOException e) {
			printMessage("Listen failed.");
			return false;
		}
		catch (NumberFormatException n) {
			printMessage("ClientListenThread received bad message state");
			return true;
		}
		
		// The stream has ended, or listening was stopped: either way the listening is over.
		return false;
	}

	/**
	 * Splits this method out into a protected method 
	 * so it can be redefined by subclasses, if appropriate.
	 * @param in the Buffered reader intended to be used to read the line from.
	 * @return a String read from the Buffered reader or null if there is no data.
	 * @exception IOException on any problems reading from the BufferedReader.
	 */
	protected String readLine(BufferedReader in) throws IOException {
		return in.readLine();
	}


	/**
	 * Override this for special  processing based on the particular
	 * messaging protocol from server to client and client to server messagings.
	 * @param state the state code that will be examined for behavior.
	 * @param message the message that will be tokenized as needed.
	 * 
	 * Default here is to send message to server for broadcast
	 * when a data transfer message is received,
	 * and to remove this connection from server's connection thread Vector
	 * on a disconnect.
	 */
    public void processMessage(int state, String message) {
        if (state == Server.DISCONNECT) {
            // A DISCONNECT is sent back to this client alone; Server.send() then removes this
            // thread and stops it listening.
            server.send(state, message, this);
        }
        else
        {
            // Every other state goes to all clients, this one included.
            server.broadcast(state, message);
        }
    }

	/**
	 * @param msg a message to queue and then send to the connected Client
	 * via the listenSocket asynchronously using a ClientSendThread.
	 * Starts a new sendThread if there is not one running,
	 * otherwise adds to the existing sendThread's queue.
	 * @return false if the socket is closed, otherwise true.
	 */
	public boolean send(String msg) {
		return sendMethodsInstance.send(msg);
	}

	/**
	 * Adds the passed in message to the background queue, 
	 * where messages will only be sent in once all regular queued messages have been sent.
	 * Starts a new sendThread if there is not one running,
	 * otherwise adds to the existing sendThread's queue.
	 * @param msg the message to queue up for the outbound stream.
	 * @return false if the socket is closed, otherwise true.
	 */
	public boolean sendInBackground(String msg) {
		return sendMethodsInstance.sendInBackground(msg);
	}

	/**
	 * Waits up to two seconds for the sendThread to finish.
	 */
	public void stopSendThread() {
		sendMethodsInstance.stopSendThread();
	}
	
	/**
	 * Its methods lock on this inner object rather than the outer thread, so queueing never waits
	 * on a blocking receive().
	 */
	public class SendMethods {
		
		/**
		 * @param msg a message to queue and then send to the connected Client
		 * via the listenSocket asynchronously using a ClientSendThread.
		 * Starts a new sendThread if there is not one running,
		 * otherwise adds to the existing sendThread's queue.
		 * @return false if the socket is closed, otherwise true.
		 */
		public synchronized boolean send(String msg) {
		    
		    if (!socketOpen) {
		        return false;
		    }
		    // A thread that has just found its queues empty takes no more: a new one is made.
		    if ((sendThread == null) || !sendThread.addMessage(msg)) {
		        // This constructor queues msg before start(), since run() exits at once if both
		        // queues are empty.
		        sendThread = new ClientSendThread(listenSocket, msg, ClientListenThread.this);
		        sendThread.start();
		    }
		    
		    return true;
		}

		/**
		 * Adds the passed in message to the background queue, 
		 * where messages will only be sent in once all regular queued messages have been sent.
		 * Starts a new sendThread if there is not one running,
		 * otherwise adds to the existing sendThread's queue.
		 * @param msg the message to queue up for the outbound stream.
		 * @return false if the socket is closed, otherwise true.
		 */
		public synchronized boolean sendInBackground(String msg) {
		    
		    if (!socketOpen) {
		        return false;
		    }
		    
		    if ((sendThread == null) || !sendThread.addBackgroundMessage(msg)) {
		        // The background message is added before start() for the same reason: an empty
		        // thread would stop immediately.
		        sendThread = new ClientSendThread(listenSocket, ClientListenThread.this);
		        sendThread.addBackgroundMessage(msg);
		        sendThread.start();
		    }
		    
		    return true;
		}

		/**
		 * Waits up to two seconds for the sendThread to finish.
		 */
		public synchronized void stopSendThread() {
			
		    if ((sendThread != null) && sendThread.isAlive()) {
		        try {
	                // Waits at most 2000 ms; a send still blocked after that is left running while
	                // the socket is closed beneath it.
	                sendThread.join(2000);
	            } catch (InterruptedException ie) {
	                System.out.println("Unable to join sendThread!");
	            }
		    }
		}
		
	}

	/**
	 * Removes this ClientListenThread object from being connected
	 * to a client on the remote end of the socket
	 * by closing the associated connection Socket.
	 */
	public synchronized boolean disconnect() {
	    String addr = listenSocket.getInetAddress().getHostAddress();
		
		printMessage("ClientListenThread disconnecting from: "+addr+"...");
		
		// Pending sends get up to two seconds to drain before socketOpen is cleared and the socket
		// closed.
		sendMethodsInstance.stopSendThread();
		
		socketOpen = false;
		
		try {
			listenSocket.close();
		}
		catch (IOException e) {
			// The flag is restored because the socket may still be open after a failed close.
			socketOpen = true;
			ErrorDialog.showError(e, "Could not close socket");
			return false;
		}
			
		printMessage("ClientListenThread disconnected from: "+addr+"");
		return true;
	}
	
	public boolean isListening() {
		return listening;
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
