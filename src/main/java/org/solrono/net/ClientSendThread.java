package org.solrono.net;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * A thread that runs per and belongs to a given connected 
 * ClientListenThread, queueing and sending outgoing messages
 * with the intent of not tying up that listen thread
 * with time-consuming send operations. 
 * Two message vectors are used, one for immediate sending,
 * and another for messages suitable for background
 * transfer, only being sent after all immediate messages
 * have been sent over.
 */
public class ClientSendThread extends Thread {
	
	protected Socket sendSocket;
	/**
	 * Both Vectors are locked on themselves for each change, so producers and the send thread
	 * never interleave one edit.
	 */
	protected Vector messages = new Vector();
	protected Vector backgroundMessages = new Vector();
	protected ClientListenThread itsOwner;
	protected boolean running = true;
	/**
	 * Creates a new ClientSendThread associated with the given ClientListenThread
	 * giving it info about what location and Object send() messages to its Client.
	 * Note that a messages must be added to the queue before calling start().
	 * @param sendSocket the Socket that this thread will do sending out on.
	 * @param owner the ClientListenThread that is associated with this Thread.
	 */		
	public ClientSendThread(Socket sendSocket, ClientListenThread owner) {
	    this.sendSocket = sendSocket;
		itsOwner = owner;
	}

	/**
	 * Creates a new ClientSendThread associated with the given ClientListenThread
	 * giving it info about what location and Object send() messages to its Client
	 * of immediate importance (i.e. a quit message).
	 * @param sendSocket the Socket that this thread will do sending out on.
	 * @param msg the first message that will be queued and transmitted by this Thread.
	 * @param owner the ClientListenThread that is associated with this Thread.
	 */
	public ClientSendThread(Socket sendSocket, String msg, ClientListenThread owner) {
		this.sendSocket = sendSocket;
		// Queued before itsOwner is set; addMessage() does not use the owner, so the order is
		// harmless.
		addMessage(msg);
		itsOwner = owner;
	}

	/**
     * @return if the Thread is running.
     */
    public boolean isRunning() {
        return running;
    }
	
	/**
	 * Sends the queued messages, regular ones before background ones,
	 * until there are no more messages left to send.
	 */
	public void run() {
		
		// The thread ends once it finds both queues empty.
		while (hasMessages()) {
			
		    // Send all requested messages first before doing any background business.
		    String s;
		    // Regular messages always go first: a background message is sent only when the regular
		    // queue is empty at this check.
		    if (messages.size() > 0) {
    			synchronized (messages) {
    				// removeAllMessages() may have emptied it since the check: look again.
    				if (messages.isEmpty())
    					continue;
    				s = (String)messages.elementAt(0);
    				messages.removeElementAt(0);
    			}
    		}
		    else {
                synchronized (backgroundMessages) {
                    // Emptied since hasMessages() by removeAllMessages() or removeBackgroundMessages().
                    if (backgroundMessages.isEmpty())
                        continue;
                    s = (String)backgroundMessages.elementAt(0);
                    backgroundMessages.removeElementAt(0);
                }
    		}
			// A failed send is logged and the loop goes on with the next message.
			send(s);
		}
	}

	/**
	 * Whether messages are left to send. Once both queues are empty the thread is no longer
	 * running, and messages are no longer queued here: the owner makes a new thread for them.
	 */
	protected synchronized boolean hasMessages() {
		running = (messages.size() > 0) || (backgroundMessages.size() > 0);
		return running;
	}
	
	/**
	 * @return the size of the output buffer (minus 1), which is the largest size
	 * a single message can be for the other end.
	 */
	public int getBufferSize() throws SocketException {
	    // Useful for calculating when to break up message chunks to be sent.
	    return sendSocket.getSendBufferSize() - 1;
	}
	
	/**
	 * @param s a new message to add to the send queue.
	 * @return false if this thread has stopped taking messages.
	 */
	public synchronized boolean addMessage(String s) {
		if (!running)
			return false;
		synchronized (messages) {
			// Appended at the end, so messages keep first-in, first-out order.
			messages.add(messages.size(), s);
		}
		return true;
	}

	/**
	 * Adds the passed in message to the background queue, 
	 * where messages will only be sent in once all regular queued messages have been sent.
	 * @param s the message to queue up for the outbound stream.
	 * @return false if this thread has stopped taking messages.
	 */
	public synchronized boolean addBackgroundMessage(String s) {
		if (!running)
			return false;
	    synchronized (backgroundMessages) {
            backgroundMessages.add(backgroundMessages.size(), s);
        }
        return true;
    }

	/**
	 * Removes all Strings in the messages and backgroundMessages Vectors,
	 * possibly stopping an in-progress send process.
	 */
	public void removeAllMessages() {
		synchronized (messages) {
			messages.removeAllElements();
		}
		
		synchronized (backgroundMessages) {
            backgroundMessages.removeAllElements();
        }
	}

	/**
	 * Removes all Strings starting with prefix in the backgroundMessages Vector,
	 * possibly stopping an in-progress send process.
	 * @param prefix the start of message Strings to remove.
	 */
	public void removeBackgroundMessages(String prefix) {
	    removeMessages(backgroundMessages, prefix);
	}

	/**
	 * Removes all Strings starting with prefix in the given Vector,
	 * possibly stopping an in-progress send process.
	 * @param prefix the start of message Strings to remove.
	 */
	protected void removeMessages(Vector messageOrder, String prefix) {
	    synchronized (messageOrder) {
            // Walks backward so a removal does not shift indices that are still to be checked.
            for (int i = messageOrder.size() - 1 ; i >= 0 ; i--) {
                if (((String)messageOrder.elementAt(i)).startsWith(prefix)) {
                    messageOrder.removeElementAt(i);
                }
            }
        }
    }
	
	/**
	 * Writes the String to the sendSocket, in chunks no larger
	 * than the send buffer, followed by a newline.
	 * @return whether the send succeeded.
	 */
	protected boolean send(String s) {
		BufferedWriter out;
		try {
		    out = new BufferedWriter(new OutputStreamWriter(sendSocket.getOutputStream()));
			int numToWrite = getBufferSize();
			// Long strings go out in pieces, each flushed, with only the last followed by a
			// newline, so the receiver reads them as one line.
			while (numToWrite < s.length()) {
				String temp = s.substring(0, numToWrite);
				out.write(temp, 0, temp.length());
				out.flush();
				s = s.substring(numToWrite);
			}
			out.write(s+"\n", 0, s.length() + 1);
			out.flush();
		}
		catch (IOException e) {
			// Logs at most the first 36 characters of the unsent piece.
			if (s.length() < 36)
				printMessage(s+" "+e.getMessage()+": Send failed.");
			else
				printMessage(s.substring(0, 36)+" "+e.getMessage()+": Send failed.");
			return false;
		}
		return true;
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
