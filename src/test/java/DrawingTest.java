/*
 * Drives the drawing model end to end over loopback. Each test builds two Node instances, one
 * hosting and one joining, then calls NetfittiGame with the same select, drag, deSelect, key and
 * menu calls the panel makes. It then polls until the other copy has caught up. Copies are
 * compared by the toString of each shape list, so they must agree in order as well as content. The
 * last two tests use no network: one records what a substitute client sends, the other draws
 * shapes into white images and finds their ink by scanning pixels.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** NetfittiGame driven as GamePanel drives it, each change round-tripping through a loopback session (host + one participant). */
public class DrawingTest extends TestSupport
{
	/**
	 * One participant: its settings, a 640x640 game bound to them, and a record of every action
	 * event the settings fire, which has() and the tests search.
	 */
	class Node
	{
		NetfittiSettings s = new NetfittiSettings();
		NetfittiGame game = new NetfittiGame(640, 640, null, null, s);
		List<ActionEvent> events = Collections.synchronizedList(new ArrayList<>());

		/**
		 * The game is wired only after CONNECTED arrives: the client gets the game, and for the
		 * host the server does too. The port comes from the enclosing test, so setUp must pick it
		 * before any Node is built.
		 */
		Node(boolean host) throws Exception
		{
			s.isServer = host;
			s.serverStr = "127.0.0.1";
			s.port = port;
			s.showMessageDialog = false;
			// as the window routes it
			s.addActionListener(e -> { events.add(e); if (e.getActionCommand().equals("DESELECTALL")) game.deselectAll(); });
			s.connect();
			waitFor(() -> has(this, "CONNECTED"));
			s.client.setGame(game);
			if (host)
				((NetfittiServer) s.server).itsGame = game;
		}
	}

	int port;
	Node host, b;

	@BeforeClass
	public static void quiet() { NetfittiSettings.showMessageDialogs = false; }

	@Before
	public void setUp() throws Exception
	{
		// Port 0 makes the system pick a free port; the socket is closed at once, so the number is
		// free just then but not held.
		try (ServerSocket ss = new ServerSocket(0)) { port = ss.getLocalPort(); }
		host = new Node(true);
		b = new Node(false);
		// the server broadcasts to b only once b's connection is listed
		java.lang.reflect.Field threads = org.solrono.net.Server.class.getDeclaredField("listenThreads");
		threads.setAccessible(true);
		// Two listen threads are expected here, one for the host's own client and one for b's.
		waitFor(() -> ((java.util.Vector<?>) threads.get(host.s.server)).size() == 2);
	}

	@After
	public void tearDown()
	{
		b.s.disconnect();
		host.s.disconnect();
	}

	/**
	 * The stream runs inside a lock on the list because a synchronized list does not guard
	 * iteration itself, and events are added from other threads.
	 */
	static boolean has(Node n, String command)
	{
		synchronized (n.events) {
			return n.events.stream().anyMatch(e -> e.getActionCommand().equals(command));
		}
	}

	/** Waits until both participants hold n shapes, the same ones. */
	void shared(int n) throws Exception
	{
		waitFor(() -> host.game.getShapes().size() == n && host.game.getShapes().toString().equals(b.game.getShapes().toString()));
	}

	/**
	 * One press, drag and release with the given tool. With equal start and end points it acts as
	 * a click, which the text and selector tests use.
	 */
	void press(NetfittiGame g, int tool, int x0, int y0, int x1, int y1)
	{
		g.settings.curShapeType = tool;
		g.select(x0, y0);
		g.drag(x1, y1);
		g.deSelect(x1, y1);
	}

	/**
	 * The count is read from b before drawing, and both copies must then hold one more shape, at
	 * index n, whose width is x1 - x0; rect(10, 10, 50, 50) waits for width 40.
	 */
	void rect(int x0, int y0, int x1, int y1) throws Exception
	{
		int n = b.game.getShapes().size();
		press(host.game, 4, x0, y0, x1, y1);
		for (Node m : new Node[] { host, b })
			waitFor(() -> m.game.getShapes().size() == n + 1 && m.game.getShape(n).getWidth() == x1 - x0);
	}

	@Test
	public void sprayCanDrawsTheStrokeForEveryone() throws Exception
	{
		host.s.shapeColor = 0xff00ff00;
		host.s.shapeSize = 7;
		host.s.shapeAlpha = 100;
		host.s.curShapeType = 0;
		host.game.select(10, 10);
		host.game.drag(20, 25);
		host.game.drag(30, 12);
		// The select and the two drags give three points, and the release at the last drag point
		// adds no fourth, as the count of 3 below shows; point 1 is the first drag point.
		host.game.deSelect(30, 12);
		waitFor(() -> b.game.getShape(0) instanceof SprayCan && ((SprayCan) b.game.getShape(0)).getNumPoints() == 3);
		SprayCan s = (SprayCan) b.game.getShape(0);
		assertEquals(new Point(20, 25), s.getPoint(1));
		assertEquals(0xff00ff00, s.getColor().getRGB());
		assertEquals(7, (int) s.getSize());
		assertEquals(100, s.getAlpha());
		shared(1);
	}

	@Test
	public void textTypesAtTheCursorAndBackspaceDeletes() throws Exception
	{
		// Tool 1 with a click at (40, 50) creates the Text shape that the typed keys go into;
		// "hix" less one Backspace leaves "hi".
		press(b.game, 1, 40, 50, 40, 50);
		b.game.keyTyped('h');
		b.game.keyTyped('i');
		b.game.keyTyped('x');
		b.game.keyPressed(KeyEvent.VK_BACK_SPACE);
		b.game.keyTyped('\b'); // the typed key of Backspace adds nothing
		waitFor(() -> host.game.getShape(0) instanceof Text && ((Text) host.game.getShape(0)).getText().equals("hi"));
		assertEquals(40, (int) host.game.getShape(0).getLocX());
		shared(1);
		// Only b typed, and its own copy keeps the shape activated.
		assertTrue("the caret shows while typing", b.game.getShape(0).getActivated());
	}

	@Test
	public void boxShapesDrawInAnyDirection() throws Exception
	{
		// Each drag starts at (100, 100) and ends 40 across and 30 down or up, one direction per
		// tool 4 to 7; t - 4 picks the end and the expected class.
		int[][] ends = { { 60, 70 }, { 140, 130 }, { 60, 130 }, { 140, 70 } };
		Class<?>[] classes = { RectangleShape.class, OvalShape.class, RectangleOutlineShape.class, OvalOutlineShape.class };
		for (int t = 4; t <= 7; t++)
			press(host.game, t, 100, 100, ends[t - 4][0], ends[t - 4][1]);
		for (int i = 0; i < 4; i++) {
			int j = i;
			// The box's corner is the smaller of start and end on each axis: tool 4 ends at (60,
			// 70), giving (60, 70, 40, 30); tool 5 ends at (140, 130), giving (100, 100, 40, 30).
			Rectangle r = new Rectangle(Math.min(100, ends[i][0]), Math.min(100, ends[i][1]), 40, 30);
			waitFor(() -> b.game.getShape(j) != null && b.game.getShape(j).getBoundingBox().equals(r)
				&& b.game.getShape(j).getWidth() > 0);
			assertEquals(classes[i], b.game.getShape(i).getClass());
		}
		shared(4);
	}

	@Test
	public void imageToolOpensTheImageDialogAndLoadsTheSource() throws Exception
	{
		host.s.backgroundPanel = new FittiPanel(host.s);
		// Tool 2 creates an ImageShape at index 0 and fires SETUPIMAGESHAPE with that same shape
		// as its source, as the next lines check.
		press(host.game, 2, 10, 10, 50, 40);
		waitFor(() -> has(host, "SETUPIMAGESHAPE"));
		ImageShape shape = (ImageShape) host.game.getShape(0);
		assertSame(shape, host.events.stream().filter(e -> e.getActionCommand().equals("SETUPIMAGESHAPE")).findFirst().get().getSource());
		waitFor(() -> shape.getBoundingBox().equals(new Rectangle(10, 10, 40, 30)));
		// the image dialog's OK, as the window sends it
		File png = File.createTempFile("drawing", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), "png", png);
		// The line gives the path's length before the path itself.
		host.s.client.send("50 0 " + png.getPath().length() + " " + png.getPath());
		// Both copies must finish loading the written 4x3 PNG, checked by its width of 4.
		for (Node n : new Node[] { host, b })
			waitFor(() -> n.game.getShape(0) instanceof ImageShape && !((ImageShape) n.game.getShape(0)).isLoading()
				&& ((ImageShape) n.game.getShape(0)).getImage().getWidth(null) == 4);
	}

	@Test
	public void selectorSelectsMovesAndEditsThroughTheSharedClipboard() throws Exception
	{
		rect(10, 10, 50, 50);
		rect(100, 100, 150, 150);
		NetfittiGame g = host.game;
		// The drag starts inside shape 0, so it selects only that shape and moves it by (5, 10):
		// from (10, 10) to (15, 20) on both sides.
		press(g, 3, 20, 20, 25, 30);
		assertArrayEquals(new int[] { 0 }, g.selectedIndexes());
		for (Node n : new Node[] { host, b })
			waitFor(() -> n.game.getShape(0).getLocX() == 15 && n.game.getShape(0).getLocY() == 20);
		// A drag from (0, 0) to (200, 200) covers both rectangles and selects both.
		press(g, 3, 0, 0, 200, 200);
		assertArrayEquals(new int[] { 0, 1 }, g.selectedIndexes());
		g.menuCommand("Copy");
		g.menuCommand("Paste");
		shared(4);
		// The copies go to indexes 2 and 3; the copy of shape 0 lands at x 25, 10 to the right of
		// the original at 15, and the copies become the selection.
		waitFor(() -> (int) b.game.getShape(2).getLocX() == 25);
		waitFor(() -> g.selectedIndexes().length == 2 && g.selectedIndexes()[0] == 2);
		g.menuCommand("Cut");
		// Cut takes away the selected copies and leaves the two originals.
		shared(2);
		b.game.menuCommand("Paste"); // another window pastes what this one cut
		shared(4);
		g.menuCommand("Select All");
		g.menuCommand("Clear");
		shared(0);
	}

	@Test
	public void attributesArrangeAndAlignApplyToTheSelection() throws Exception
	{
		rect(10, 10, 30, 30);
		rect(50, 40, 60, 80);
		rect(100, 100, 140, 110);
		NetfittiGame g = host.game;
		// A click at (15, 15) selects only the first rectangle, the one that gets alpha 50.
		press(g, 3, 15, 15, 15, 15);
		g.setSelectionsColor(0xffff0000);
		g.setSelectionsRadius(9);
		g.setSelectionsAlpha(50);
		// Alpha is set last, and the next two checks rely on the colour and radius changes having
		// arrived before it.
		waitFor(() -> b.game.getShape(0).getAlpha() == 50);
		assertEquals(Color.red, b.game.getShape(0).getColor());
		assertEquals(9, (int) b.game.getShape(0).getSize());
		String[] steps = { "Bring to Front", "Send to Back", "Bring Forward", "Send Backward", "Bring Forward", "Bring Forward" };
		// Order starts as A (the 20x20), B (10x40), C (40x10) with A selected. Front gives B C A,
		// back A B C, forward B A C, backward A B C, forward B A C, forward B C A. Each entry is
		// A's index, found by its alpha of 50.
		int[] at = { 2, 0, 1, 0, 1, 2 };
		for (int i = 0; i < steps.length; i++) {
			int j = i;
			g.menuCommand(steps[i]);
			waitFor(() -> b.game.getShape(at[j]).getAlpha() == 50 && g.getShape(at[j]).getAlpha() == 50);
		}
		g.menuCommand("Bring Forward"); // already in front: stays
		g.selectAll();
		g.menuCommand("Left");
		// Left moves every box to x 10, the leftmost edge; index 1 is C and index 2 is A.
		waitFor(() -> b.game.getShape(1).getLocX() == 10 && b.game.getShape(2).getLocX() == 10);
		g.menuCommand("Bottom");
		// Bottom lines up bottoms at 110, C's bottom: B (height 40) moves to y 70 and C stays at
		// 100.
		waitFor(() -> b.game.getShape(0).getLocY() == 70 && b.game.getShape(1).getLocY() == 100);
		g.menuCommand("Horizontal");
		// Horizontal lines up centres at x 30: A (width 20) moves to 20, B (width 10) to 25, and C
		// (width 40) stays at 10.
		waitFor(() -> b.game.getShape(2).getLocX() == 20 && b.game.getShape(0).getLocX() == 25);
		shared(3);
		// Index 2 holds A, the shape given radius 9.
		assertEquals(9, (int) b.game.getShape(2).getSize());
	}

	@Test
	public void menuItemsAreEnabledOnlyWhileTheyApply() throws Exception
	{
		// The bar is set on the game, so the game's selection and clipboard changes update its
		// items.
		NetfittiMenuBar mb = new NetfittiMenuBar(e -> { }, true);
		host.game.menuBar = mb;
		rect(10, 10, 30, 30);
		assertTrue(mb.editSelectAll.isEnabled());
		assertFalse(mb.editCut.isEnabled());
		press(host.game, 3, 15, 15, 15, 15);
		for (javax.swing.JMenuItem item : new javax.swing.JMenuItem[] { mb.editCut, mb.editCopy, mb.editClear,
				mb.arrangeBringForward, mb.arrangeSendBackward, mb.arrangeBringToFront, mb.arrangeSendToBack })
			assertTrue(item.isEnabled());
		assertFalse("one shape has nothing to align with", mb.alignLeft.isEnabled());
		host.game.menuCommand("Copy");
		assertTrue(mb.editPaste.isEnabled());
		host.s.setShapeType(0); // the toolbar: DESELECTALL then SETSHAPETYPE
		assertFalse(mb.editCut.isEnabled());
		assertFalse(mb.arrangeSendToBack.isEnabled());
		assertFalse(host.game.getShape(0).getActivated());
		// the application's bar, with no window and so no file options or View menu
		assertFalse(new NetfittiMenuBar(e -> { }, false, true).arrange.isEnabled());
	}

	@Test
	public void hostRemovesAParticipant() throws Exception
	{
		host.s.setPlayer("host");
		b.s.setPlayer("bob");
		waitFor(() -> host.s.players.size() == 2 && b.s.players.size() == 2);
		assertFalse(b.game.getCanDisconnectPlayer());
		assertTrue(host.game.getCanDisconnectPlayer());
		// Bob is looked up by name and b's location in the host's list; removing him must shrink
		// that list to one and make b report DISCONNECTED.
		org.solrono.net.game.Player bob = (org.solrono.net.game.Player) host.s.players.get(host.s.players.indexOf("bob", b.s.thisPlayerLocation));
		host.game.removePlayer(bob.getName(), bob.getLocation());
		waitFor(() -> host.s.players.size() == 1 && has(b, "DISCONNECTED"));
	}

	@Test
	public void harmlessMistakesChangeNothing() throws Exception
	{
		rect(10, 10, 30, 30);
		String before = b.game.getShapes().toString();
		press(host.game, 3, 300, 300, 300, 300); // empty canvas
		assertEquals(0, host.game.selectedIndexes().length);
		// Nothing is selected, so this colour must not change the rectangle, as the comparison
		// with before shows.
		host.game.setSelectionsColor(0xffff0000);
		for (String c : new String[] { "Cut", "Clear", "Bring Forward", "Send to Back", "Left", "Both" })
			assertTrue(host.game.menuCommand(c));
		assertFalse(host.game.menuCommand("Capture Screen"));
		host.game.keyTyped('a'); // nothing being typed into
		rect(100, 100, 110, 110); // a later change has made the round trip
		assertTrue(b.game.getShapes().toString().substring(2).startsWith(before.substring(2)));
		// messages for shapes that are gone are dropped
		b.game.addPoint(99, 1, 1);
		b.game.moveShape(1, 1);
		b.game.removeShape(-1);
		// After the dropped messages only indexes 0 and 1 exist.
		assertNull(b.game.getShape(2));
		shared(2);
	}

	@Test
	public void ownEchoIsRecognisedAmongOthersAndGetsTheHeldChanges()
	{
		List<String> sent = new ArrayList<>();
		NetfittiSettings s = new NetfittiSettings();
		// The client is replaced by one whose send records each line, so no network is used.
		s.client = new NetfittiClient(s) { public boolean send(String m) { sent.add(m); return true; } };
		NetfittiGame g = new NetfittiGame(640, 640, null, null, s);
		s.shapeSize = 3;
		g.select(5, 5);
		g.drag(6, 6);
		// The first drag sends one line built from the colour, the press point and size 3; the
		// drag point (6, 6) is held back.
		assertEquals("24 " + s.shapeColor + " 5 5 3 255 0", sent.get(0));
		assertEquals(1, sent.size());
		// This add has size 4, so it does not match the line sent and is taken as another
		// participant's shape at index 0; nothing more is sent.
		g.addShape(0, s.shapeColor, 5, 5, 4, 255); // another participant's add
		assertEquals(1, sent.size());
		// This add matches the line sent, so the game takes shape 1 as its own. The held points
		// (5, 5) and (6, 6) go out for shape 1, and the next drag point (7, 7) follows at once.
		g.addShape(0, s.shapeColor, 5, 5, 3, 255);
		g.drag(7, 7);
		assertEquals(List.of("22 1 5 5", "22 1 6 6", "22 1 7 7"), sent.subList(1, 4));
	}

	/** The column of the first pixel in row y that is not white. */
	static int firstInk(BufferedImage img, int y)
	{
		for (int x = 0; x < img.getWidth(); x++)
			if ((img.getRGB(x, y) & 0xffffff) != 0xffffff)
				return x;
		return -1;
	}

	static BufferedImage white()
	{
		// A 200x100 canvas filled with white, for firstInk to scan.
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 100);
		return img;
	}

	@Test
	public void shapesDrawWhereAndHowTheyShould()
	{
		// Text caret: before the character at the cursor, at the end for -1
		Text t = new Text(20, 0, 255, "WWWW");
		// The text sits at (10, 10), so row 15 crosses the caret; the caret is drawn at cursor 0,
		// at cursor 2 (the middle) and at -1.
		t.place(10, 10);
		int[] caret = new int[3];
		int[] locations = { 0, 2, -1 };
		for (int i = 0; i < 3; i++) {
			BufferedImage img = white();
			t.cursorLocation = locations[i];
			t.drawCursor(img.createGraphics(), 0, 0);
			caret[i] = firstInk(img, 15);
		}
		assertEquals(10, caret[0]);
		// Half the width can fall between pixels, hence the tolerance of 2.
		assertEquals(10 + t.getWidth() / 2, caret[1], 2);
		assertEquals(10 + t.getWidth(), caret[2]);
		// An image shape's alpha from its constructor is drawn
		ImageShape im = new ImageShape(12, 0, 128, 10, 10);
		im.setWidth(10);
		im.setHeight(10);
		im.setImage(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB)); // black
		BufferedImage img = white();
		im.draw(img.createGraphics(), null, 0, 0);
		// Black drawn with alpha 128 over white leaves the blue channel near 127.
		assertEquals(127, img.getRGB(15, 15) & 0xff, 2);
		// A spray can stroke honours the draw offset
		SprayCan sc = new SprayCan(3, 0, 255);
		sc.addPoint(5, 5);
		sc.addPoint(15, 5);
		img = white();
		// The offset (100, 50) moves y 5 to row 55. Row 5 keeps no ink, and the size-3 dot around
		// x 105 starts near 103.
		sc.draw(img.createGraphics(), null, 100, 50);
		assertEquals(-1, firstInk(img, 5));
		assertEquals(103, firstInk(img, 55), 1);
		// and moves by velocity times time
		sc.setVelocity(10, 0);
		// One time unit at velocity (10, 0) moves point 0 from (5, 5) to (15, 5).
		sc.move(1);
		assertEquals(new Point(15, 5), sc.getPoint(0));
		// An outline oval made with its place, size and stroke is drawn there
		img = white();
		// Row 25 is the oval's middle height (10 + 30 / 2), so ink starts at its left edge, x 20.
		new OvalOutlineShape(20, 10, 40, 30, 3).draw(img.createGraphics(), null, 0, 0);
		assertEquals(20, firstInk(img, 25), 2);
	}
}
