import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.print.StreamPrintServiceFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.solrono.application.Application;
import org.solrono.doc.DocSettings;
import org.solrono.doc.DocWindow;
import org.solrono.doc.GoAwayDialog;
import org.solrono.doc.Scanner;
import org.solrono.game.EntityVector;

/** Documents and output of the main window: Save/Open, Print, Capture Screen, Full-Screen. */
public class DocumentTest extends TestSupport
{
  /**
   * sessions are disconnected in tearDown. statuses gathers the status text each time settings are
   * checked.
   */
  List<NetfittiSettings> sessions = new ArrayList<>();
  List<String> statuses = new ArrayList<>();
  File dir;

  @BeforeClass
  public static void quiet() { NetfittiSettings.showMessageDialogs = false; }

  /**
   * JUnit builds one instance per test, so each test gets a new folder.
   */
  public DocumentTest() throws Exception { dir = Files.createTempDirectory("docs").toFile(); }

  @After
  public void tearDown() throws Exception
  {
    for (NetfittiSettings s : sessions)
      s.disconnect();
    // While inApplet is true, windows with changes close without a save prompt. It is reset so
    // that tests which need the prompt still get it.
    DocWindow.inApplet = true; // no save prompt
    edt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
    DocWindow.inApplet = false;
  }

  /** Connects s to a session on loopback, hosting it or joining the one on port. */
  NetfittiSettings connect(NetfittiSettings s, boolean host, int port) throws Exception
  {
    s.isServer = host;
    s.serverStr = "127.0.0.1";
    s.port = port;
    s.showMessageDialog = false;
    boolean[] connected = new boolean[1];
    s.addActionListener(e -> {
      if (e.getActionCommand().equals("CHECKSCREENSETTINGS")) statuses.add(s.getStatusStr());
      // Using |= keeps the flag true once CONNECTED has come, whatever events follow.
      connected[0] |= e.getActionCommand().equals("CONNECTED");
    });
    s.connect();
    sessions.add(s);
    waitFor(() -> connected[0]);
    return s;
  }

  /** A new window, or one opened from file, hosting a session and drawing, as after Draw. */
  NetfittiWindow host(File file) throws Exception
  {
    NetfittiWindow w = edt(() -> file == null ? new NetfittiWindow(768, 670, new Image[4], null)
      : new NetfittiWindow(768, 670, new Image[4], null, file));
    edt(() -> { w.openInit(); return null; });
    connect((NetfittiSettings) w.getSettings(), true, freePort());
    w.start();
    waitFor(() -> w.isShowing());
    return w;
  }

  /** Disposes the dialogs that show while r runs; returns how many. */
  static int closingDialogs(Callable<?> r) throws Exception
  {
    int[] n = new int[1];
    Set<Window> seen = new HashSet<Window>();
    Thread closer = new Thread(() -> {
      while (!Thread.interrupted())
        try {
          // a dialog is closed once it has shown for a moment (see showing)
          SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
              if (w instanceof JDialog && w.isShowing() && !seen.add(w)) { w.dispose(); n[0]++; }
          });
          Thread.sleep(300);
        } catch (Exception e) { return; }
    });
    closer.start();
    // Joining the closer before reading n means no dispose is missed or counted late.
    try { r.call(); } finally { closer.interrupt(); closer.join(); }
    return n[0];
  }

  static void choose(JMenuBar bar, String command)
  {
    for (int i = 0; i < bar.getMenuCount(); i++)
      for (Component c : bar.getMenu(i).getMenuComponents())
        if (c instanceof JMenuItem && !(c instanceof JMenu) && ((JMenuItem) c).getText().equals(command)) {
          ((JMenuItem) c).doClick();
          return;
        }
    fail("no menu item " + command);
  }

  /** Closing w asks to save its changes; Cancel keeps it open. */
  static void cancelClosing(DocWindow w) throws Exception
  {
    // dispose is queued, since the save prompt is modal and would block the test thread.
    SwingUtilities.invokeLater(w::dispose);
    GoAwayDialog d = showing(GoAwayDialog.class);
    ApplicationTest.click(d, "Cancel");
    waitFor(() -> !d.isShowing());
    assertTrue(w.isDisplayable());
  }

  /** Dismisses the error message that shows. */
  static void closeError() throws Exception
  {
    JOptionPane pane = ApplicationTest.optionPane();
    edt(() -> { pane.setValue("OK"); return null; });
  }

  // Every shape type and the settings are saved and opened again; the opened shapes become the drawing.
  @Test
  public void savedDrawingOpensWithEveryShape() throws Exception
  {
    NetfittiWindow w = host(null);
    NetfittiGame g = w.game;
    edt(() -> {
      // Type 3 is left out, so shape index i is not type i: index 3 is type 4. Colors are
      // 0xff000000 | type * 0x102030, for example type 2 gives 0xff204060.
      for (int type : new int[] { 0, 1, 2, 4, 5, 6, 7 })
        g.addShape(type, 0xff000000 | type * 0x102030, 10 * type, 20, 3 + type, 200);
      // The point goes to shape 0, the SprayCan.
      g.addPoint(0, 30, 40);
      ((Text) g.getShape(1)).textString = "Hi there";
      g.setShapeSource(2, "no/such/picture.png");
      g.setImageShapeDimensions(2, 50, 40, 100, 80);
      g.setShapeDimensions(3, 70, 60);
      w.fittiPanel.paint(new BufferedImage(640, 640, BufferedImage.TYPE_INT_ARGB).getGraphics()); // text is measured when drawn
      return null;
    });
    ((NetfittiSettings) w.getSettings()).shapeSize = 17;
    String drawn = g.getShapes().toString();

    assertEquals("Save As adds the extension once", "drawing.ftti", w.appendExtension("drawing"));
    assertEquals("drawing.FTTI", w.appendExtension("drawing.FTTI"));
    File f = new File(dir, w.appendExtension("drawing"));
    w.writeFile(f);

    NetfittiWindow o = host(f);
    assertEquals(17, ((NetfittiSettings) o.getSettings()).shapeSize, 0);
    assertEquals(drawn, o.game.getShapes().toString());
    String[] kinds = { "SprayCan", "Text", "ImageShape", "RectangleShape", "OvalShape", "RectangleOutlineShape", "OvalOutlineShape" };
    for (int i = 0; i < kinds.length; i++)
      assertEquals(kinds[i], o.game.getShape(i).getClass().getName());
    assertFalse("opening is no unsaved change", o.game.changed);
  }

  // In a file and in shapes sent as text, a shape of a type this copy lacks is skipped, and the shapes after it load.
  @Test
  public void shapeOfUnknownTypeIsSkipped() throws Exception
  {
    EntityVector v = new EntityVector();
    v.add(0, new OvalShape(5, 0x336699, 200, 10, 20));
    v.add(1, new RectangleShape(7, 0x112233, 200, 30, 40));
    File f = new File(dir, "unknown.ftti");
    // The layout is settings first, then the shapes, matching what writeFile produces.
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) { new NetfittiSettings().write(out); v.write(out); }
    // ISO-8859-1 maps each byte to one char and back. "OvalShapX" has the same 9 characters as
    // "OvalShape", so the writeUTF length prefix stays valid and no other byte moves.
    String bytes = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    Files.write(f.toPath(), bytes.replace("OvalShape", "OvalShapX").getBytes("ISO-8859-1"));
    NetfittiWindow[] o = new NetfittiWindow[1];
    // No dialog shows: the unknown shape is skipped without a message.
    assertEquals(0, closingDialogs(() -> o[0] = new NetfittiWindow(768, 670, new Image[4], null, f)));
    assertEquals(1, o[0].readShapes.size());
    assertTrue(o[0].readShapes.get(0) instanceof RectangleShape);

    EntityVector t = new EntityVector();
    t.fromString(new Scanner(v.toString().replace("OvalShape", "OvalShapX"), " \n", true));
    assertEquals(1, t.size());
    assertTrue(t.get(0) instanceof RectangleShape);
  }

  // A file of settings only opens; a file that is not a document shows the error.
  @Test
  public void settingsOnlyFileOpensAndOtherFilesShowTheError() throws Exception
  {
    NetfittiSettings s = new NetfittiSettings();
    s.width = 321;
    File only = new File(dir, "only.ftti");
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(only))) { s.write(out); }
    NetfittiWindow[] o = new NetfittiWindow[1];
    assertEquals(0, closingDialogs(() -> o[0] = new NetfittiWindow(768, 670, new Image[4], null, only)));
    assertEquals(321, ((NetfittiSettings) o[0].getSettings()).width);
    assertEquals(0, o[0].readShapes.size());

    // a document of a newer version, 10.0, is not read
    s.fileVersion = "10.0";
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(only))) { s.write(out); }
    assertTrue(closingDialogs(() -> o[0] = new NetfittiWindow(768, 670, new Image[4], null, only)) > 0);
    // The newer file is rejected, so the width is not the 321 it holds.
    assertNotEquals(321, ((NetfittiSettings) o[0].getSettings()).width);

    File junk = new File(dir, "junk.ftti");
    Files.write(junk.toPath(), "not a drawing".getBytes());
    assertTrue(closingDialogs(() -> o[0] = new NetfittiWindow(768, 670, new Image[4], null, junk)) > 0);
    assertNull(o[0].readShapes);
    // Save asks for a name rather than overwrite the file that did not open
    SwingUtilities.invokeLater(o[0]::saveFile);
    FileDialog fd = showing(FileDialog.class);
    // A null file with the dialog hidden is a cancelled Save, so the file must be left as it was.
    edt(() -> { fd.setFile(null); fd.setVisible(false); return null; });
    assertEquals("not a drawing", new String(Files.readAllBytes(junk.toPath())));
  }

  // A Save or Save As that cannot write keeps the changes unsaved, so closing still asks.
  @Test
  public void failedSaveStillAsksBeforeClosing() throws Exception
  {
    File f = new File(dir, "drawing.ftti");
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) { new NetfittiSettings().write(out); }
    NetfittiWindow w = host(f);
    f.delete();
    // A folder at the path makes every write to it fail.
    f.mkdir(); // the file can no longer be written
    edt(() -> { w.game.addShape(4, 0xff000000, 10, 10, 5, 255); return null; });
    Thread.sleep(200); // the window's timer takes the change

    SwingUtilities.invokeLater(() -> choose(w.getJMenuBar(), "Save"));
    closeError();
    cancelClosing(w);

    SwingUtilities.invokeLater(() -> choose(w.getJMenuBar(), "Save As..."));
    FileDialog fd = showing(FileDialog.class);
    // A folder that does not exist, so Save As fails to write.
    edt(() -> { fd.setDirectory(new File(dir, "gone").getPath()); fd.setVisible(false); return null; });
    closeError();
    cancelClosing(w);
  }

  // The application's Open... reads the chosen file from its own folder, not the working one.
  @Test
  public void openReadsTheChosenFolder() throws Exception
  {
    new File(dir, "plain.doc").createNewFile();
    Application app = new Application();
    // openWindow runs on its own thread, as the file dialog it shows is modal.
    new Thread(app::openWindow).start();
    FileDialog fd = showing(FileDialog.class);
    edt(() -> { fd.setDirectory(dir.getPath()); fd.setFile("plain.doc"); fd.setVisible(false); return null; });
    assertEquals(dir, showing(DocWindow.class).directory);
  }

  // The canvas, its background and shapes, prints on one page.
  @Test
  public void canvasPrintsToPostScript() throws Exception
  {
    NetfittiWindow w = host(null);
    edt(() -> {
      w.game.addShape(4, 0xff123456, 100, 100, 5, 255);
      w.game.setShapeDimensions(0, 200, 150);
      return null;
    });
    ByteArrayOutputStream ps = new ByteArrayOutputStream();
    PrinterJob job = PrinterJob.getPrinterJob();
    // The first PostScript stream service writes the print job into ps.
    job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, "application/postscript")[0].getPrintService(ps));
    w.print(job);

    String out = ps.toString("ISO-8859-1");
    // With limit -1, n markers split into n + 1 pieces, so exactly one page is expected.
    assertEquals(1, out.split("%%Page:", -1).length - 1);
    // Each component is matched as Float.toString(0x12 / 255f) and so on, which assumes PostScript
    // prints the same digits.
    assertTrue("the shape's color is printed", out.contains(0x12 / 255f + " " + 0x34 / 255f + " " + 0x56 / 255f));
  }

  // A captured screen area becomes the background here and, through 106/107, of another participant.
  @Test
  public void capturedScreenIsSharedAsBackground() throws Exception
  {
    NetfittiWindow w = host(null);
    NetfittiSettings hs = (NetfittiSettings) w.getSettings();
    NetfittiSettings b = new NetfittiSettings();
    // Without a panel, b would have nowhere to load the shared background into.
    b.backgroundPanel = new FittiPanel(b);
    connect(b, false, hs.port);
    b.setPlayer("Bob");
    // Bob counts as the host's one player once joined.
    waitFor(() -> hs.players.size() == 1);

    Rectangle area = new Rectangle(w.getLocationOnScreen().x, w.getLocationOnScreen().y, 60, 40);
    edt(() -> { w.captureScreen(area); return null; });
    BufferedImage mine = edt(() -> w.fittiPanel.getBackgroundImage());
    assertEquals(60, mine.getWidth());
    // The session width follows the captured image, 60 pixels.
    assertEquals(60, hs.width);

    waitFor(() -> { BufferedImage got = b.backgroundPanel.getLoadingBackgroundImage();
      // 60 * 40 = 2400 pixels must arrive before the rows are compared.
      return got != null && got.getWidth() == 60 && b.pixelsReceived >= 60 * 40; });
    BufferedImage got = b.backgroundPanel.getLoadingBackgroundImage();
    for (int y = 0; y < 40; y++)
      assertArrayEquals(mine.getRGB(0, y, 60, 1, null, 0, 60), got.getRGB(0, y, 60, 1, null, 0, 60));
    assertTrue(statuses.contains("Sending image..."));
  }

  // Full-Screen moves the canvas to the full screen; a dialog and F1 restore the window.
  @Test
  public void fullScreenIsEnteredAndRestored() throws Exception
  {
    NetfittiWindow w = host(null);
    Container parent = w.fittiPanel.getParent();
    GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    edt(() -> { choose(w.getJMenuBar(), "Full-Screen"); return null; });

    // When full screen is unsupported, the command leaves the window as it was.
    if (!device.isFullScreenSupported()) {
      assertFalse(w.fullscreen);
      assertTrue(w.isShowing());
      assertSame(parent, w.fittiPanel.getParent());
      return;
    }
    waitFor(() -> device.getFullScreenWindow() != null && device.getFullScreenWindow().isShowing());
    assertSame(device.getFullScreenWindow(), SwingUtilities.getWindowAncestor(w.fittiPanel));
    assertTrue(w.fittiPanel.fullScreen);
    assertFalse(w.isShowing());
    edt(() -> { w.drawFullScreen(); return null; });

    // a dialog leaves full screen while it shows
    NetfittiSettingsDialog d = edt(() -> new NetfittiSettingsDialog((NetfittiSettings) w.getSettings(), w, "Settings", false));
    edt(() -> { d.setVisible(true); return null; });
    assertTrue(w.isShowing());
    assertSame(parent, w.fittiPanel.getParent());
    edt(() -> { d.setVisible(false); return null; });
    // Hiding the dialog returns to full screen.
    assertTrue(w.fullscreen);
    // and so does its close button
    edt(() -> { d.setVisible(true); d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)); return null; });
    assertTrue(w.fullscreen);

    JFrame frame = (JFrame) device.getFullScreenWindow();
    // F1 is bound on the full-screen frame's root pane, and its action is invoked with no event.
    edt(() -> { frame.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)).actionPerformed(null); return null; });
    waitFor(() -> w.isShowing());
    assertNull(device.getFullScreenWindow());
    assertSame(parent, w.fittiPanel.getParent());
    assertFalse(w.fittiPanel.fullScreen);
    assertTrue("the window's menu bar is kept", w.getJMenuBar().isShowing());
  }

  // A changed window goes full screen with no save prompt and no close told to its
  // listeners; Full-Screen, while the window is down for full screen, brings it back.
  @Test
  public void changedWindowSwitchesScreenWithoutClosing() throws Exception
  {
    assumeTrue(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().isFullScreenSupported());
    DocWindow w = edt(() -> new DocWindow(300, 300));
    List<String> told = new ArrayList<>();
    w.addActionListener(e -> told.add(e.getActionCommand()));
    // setSettings counts as an unsaved change, so a close here would prompt.
    edt(() -> { w.setSettings(new DocSettings()); w.setVisible(true); return null; }); // a change
    waitFor(w::isShowing);
    ActionEvent toggle = new ActionEvent(w, ActionEvent.ACTION_PERFORMED, "Full-Screen");
    // Zero dialogs means no save prompt appeared on entering full screen.
    assertEquals(0, closingDialogs(() -> edt(() -> { w.actionPerformed(toggle); return null; })));
    assertEquals("[]", told.toString());
    assertTrue(w.fullscreen);
    edt(() -> { w.actionPerformed(toggle); return null; });
    waitFor(w::isShowing);
    assertFalse(w.fullscreen);
  }
}
