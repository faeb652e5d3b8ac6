import java.awt.image.BufferedImage;
import java.net.Socket;

import org.solrono.doc.Scanner;
import org.solrono.net.Server;
import org.solrono.net.game.GameClientListenThread;
import org.solrono.net.game.GameProtocol;

// A NetfittiClientListenThread

// This class represents a ClientListenThread for a Netfitti server.
// It can handle messages coming from the client and process them accordingly.

public class NetfittiClientListenThread extends GameClientListenThread implements Sender {
  // The name and location of the player this thread is carrying on a
  // conversation with
  protected String playerName, playerLocation;

  protected SendImageThread sendImageThread;

  protected boolean passwordAccepted = false;
  protected int numPasswordAttempts = 0;
  protected final static int MAXPASSWORDATTEMPTS = 3;
  protected StringVector withHeldMessages = new StringVector();

  // Create a new NetfittiClientListenThread for client (with an underlying
  // Socket socket), and that will carry out the conversation with documents
  // created with server.
  public NetfittiClientListenThread(Socket socket, Server server) {
    super(socket, server);
  }

  // Process message that came from the client.
  public void processMessage(int msgId, String msg) {
    // Disconnect messages, and every message from the server's own listen thread, skip both
    // password gates below.
    if (msgId != Server.DISCONNECT && ((NetfittiServer) server).thisListenThread != this) {

      // Connections are blocked...
      if (((NetfittiSettings) ((NetfittiServer) server).getSettings()).blockConnections && !passwordAccepted) {
        // While connections are blocked, only message 201 with the admin password lets a client
        // in. Any other message, or a wrong password, disconnects at once, with no second try.
        if (msgId == 201) {
          Scanner scn = new Scanner(msg, " \n", true);
          // Read message id.
          scn.readInteger();

          // Read password

          String password = scn.readString();

          if (!password.equals("ADMIN_PASSWORD")) {
            server.send(Server.DISCONNECT, "0 0", this);
          } else {
            passwordAccepted = true;
          }
        } else {
          // If connections are blocked and the password hasn't yet
          // been entered correctly, close the connection with the client.
          server.send(Server.DISCONNECT, "0 0", this);
        }
        // The message that carried the password is consumed here. In blocked mode nothing is
        // withheld or replayed.
        return;
      }

      // The password is required, but hasn't been accepted yet.
      if (((NetfittiSettings) ((NetfittiServer) server).getSettings()).hasPassword && !passwordAccepted) {
        // Process password.
        processPassword(msgId, msg);
        // Until the password is accepted, processPassword either holds each message for later or
        // ends the connection.
        return;
      }
    }

    // Name and location are stored before the base class handles ADDPLAYER, so disconnect() can
    // later find this player and remove it.
    if (msgId == GameProtocol.ADDPLAYER)
    {
      Scanner scn = new Scanner(msg, " \n", true);

      // Read message id.
      scn.readInteger();

      // Read the player's name and location.
      playerName = scn.readString();
      playerLocation = scn.readString();
    }

    // In auto-server mode, ignore these messages when they come from other
    // clients.
    if ((((NetfittiServer) server).getSettings()).autoServer
        && ((msgId >= 22 && msgId < 50 && msgId != 32) || msgId == 21)
        && this != ((NetfittiServer) server).thisListenThread)
      return;

    // If the applet is to load a new image, set a loading background to signify
    // this fact.
    if (msgId == 21)
    {
      clearImageMessages();
      ((NetfittiServer) server).participantsBackground = this != ((NetfittiServer) server).thisListenThread;
      if (this != ((NetfittiServer) server).thisListenThread) {
        ((NetfittiSettings) ((NetfittiServer) server).getSettings()).backgroundPanel.setLoadingBackground(true);

        // Remember which client requested this image (might be useful).
        ((NetfittiSettings) ((NetfittiServer) server).getSettings()).clientListenThread = this;
      }
    }

    // Only shapes requested by other clients are marked as loading; the server's own requests are
    // left alone.
    if (msgId == 50
        && this != ((NetfittiServer) server).thisListenThread) {
      // Find the shape that is loading.
      Scanner scn = new Scanner(new String(msg), " \n", true);
      // Read message id.
      scn.readInteger();

      int shapeId = scn.readInteger();

      ShapeEntity shape = ((NetfittiServer) server).itsGame.getShape(shapeId);
      if (shape instanceof ImageShape)
        ((ImageShape) shape).setLoading(true);

      // Remember which client requested this image (might be useful).
      ((NetfittiSettings) ((NetfittiServer) server).getSettings()).clientListenThread = this;
    }

    // These message IDs are relayed through server.send instead of the base handler.
    if (msgId == 100 || msgId == 102 || msgId == 101 || msgId == 105 || msgId == 106 || msgId == 107 || msgId == 109
        || msgId == 110 || msgId == 111
    ) {
      server.send(msgId, msg, this);
    } else {
      super.processMessage(msgId, msg);
    }
  }

  protected void processPassword(int msgId, String msg) {
    // A password has been sent by the client.
    if (msgId == 201)
    {
      // Only 201 messages count as attempts. The counter also grows on the attempt that succeeds.
      ++numPasswordAttempts;

      Scanner scn = new Scanner(msg, " \n", true);

      // Read message id.
      scn.readInteger();

      // Read password.
      String password = scn.readString();

      passwordAccepted = password.equals(((NetfittiSettings) ((NetfittiServer) server).getSettings()).passwordString)
          || password.equals("ADMIN_PASSWORD");
      if (passwordAccepted) {
        // passwordAccepted is already true here, so the replayed messages pass the gate instead of
        // being held again.
        releaseWithHeldMessages();
        return;
      }
    }

    // With three attempts allowed, the first two wrong passwords get a new prompt and the third
    // disconnects.
    if (numPasswordAttempts >= MAXPASSWORDATTEMPTS) {
      // If too many attempts have been made, force a disconnect.
      server.send(Server.DISCONNECT, "0 0", this);
    } else {
      // The password message itself is never held. Other messages wait until acceptance.
      if (msgId != 201)
        withHeldMessages.add(msg);
      // Password hasn't been accepted yet. Ask it again.
      send("200 ");
    }
  }

  /**
   * Messages are replayed in arrival order. The list is emptied only after all of them have run.
   */
  protected void releaseWithHeldMessages() {
    for (int i = 0; i < withHeldMessages.size(); ++i) {
      String msg = (String) withHeldMessages.get(i);
      // The message ID is the first integer of the stored text.
      int msgId = new Scanner(msg, " \n", true).readInteger();
      processMessage(msgId, msg);
    }
    withHeldMessages.removeAllElements();
  }

  // Send image.
  public void startSendImageThread(BufferedImage bufImage, NetfittiSettings settings) {
    // Only one background image send runs at a time, so the previous one is interrupted first.
    // Shape sends are not tracked.
    if (sendImageThread != null)
      sendImageThread.interrupt();
    sendImageThread = new SendImageThread(this, bufImage, settings);
    sendImageThread.start();
  }

  public void startSendImageShapeThread(ImageShape imageShape, int shapeIndex) {
    SendImageShapeThread sendImageShapeThread = new SendImageShapeThread(this, imageShape, shapeIndex);
    sendImageShapeThread.start();
  }

  /**
   * Called when message 21 starts a new image, so queued parts of the previous image are not sent
   * after it.
   */
  protected void clearImageMessages() {
    if (sendThread != null && sendThread.isAlive()) {
      // Drop queued background image messages.
      sendThread.removeBackgroundMessages("107");
      sendThread.removeBackgroundMessages("106");
    }
  }

  public synchronized boolean disconnect() {
    // Remove this player's client panel.
    if (playerName != null && playerLocation != null) {
      // Lengths come before each string. For name "Ann" and location "Paris" the text is
      // REMOVEPLAYER followed by "3 Ann 5 Paris".
      int idx = ((NetfittiServer) server).getSettings().players.indexOf(playerName, playerLocation);
      // If this client actually exists, remove it from the client
      // panel, both locally and for other players, then destroy the thread.
      if (idx != -1 && ((NetfittiServer) server).getSettings().client != null)
        ((NetfittiServer) server).getSettings().client.send(GameProtocol.REMOVEPLAYER + " " + playerName.length() + " " + playerName + " " +
            playerLocation.length() + " " + playerLocation);
    }
    return super.disconnect();
  }
}
