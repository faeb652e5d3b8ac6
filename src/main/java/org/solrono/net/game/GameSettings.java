package org.solrono.net.game;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Vector;

import org.solrono.doc.DocSettings;
import org.solrono.doc.ErrorDialog;

/** 
  * Handles the game settings sharable between a client and a server. Contains
  * method to extract game info from the server.
  */
public class GameSettings extends DocSettings implements Runnable {
  /** The internet address of this machine, or its address on the local intranet.
    * This is set by an internet access operation, so don't count on this being a
    * reliable value without recent connection activity. */
  public static String internetAddress = null, localAddress = null;

  /** Whether this server is publicly accessible. */
  public boolean publiclyAccessible = false;

  /** Whether a server is started automatically. */
  public boolean autoServer = false;

  /** The server hostname. */
  public String serverStr;

  /** The port to use */
  public int port = 4444;

  /** The default port */
  public static int defaultPort = 4444;

  /** The name of the server, which can be null. If you use a script to
    * set it, you should escape the name to avoid breaking the script. */
  public String serverName;

  /** True if we're hosting a game. */
  public boolean isServer = true;

  /** True if we know the server is local. */
  public boolean isLocal = false;

  /** This is the current set of players. */
  public PlayerVector players = new PlayerVector();

  /** The array index on the server which identifies this player. */
  public int thisPlayerIndex = -1;

  /** The name the player gives himself */
  public String thisPlayerName = "Reginald";

  /** The internet or local host address of this player. */
  public String thisPlayerLocation = "";

  /** Status of game. The values and meanings of this completely
    * depend on the specific game being played. */
  public int gameStatus = -1;

  /** True once play has started. */
  public boolean startedPlay = false;

  /** Causes events to be broadcast to the action listeners. */
  protected ActionListener actionListener;

  /** The thread used to establish the connection. */
  protected Thread connectThread;

  /** This is the server if we're hosting a game. */
  public GameServer server;

  /** The client connected to the server. */
  public GameClient client;

  /** Creates a new default GameSettings object. */
  public GameSettings() {
    super();
    this.serverStr = getLocalHostAddress();
  }

  /** Creates a new GameSettings object that hosts a server on the given hostname. */
  public GameSettings(String serverStr) {
    super();
    this.serverStr = serverStr;
  }

  /** Creates a new GameSettings object that hosts a server on the given port. */
  public GameSettings(String serverStr, int port) {
    super();
    this.serverStr = serverStr;
    this.port = port;
  }

  /** Creates a new GameSettings object that hosts a server on the given port. */
  public GameSettings(String serverStr, int port, boolean isLocal) {
    super();
    this.serverStr = serverStr;
    this.port = port;
    this.isLocal = isLocal;
  }

  /** Creates a new GameSettings object that hosts a server on the given port. */
  public GameSettings(String serverStr, int port, String serverName) {
    this(serverStr, port);
    this.serverName = serverName;
  }

  /** Creates a new GameSettings object that hosts a server on the given port. */
  public GameSettings(String serverStr, int port, String serverName,
                      boolean isLocal) {
    this(serverStr, port, serverName);
    this.isLocal = isLocal;
  }

  /** This is always called when this document is written to persistent storage. */
  @Override
  public void write(DataOutputStream stream) throws IOException {
    // Field order here must match read() exactly, because the stream carries no tags and
    // reordering one side misreads every later field. Only the port, server string, hosting flag
    // and player name are persisted. Players, scores and status are rebuilt each session.
    stream.writeInt(port);
    writeString(stream, serverStr);
    stream.writeBoolean(isServer);
    writeString(stream, thisPlayerName);
  }

  /** This is always called when this document is read from persistent storage. */
  @Override
  public void read(DataInputStream stream) throws IOException {
    port = stream.readInt();
    serverStr = readString(stream);
    isServer = stream.readBoolean();
    thisPlayerName = readString(stream);
  }

  /** Connects this client to the server. */
  public void run() {
    // This runs on connectThread, so listeners get CONNECTED or CONNECTFAILED off the event
    // thread. A listener must be registered before connect(), because this dispatches without a
    // null check.
    if(setupConnection())
      actionListener.actionPerformed
        (new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CONNECTED"));
    else
      actionListener.actionPerformed
        (new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CONNECTFAILED"));
  }

  /** Start a thread for connecting to the server */
  public void connect() {
    // Connect to this server in a separate thread
    connectThread = new Thread(this);
    connectThread.start();
  }

  /** Stops the connection thread, so we can change settings and try again. */
  public void interruptConnection() {
    // This is only valid after connect() has created connectThread. Interrupting only sets the
    // thread's flag; setup steps that don't check it keep running.
    connectThread.interrupt();
  }

  /** Disconnects the client and server. */
  public void disconnect() {
    if(client != null && !isServer)
      client.send
        (GameProtocol.DISCONNECT+" "+thisPlayerName.length()+" "+thisPlayerName+" "+
         thisPlayerLocation.length()+" "+thisPlayerLocation
        );
    if(isServer && server != null) {
      server.stop();
      // This uses the same code 0 as a leave message, with zero-length name and location, sent to
      // every client.
      server.broadcast(GameProtocol.DISCONNECT, "0 0 0"); // kick everyone
    }

    // Let the gc do its work.
    client = null;
    server = null;

    // Clear all players
    removeAllPlayers();
  }

  /** Perform all setup tasks to connect to the server. */
  protected boolean setupConnection() {
    // If we're hosting the server, set it up and connect
    // to it
    if (isServer) {
      // When hosting, serverStr is replaced with this machine's address so the local client
      // connects here. The local client starts only once the server reports it is accepting, and
      // that same state is the result.
      server = new GameServer(port, this);
      if(server != null)
        server.addActionListener(actionListener);
      // The server runs on this machine
      serverStr = getLocalHostAddress();
      if(server.isConnecting()) {
        client = new GameClient(this);
        client.start();
        client.addActionListener(actionListener);
      }
      return server.isConnecting();
    }

    // Otherwise, connect to another server
    client = new GameClient(this);
    client.addActionListener(actionListener);
    client.start();
    client.requestPlayerList();
    return client.isConnected();
  }

  /** Sends the specified message. This information is saved in the Player object. */
  public boolean setMessage(String value) {
    // Nothing is stored locally here; addMessage sets the Player's message. This needs a live
    // client and always returns true.
    client.send(GameProtocol.PLAYERMESSAGE+" "+thisPlayerIndex+" "+value);
    return true;
  }

  /** Adds a message to the list on this client. This is in response to a message received
    * from the server. */
  public void addMessage(int index, String value) {
    // Index -1 is reserved for the server's own messages. The event source is then the text
    // itself, not a Player.
    if(index == -1) { // message from the server itself
      if(actionListener != null)
        actionListener.actionPerformed
          (new ActionEvent(value, ActionEvent.ACTION_PERFORMED, "SERVERMESSAGE"));
      return;
    }
    // Indexes at or past the list size are dropped without notice.
    if(index >= players.size()) // invalid message from server
      return;
    Player p = (Player)players.get(index);
    p.setMessage(value);
    if(actionListener != null) {
      // Listeners tell the local player's messages apart by ADDOWNMESSAGE versus ADDMESSAGE.
      if(thisPlayerIndex == index)
        actionListener.actionPerformed
          (new ActionEvent(p, ActionEvent.ACTION_PERFORMED, "ADDOWNMESSAGE"));
      else
        actionListener.actionPerformed
          (new ActionEvent(p, ActionEvent.ACTION_PERFORMED, "ADDMESSAGE"));
    }
  }

  /** Sends the internet address, intranet address, port, name to
    * the specified script. */
  public void postServerInfoToWebPage(URL url) {
    try {
      // Setup URL connection
      URLConnection connect = url.openConnection();
      connect.setDoOutput(true);
      // The body is form-style key=value pairs joined by "&". If the internet lookup fails, the
      // body starts with "&localaddress=". Values are sent unescaped, so serverName must already
      // be escaped by the caller.
      PrintWriter out = new PrintWriter(connect.getOutputStream());
      // Get Internet address
      String addr = getInternetAddress();
      if(addr != null && !addr.equals(""))
        out.print("ipaddress="+addr);
      // Get local address
      addr = getLocalHostAddress();
      if(addr != null && !addr.equals(""))
        out.print("&localaddress="+addr);
      // Get port
      out.print("&port="+port);
      // Get server name, if it exists
      if(serverName != null && !serverName.equals(""))
        out.print("&name="+serverName);
      // The output is closed before the response is read, and reading the response is what
      // completes the request. Response lines are discarded.
      out.close();
      // Try to read from the stream (this might make sure our data is sent)
      BufferedReader in =
        new BufferedReader(new InputStreamReader(connect.getInputStream()));
      String line;
      while( (line = in.readLine()) != null );
      in.close();
    }
    catch(Exception e) {
      // If we get an exception either the server is down or we were unable
      // to transfer the information.
      ErrorDialog.showError
        (e, "Unable to post server information to this site!",
         "Are you connected to the web?");
    }
  }

  /** Returns a vector of GameSettings objects with the address, port and name of
    * each server retrieved from the web server. */
  public static Vector getServersInfo(URL url) {
    // Each line is parsed as one table row of the form
    // "<tr><td>internet</td><td>local</td><td>port</td><td>name</td>". Each cell is located by
    // searching on from the previous "</td>".
    Vector result = new Vector();

    // Setup the input reader; it is closed however the reading ends
    try (BufferedReader in =
           new BufferedReader(new InputStreamReader(url.openStream()))) {
      // Read servers information from the other server
      String line;
      while( (line = in.readLine()) != null ) {
        // Parse the servers information
        String addr = null, desc = null;
        int port = defaultPort, i = 0;
        boolean found = false, isLocal = false;

        // Get the server address from the web site.
        int startIndex = line.lastIndexOf("<tr><td>"),
            endIndex = line.indexOf("</td>");
        // Duplicates are matched by internet address. The loop stops one past the match, so
        // result.get(i-1) is the matching entry.
        if(startIndex >= 0 && endIndex >= 0) {
          // Get the server address string
          addr = line.substring(startIndex+8, endIndex);
          // See if this server has already been added
          for(i=0; i<result.size() && !found; i++)
            if(addr.equals( ((GameSettings)result.get(i)).serverStr ))
              found = true;
        }

        // Get the local address of the server, see if it matches this computer.
        startIndex = line.indexOf("<td>", endIndex+1);
        endIndex = line.indexOf("</td>", startIndex+1);
        // If the row's internet address equals ours, the server sits behind the same public
        // address, so its local address is used and it is marked local. This makes one web lookup
        // per row.
        if(startIndex >= 0 && endIndex >= 0 &&
           (addr == null || addr.equals(getInternetAddress()))) {
          addr = line.substring(startIndex+4, endIndex);
          isLocal = true; // this server is on our local intranet
        }

        // Get the server port from the web site.
        startIndex = line.indexOf("<td>", endIndex+1);
        endIndex = line.indexOf("</td>", startIndex+1);
        // A non-numeric port throws, which ends the scan; rows already read are still returned.
        if(startIndex >= 0 && endIndex >= 0)
          port = Integer.valueOf(line.substring(startIndex+4, endIndex)).intValue();

        // See if the port of this server equals the port existing server
        if(found)
          found = port == ((GameSettings)result.get(i-1)).port;

        // Get the server name from the web page.
        startIndex = line.indexOf("<td>", endIndex+1);
        endIndex = line.indexOf("</td>", startIndex+1);
        if(startIndex >= 0 && endIndex >= 0)
          desc = line.substring(startIndex+4, endIndex);

        // Add the server to the list(if it hasn't already been added).
        // Servers added have a name, address and port.
        if(!found && addr != null) {
          if(desc != null)
            result.add(new GameSettings(addr, port, desc, isLocal));
          else
            result.add(new GameSettings(addr, port, isLocal));
        }
      }
    }
    catch(Exception e) {
       // return the servers read so far
    }
    // Never null; the result is empty if nothing could be read.
    return result;
  }

  /** Gets the Internet address of this machine. */
  protected static String getInternetAddress() {
    // On failure this returns "" and leaves internetAddress unchanged. An empty response yields
    // null, which is also cached.
    String retval = "";
    try {
      URL url = new URL("http://address-lookup.example/ipaddress.pl");
      // Setup the input reader
      BufferedReader in =
        new BufferedReader(new InputStreamReader(url.openStream()));
      retval = in.readLine();
      in.close();
      internetAddress = retval;
    }
    catch(Exception ex) {
      // This exception occurs mostly if you're not connected to the web.
    }
    return retval;
  }

  /** Gets the local address of this machine. */
  public static String getLocalHostAddress() {
    // On success the result is cached in localAddress. An unknown host shows a dialog, while other
    // failures return "" silently.
    String retval = "";
    try {
      retval = InetAddress.getLocalHost().getHostAddress();
      localAddress = retval;
    } catch(UnknownHostException e) { retval = "";
      ErrorDialog.showError(e, "Could not get local host name!");
    } catch(Exception e) { }
    return retval;
  }

  /** Sets the global game status, which is game specific. */
  public void setGameStatus(int x) {
    gameStatus = x;
    if(actionListener != null)
      actionListener.actionPerformed
        (new ActionEvent(new Integer(gameStatus),
         ActionEvent.ACTION_PERFORMED, "GAMESTATUS"));
  }

  /** Adds the input player to the server's list of players and returns
    * true assuming the given player isn't already playing. */
  public boolean setPlayer(String value) {
    // Get this host's address
    String addr =
      internetAddress == null || isLocal ? getLocalHostAddress() : internetAddress;
    // This uses the cached internet address unless none has been fetched or the game is local. A
    // name and location already in the list are rejected. The local list is not changed here.
    if(players.indexOf(value, addr) != -1)
      return false;
    thisPlayerName = value;
    thisPlayerLocation = addr;
    client.addPlayer(value, addr, 0, 0);
    return true;
  }

  /** Returns player information in the form that the client/server
    * communicates. */
  public String getPlayers() {
    // Wire format is the count, then for each player a length-prefixed name and location, the
    // score, and the match score. For example, "Bob" at "h" with scores 3 and 1 gives "1 3 Bob 1 h
    // 3 1".
    String retval = ""+players.size(), name, loc;
    // Get player information by prefixing their name and location with their lengths
    for(int i=0; i<players.size(); i++) {
      name = ((Player)players.get(i)).getName();
      loc  = ((Player)players.get(i)).getLocation();
      int score = ((Player)players.get(i)).getScore(),
          matchScore = ((Player)players.get(i)).getMatchScore();
      retval += " "+name.length()+" "+name+" "+loc.length()+" "+loc+
                " "+score+" "+matchScore;
    }
    return retval;
  }

  /** Sets the scores of all players at once. */
  public void setScores(int[] value) {
    // An array longer than the list is ignored entirely. A shorter array updates only the first
    // players.
    if(players.size() < value.length)
      return;
    for(int i=0; i<value.length; i++)
      ((Player)players.get(i)).setScore(value[i]);
  }

  /** Sets the match scores of all players at once. */
  public void setMatchScores(int[] value) {
    if(players.size() < value.length)
      return;
    for(int i=0; i<value.length; i++)
      ((Player)players.get(i)).setMatchScore(value[i]);
  }

  /** Adds a new player to the list of players and notifies the
    * action listeners. */
  public void addPlayer(String name, String loc, int score, int matchScore) {
    Player p = new Player(name, loc, score, matchScore);
    // Appending with insertElementAt lets PlayerVector fire an interval-added event for the new
    // row.
    players.insertElementAt(p, players.size());
    if(actionListener != null)
      actionListener.actionPerformed
        (new ActionEvent(p, ActionEvent.ACTION_PERFORMED, "ADDPLAYER"));
  }

  /** Removes a player from the list of the players on this server. */
  public void removePlayer(String name, String loc) {
    int i = players.indexOf(name, loc);
    if(i != -1)
      players.removeElementAt(i);
    // Removal shifts later players down, so our index is recomputed. A client no longer in the
    // list sends a leave message with a trailing " 1". The event carries the old index and fires
    // only if a player was removed.
    assignPlayerIndex();
    if(thisPlayerIndex == -1 && !isServer) {
      // kick this client off the server, since we were kicked out
      client.send
        (GameProtocol.DISCONNECT+" "+thisPlayerName.length()+" "+thisPlayerName+" "+
         thisPlayerLocation.length()+" "+thisPlayerLocation+" 1");
    }
    if(actionListener != null && i != -1)
      actionListener.actionPerformed
        (new ActionEvent(new Integer(i), ActionEvent.ACTION_PERFORMED, "REMOVEPLAYER"));
  }

  /** Start playing this game. */
  public void startPlay() {
    startedPlay = true;
    assignPlayerIndex();
    if(actionListener != null)
      actionListener.actionPerformed
        (new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "STARTPLAY"));
  }

  /** Removes all players on this server. */
  public void removeAllPlayers() {
    if(players != null)
      players.removeAllElements();
    thisPlayerIndex = -1;
  }

  /** Determines the array index on the server which identifies this player. */
  public void assignPlayerIndex() {
    // This takes the last player matching name and location. The flag is set on that player only;
    // others are not cleared.
    thisPlayerIndex = players.indexOf(thisPlayerName, thisPlayerLocation);
    if(thisPlayerIndex != -1)
      ((Player)players.get(thisPlayerIndex)).setIsThisPlayer(true);
  }

  /** Returns the name of this server, if it has one. */
  @Override
  public String toString() { return serverName; }

  /** Adds the specified action listener to receive action events */
  public void addActionListener(ActionListener l) {
    actionListener = AWTEventMulticaster.add(actionListener, l);
  }

  /** Removes the specified action listener so it no longer receives action events */
  public void removeActionListener(ActionListener l) {
    actionListener = AWTEventMulticaster.remove(actionListener, l);
  }

}
