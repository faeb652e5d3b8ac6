import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.solrono.net.game.GameProtocol;

/** Host and participants on loopback: NetfittiSettings, NetfittiClient, NetfittiServer, NetfittiProtocol. */
public class SessionProtocolTest extends TestSupport
{
  /** One participant: its settings, drawing and the events its settings fired. */
  class Node
  {
    /**
     * Listeners may fire on another thread than the one reading this list, which waitFor checks on
     * the event thread, so the list is synchronized.
     */
    NetfittiSettings s = new NetfittiSettings();
    NetfittiGame game = new NetfittiGame(640, 640, null, null, s);
    List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Connects and waits for CONNECTED before touching s.client, since that exists only after
     * connect(). Joining nodes before setGame lets tearDown disconnect this node even if a later
     * step fails. With a null name the node stays connected but never becomes a player.
     */
    Node(boolean host, String name) throws Exception
    {
      s.isServer = host;
      s.serverStr = "127.0.0.1";
      s.port = port;
      s.showMessageDialog = false;
      s.addActionListener(e -> events.add(e.getActionCommand()));
      s.connect();
      waitFor(() -> events.contains("CONNECTED"));
      nodes.add(this);
      s.client.setGame(game);
      if (host)
        server().itsGame = game;
      if (name == null)
        return;
      // The wait below needs a GAMESTATUS reply; for the host one is asked for here.
      if (host)
        s.client.requestGameStatus();
      waitFor(() -> events.contains("GAMESTATUS")); // a round trip: the server now lists this connection
      s.setPlayer(name);
      // setPlayer is answered from the server, so this waits until the node's own list holds its
      // name at its location.
      waitFor(() -> s.players.indexOf(name, s.thisPlayerLocation) != -1);
    }

    NetfittiServer server() { return (NetfittiServer) s.server; }
    NetfittiClient client() { return (NetfittiClient) s.client; }

    /** Presses Play as NetfittiGameSettingsDialog does. */
    void play() throws Exception
    {
      // The host broadcasts the start itself, a participant sends it to the host; either way
      // startedPlay ends the wait.
      if (s.isServer)
        s.server.broadcast(GameProtocol.STARTPLAYERPLAY, "14 ");
      else
        s.client.send("14 ");
      waitFor(() -> s.startedPlay);
      // a round trip after the drawing requested at the start: it has arrived
      events.removeIf("GAMESTATUS"::equals);
      s.client.requestGameStatus();
      waitFor(() -> events.contains("GAMESTATUS"));
    }
  }

  /**
   * In creation order, the host first; tearDown walks it backwards so the host disconnects last.
   */
  List<Node> nodes = new ArrayList<>();
  List<Raw> raws = new ArrayList<>();
  int port;

  @BeforeClass
  public static void quiet() { NetfittiSettings.showMessageDialogs = false; }

  public SessionProtocolTest() throws Exception
  {
    // Binding port 0 picks a free port; it is closed at once so the host node can bind the same
    // number.
    try (ServerSocket ss = new ServerSocket(0)) { port = ss.getLocalPort(); }
  }

  @After
  public void tearDown() throws Exception
  {
    // Raw sockets go first, then nodes newest first, so participants leave before the host ends
    // the session.
    for (Raw r : raws)
      r.socket.close();
    for (int i = nodes.size() - 1; i >= 0; i--)
      nodes.get(i).s.disconnect();
  }

  static String shapes(Node n) { return n.game.getShapes().toString(); }

  /** A raw connection to the host, for what a normal client cannot send or the lines it gets. */
  class Raw
  {
    Socket socket = new Socket("127.0.0.1", port);
    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

    /**
     * With the 5 s timeout a missing line fails the test instead of blocking it.
     */
    Raw() throws Exception { socket.setSoTimeout(5000); raws.add(this); }

    /** The next line whose code is code. */
    String next(String code) throws Exception
    {
      String l;
      while (!(l = in.readLine()).startsWith(code + " "))
        ;
      return l;
    }
  }

  // A shape drawn and changed by participants is the same, at the same index, for all.
  @Test
  public void shapeDrawnByOneAppearsForAll() throws Exception
  {
    Node host = new Node(true, "Host"), a = new Node(false, "Ann"), b = new Node(false, "Bob");
    host.play();
    a.play();
    b.play();

    // The last argument picks the kind: 4 gives the RectangleShape asserted below, 0 the SprayCan,
    // 5 an OvalShape, 2 an ImageShape.
    a.client().addShape(10, 20, 3, 0xff0000, 200, 4);
    waitFor(() -> host.game.getShapes().size() == 1);
    b.client().addShape(50, 60, 5, 0x0000ff, 255, 0);
    waitFor(() -> host.game.getShapes().size() == 2 && a.game.getShapes().size() == 2 && b.game.getShapes().size() == 2);
    // Changes that commute, from all three, then one that depends on them.
    b.client().addDataPointToShape(70, 80, 1);
    // Each change touches a different property, so their order of arrival does not matter.
    host.client().setShapeColor(0, 0x00ff00);
    a.client().setShapeDimensions(0, 30, 40);
    b.client().setShapeAlpha(0, 100);
    waitFor(() -> host.game.getShape(0).getAlpha() == 100 && host.game.getShape(0).getWidth() == 30
        && host.game.getShape(0).getColor().getRGB() == 0xff00ff00);
    // Moves Bob's spray can to index 0 and Ann's rectangle to 1 on every node.
    a.client().sendShapesToBack(new int[] {1});
    waitFor(() -> host.game.getShape(0) instanceof SprayCan && shapes(host).equals(shapes(a)) && shapes(host).equals(shapes(b)));

    ShapeEntity r = host.game.getShape(1);
    assertTrue(r instanceof RectangleShape);
    assertEquals(10, (int) r.getLocX());
    // Alpha was set to 100, so only the colour bits are compared.
    assertEquals(0x00ff00, r.getColor().getRGB() & 0xffffff);
    assertEquals(30, r.getWidth());
    assertEquals(40, r.getHeight());

    // Removes the rectangle, leaving the spray can alone at index 0.
    b.client().removeShape(1);
    waitFor(() -> shapes(host).equals(shapes(a)) && shapes(host).equals(shapes(b)) && host.game.getShapes().size() == 1);
  }

  // A late joiner gets screen settings, shapes and background.
  @Test
  public void lateJoinerGetsScreenSettingsShapesAndBackground() throws Exception
  {
    Node host = new Node(true, "Host");
    // The background is set before play so that it is part of what a late joiner receives.
    BufferedImage bg = ProtocolTest.image(200, 30);
    host.s.backgroundObject = bg;
    host.s.width = 200;
    host.s.height = 30;
    // This location does not load, so the background can only reach the joiner as pixels.
    host.s.backgroundLocation = "file:/nowhere/bg.png";
    host.play();
    host.client().addShape(5, 6, 7, 0x123456, 255, 5);
    waitFor(() -> host.game.getShapes().size() == 1);

    Node c = new Node(false, "Cat");
    c.s.backgroundPanel = new FittiPanel(c.s);
    c.play();
    waitFor(() -> shapes(c).equals(shapes(host)));
    assertEquals("file:/nowhere/bg.png", c.s.backgroundLocation);
    // 200 * 30 = 6000, every pixel of the background.
    waitFor(() -> c.s.pixelsReceived == 200 * 30);
    BufferedImage got = c.s.backgroundPanel.getLoadingBackgroundImage();
    assertArrayEquals(bg.getRGB(0, 0, 200, 30, null, 0, 200), got.getRGB(0, 0, 200, 30, null, 0, 200));
  }

  // An image shape's pixels come from the host (109), an uploaded background reaches the others (106/107).
  @Test
  public void unloadableImagesArriveAsPixels() throws Exception
  {
    Node host = new Node(true, "Host"), a = new Node(false, "Ann"), b = new Node(false, "Bob");
    BufferedImage img = ProtocolTest.image(150, 3);
    ImageShape hostShape = new ImageShape(), aShape = new ImageShape();
    hostShape.setImage(img);
    hostShape.setLoading(false);
    // Fifty rectangles put the image shape at index 50 on both lists, so shape 0 and shape 50 are
    // distinct. The lists are filled locally, not sent.
    for (int i = 0; i < 50; i++)
    {
      host.game.getShapes().addElement(new RectangleShape());
      a.game.getShapes().addElement(new RectangleShape());
    }
    host.game.getShapes().addElement(hostShape);
    a.game.getShapes().addElement(aShape);

    // A new source for shape 0 leaves shape 50 alone (its pixels wait while it is loading).
    a.client().setShapeSource("file:/nowhere/a.png", 0);
    // Asks the host for the pixels of shape 50.
    a.client().requestImageShape(50);
    waitFor(() -> !aShape.isLoading());
    BufferedImage got = (BufferedImage) aShape.getImage();
    assertArrayEquals(img.getRGB(0, 0, 150, 3, null, 0, 150), got.getRGB(0, 0, 150, 3, null, 0, 150));

    host.s.backgroundPanel = new FittiPanel(host.s);
    b.s.backgroundPanel = new FittiPanel(b.s);
    a.client().startSendImageThread(img);
    // 150 * 3 = 450 pixels, the whole image, for both the host and Bob.
    waitFor(() -> host.s.pixelsReceived == 450 && b.s.pixelsReceived == 450);
    got = b.s.backgroundPanel.getLoadingBackgroundImage();
    assertArrayEquals(img.getRGB(0, 0, 150, 3, null, 0, 150), got.getRGB(0, 0, 150, 3, null, 0, 150));
    // The uploader gets none of its own pixels back.
    assertEquals(0, a.s.pixelsReceived);
  }

  // A password-protected host asks for the password, admits the right one and sends off after three wrong.
  @Test
  public void passwordProtectedHost() throws Exception
  {
    Node host = new Node(true, "Host");
    host.s.hasPassword = true;
    host.s.passwordString = "open sesame";

    // The watcher sends the right password unasked; 11 is the length of "open sesame". It is used
    // only to see what the others receive.
    Raw watcher = new Raw();
    watcher.out.println("201 11 open sesame");
    Node c = new Node(false, null);
    waitFor(() -> c.events.contains("PASSWORD"));
    // The number before each password is its length: 5 for "wrong".
    c.s.client.send("201 5 wrong");
    c.s.client.send("201 11 open sesame");
    waitFor(() -> c.s.players.size() == 1 && c.s.gameStatus != -1);
    c.s.setPlayer("Cat");
    String l;
    while (!(l = watcher.in.readLine()).startsWith("8 "))
      assertFalse("the wrong password went to all: " + l, l.startsWith("201"));

    Raw raw = new Raw();
    raw.out.println("12 ");
    // A status request (12) is answered with the password request (200) until the password is
    // given.
    assertEquals("200 ", raw.in.readLine());
    // 3 is the length of "bad"; the third wrong password gets the connection sent off with "0 0".
    for (int i = 0; i < 3; i++)
      raw.out.println("201 3 bad");
    assertEquals("0 0", raw.next("0"));
  }

  // With blocked connections only the admin password gets in, and it stays in.
  @Test
  public void blockedConnectionsAdmitOnlyAdmin() throws Exception
  {
    Node host = new Node(true, "Host");
    host.s.blockConnections = true;
    Raw admin = new Raw(), other = new Raw();
    // 14 is the length of "ADMIN_PASSWORD".
    admin.out.println("201 14 ADMIN_PASSWORD");
    admin.out.println("12 ");
    admin.out.println("12 ");
    other.out.println("12 ");
    assertEquals("0 0", other.in.readLine());
    // Both status requests are answered, so the admin connection stays in after the first.
    assertTrue(admin.next("13").startsWith("13 1 "));
    assertTrue(admin.next("13").startsWith("13 1 "));
  }

  // In lecture mode only the host's drawing gets through.
  @Test
  public void lectureModeDropsOthersDrawing() throws Exception
  {
    Node host = new Node(true, "Host"), a = new Node(false, "Ann");
    // Lecture mode is set on the host only.
    host.s.autoServer = true;
    host.play();
    a.play();
    a.client().addShape(1, 1, 1, 0, 255, 4);
    // Once this message comes back, the shape sent before it would have come back too.
    a.s.setMessage("done"); // after the shape, on the same connection
    waitFor(() -> a.events.contains("ADDOWNMESSAGE"));
    assertEquals(0, a.game.getShapes().size());
    host.client().addShape(2, 2, 2, 0, 255, 5);
    waitFor(() -> a.game.getShapes().size() == 1 && host.game.getShapes().size() == 1);
    assertTrue(a.game.getShape(0) instanceof OvalShape);
  }

  // A participant who leaves or is removed leaves every list; the host's leaving ends the session.
  @Test
  public void leavingAndRemovalAndHostLeaving() throws Exception
  {
    Node host = new Node(true, "Host"), a = new Node(false, "Ann"), b = new Node(false, "Bob"), c = new Node(false, "Cy");
    // All four, the host included, must be listed before anyone leaves.
    waitFor(() -> b.s.players.size() == 4 && host.s.players.size() == 4);

    a.s.disconnect();
    waitFor(() -> b.s.players.size() == 3 && host.s.players.size() == 3 && c.s.players.size() == 3);
    host.s.client.send("18 3 Bob 9 127.0.0.1");
    waitFor(() -> b.events.contains("DISCONNECTED") && c.s.players.size() == 2 && host.s.players.size() == 2);

    host.s.disconnect();
    waitFor(() -> c.events.contains("DISCONNECTED"));
  }

  // A participant whose connection ends without 0 (a crash) leaves every list, and its listen thread ends.
  @Test
  public void droppedConnectionLeavesTheLists() throws Exception
  {
    Node host = new Node(true, "Host"), a = new Node(false, "Ann");
    Raw dan = new Raw();
    dan.out.println("8 3 Dan 9 127.0.0.1 0 0");
    waitFor(() -> a.s.players.size() == 3 && host.s.players.size() == 3);
    Thread listener = null;
    // The host's listen thread for Dan is found by its player name.
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t instanceof NetfittiClientListenThread && ((NetfittiClientListenThread) t).playerName != null
          && ((NetfittiClientListenThread) t).playerName.equals("Dan"))
        listener = t;

    // Closes without sending 0, as a crash would.
    dan.socket.close();
    listener.join(10000);
    assertFalse(listener.isAlive());
    waitFor(() -> a.s.players.size() == 2 && host.s.players.size() == 2 && a.s.players.indexOf("Dan", "127.0.0.1") == -1);
  }

  /** A bad or unknown message from the server does not end the client's listening; 0 does. */
  @Test
  public void badMessagesAreSkipped() throws Exception
  {
    // The test takes the server's place on the port to send lines no server would.
    try (ServerSocket ss = new ServerSocket(port))
    {
      Node a = new Node(false, null);
      // With no game, shape messages have nothing to act on and must still be passed over.
      a.s.client.setGame(null);
      PrintWriter w = new PrintWriter(ss.accept().getOutputStream(), true);
      for (String bad : new String[] {"22 1 2 3", "24 x", "107 1 2", "3 ", "999 ", "102 7 junk", "15 -1 still here"})
        w.println(bad);
      // The last line is a server message, so its arrival shows the lines before it were read
      // past.
      waitFor(() -> a.events.contains("SERVERMESSAGE"));
      assertFalse(a.events.contains("DISCONNECTED"));
      w.println("0 0");
      waitFor(() -> a.events.contains("DISCONNECTED"));
    }
  }

  /** A host whose end closes without 0 (a crash) leaves the client not connected, so it can connect again. */
  @Test
  public void droppedHostEndsTheConnection() throws Exception
  {
    try (ServerSocket ss = new ServerSocket(port))
    {
      Node a = new Node(false, null);
      // Closes without sending 0, as a crashed host would.
      ss.accept().close();
      waitFor(() -> !a.s.client.isConnected());
      // A second start() must reach the port again; the accept with a 5 s timeout proves it did.
      a.s.client.start();
      ss.setSoTimeout(5000);
      ss.accept().close();
    }
  }

  /** The licence check runs at play start with the host's registration number; an unregistered copy (0) is not flagged. */
  @Test
  public void playStartCarriesHostRegistrationNumber() throws Exception
  {
    Node host = new Node(true, "Host");
    Raw raw = new Raw();
    raw.out.println("12 ");
    raw.next("13"); // the server now lists this connection
    raw.out.println("14 ");
    // The play start comes back carrying the host's registration number.
    assertEquals("14 " + Netfitti.getRegistrationNumber(), raw.next("14"));
    Node a = new Node(false, "Ann");
    a.play();
    assertFalse(a.s.getDupReg());
    assertTrue(a.client().isConnected());
  }
}
