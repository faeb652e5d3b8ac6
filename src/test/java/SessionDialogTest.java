/*
 * Drives the real session dialog through its buttons, running each Swing call on the event thread
 * via edt and polling results from the test thread. Each test builds its own settings and dialog
 * on a port from freePort. Win counts start() instead of opening a drawing, and Dlg opens up the
 * dialog's inner widgets. Every dialog opened is kept so tearDown can disconnect it and dispose it
 * and its window. The last two tests check the player list model and the toggle selection model
 * alone, with no dialog.
 */
import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.solrono.game.Sound;
import org.solrono.net.game.GameSettings;
import org.solrono.net.game.GameSettingsDialog;
import org.solrono.net.game.GetServersInfoThread;
import org.solrono.net.game.Player;
import org.solrono.net.game.PlayerVector;

/** The session dialog: host, join, names, Draw, Disconnect, Cancel and a failed connection. */
public class SessionDialogTest extends TestSupport
{
  /** The document window; counts start() instead of opening the drawing. */
  static class Win extends NetfittiWindow
  {
    /**
     * Volatile because start() runs on another thread while the test thread polls the count.
     */
    volatile int starts;
    Win() { super(300, 300, new Image[4], new Sound[0]); }
    public void start() { starts++; }
  }

  /** The real dialog, opened up so the test can press its buttons. */
  static class Dlg extends NetfittiGameSettingsDialog
  {
    final NetfittiSettings s;
    final Win win;
    Dlg(NetfittiSettings s, Win win) { super(s, win, "Netfitti", false); this.s = s; this.win = win; }
    ConnectPanel tab(int i) { return (ConnectPanel) tabbedPane.getComponentAt(i); }
    /**
     * The dialog counts as connected once its Disconnect button exists and sits in a container.
     */
    boolean connected() { return disconnectButn != null && disconnectButn.getParent() != null; }
    JTabbedPane tabs() { return tabbedPane; }
    JButton connectB() { return connectButn; }
    JButton disconnectB() { return disconnectButn; }
    JButton playB() { return playButn; }
    JButton cancelB() { return cancelButn; }
    int players() { return playersList.getModel().getSize(); }
    String message() { return messageLabel.getText(); }
    void enter(String name) { nameField.setText(name); enterButn.doClick(); }
  }

  /**
   * Every dialog opened is kept here so tearDown can close each one, even after a failed test.
   */
  List<Dlg> dialogs = new ArrayList<>();
  /**
   * host() picks the port and join() reuses it, so a join must follow a host in the same test.
   */
  int port;

  @BeforeClass
  public static void quiet() { NetfittiSettings.showMessageDialogs = false; }

  @After
  public void tearDown() throws Exception
  {
    for (Dlg d : dialogs)
      edt(() -> { d.s.disconnect(); d.dispose(); d.win.dispose(); return null; });
  }

  static void click(JButton b) throws Exception { edt(() -> { b.doClick(); return null; }); }

  Dlg open() throws Exception
  {
    NetfittiSettings s = new NetfittiSettings();
    // Checks the default port before the test's own port replaces it.
    assertEquals(3690, s.port);
    s.port = port;
    Dlg d = edt(() -> new Dlg(s, new Win()));
    dialogs.add(d);
    return d;
  }

  Dlg host() throws Exception
  {
    port = freePort();
    Dlg h = open();
    click(h.connectB());
    waitFor(() -> h.connected());
    return h;
  }

  Dlg join() throws Exception
  {
    Dlg j = open();
    // Selecting the client tab makes Connect join the host instead of starting a server.
    edt(() -> { j.tabs().setSelectedIndex(GameSettingsDialog.CLIENT); return null; });
    click(j.connectB());
    waitFor(() -> j.connected());
    return j;
  }

  void enter(Dlg d, String name) throws Exception
  {
    edt(() -> { d.enter(name); return null; });
  }

  @Test
  public void hostListensAndOwnClientJoinsInLectureMode() throws Exception
  {
    port = freePort();
    Dlg h = open();
    edt(() -> { assertEquals("" + port, h.tab(GameSettingsDialog.SERVER).portField.getText());
      h.tab(GameSettingsDialog.SERVER).serverNameField.setText("Studio");
      // The box clicked is the one labelled "Lecture mode", and the settings afterwards show
      // autoServer as true.
      h.tab(GameSettingsDialog.SERVER).autoServerBox.doClick(); return null; });
    assertEquals("Lecture mode", h.tab(GameSettingsDialog.SERVER).autoServerBox.getText());
    click(h.connectB());
    waitFor(() -> h.connected());
    assertTrue(h.s.isServer && h.s.autoServer);
    assertEquals("Studio", h.s.serverName);
    assertTrue(h.s.client.isConnected());
    assertTrue("Draw is enabled at once in lecture mode", edt(() -> h.playB().isEnabled()));
  }

  @Test
  public void joinPicksAListedServerAndConnects() throws Exception
  {
    host();
    Dlg j = open();
    // Waits for any server-listing threads to finish, so their answer is queued before the
    // injected list and cannot replace it.
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t instanceof GetServersInfoThread)
        t.join(5000);
    edt(() -> null); // the listing's own (empty) answer is shown first
    Vector v = new Vector();
    v.add(new GameSettings("127.0.0.1", port, "Studio"));
    GameSettingsDialog.ConnectPanel join = j.tab(GameSettingsDialog.CLIENT);
    // The listing arrives as ADDSERVERSINFO with a one-entry Vector as its source, sent from a
    // thread other than the event thread.
    new Thread(() -> join.actionPerformed(new ActionEvent(v, ActionEvent.ACTION_PERFORMED, "ADDSERVERSINFO"))).start();
    waitFor(() -> join.serversList.getModel().getSize() == 1);
    // The fields are cleared first, so the values checked next can only come from selecting the
    // listed server.
    edt(() -> { join.addressField.setText(""); join.portField.setText("");
      j.tabs().setSelectedIndex(GameSettingsDialog.CLIENT); join.serversList.setSelectedIndex(0); return null; });
    assertEquals("127.0.0.1", join.addressField.getText());
    assertEquals("" + port, join.portField.getText());
    click(j.connectB());
    waitFor(() -> j.connected());
    assertFalse(j.s.isServer);
    assertTrue(j.s.client.isConnected());
    assertEquals("Draw", j.playB().getText());
  }

  @Test
  public void namesAppearEverywhereAndDuplicatesOrEmptyNamesAreNotSent() throws Exception
  {
    Dlg h = host(), j = join();
    enter(h, "Ann");
    waitFor(() -> h.playB().isEnabled());
    enter(j, "Bob");
    waitFor(() -> h.players() == 2 && j.players() == 2);
    assertTrue(edt(() -> j.playB().isEnabled()));
    // A name already taken and a blank name: neither should reach the host.
    enter(j, "Ann");
    enter(j, "  ");
    // Gives any name that was wrongly sent time to arrive before the count is checked.
    Thread.sleep(300);
    assertEquals(2, (int) edt(() -> h.players()));
    assertEquals("Bob", j.s.thisPlayerName);
    assertTrue(edt(() -> j.message()).contains("taken"));
  }

  @Test
  public void drawStartsPlayForEveryoneOnce() throws Exception
  {
    Dlg h = host(), j = join();
    enter(h, "Ann");
    waitFor(() -> h.playB().isEnabled());
    click(h.playB());
    // Draw must start both windows once and close both dialogs.
    waitFor(() -> h.win.starts == 1 && j.win.starts == 1);
    assertFalse(h.isDisplayable() || j.isDisplayable());
    // A second STARTPLAY to the host's dialog must not start its window again; the empty edt call
    // after it lets any queued follow-up run before the count is read.
    edt(() -> { h.actionPerformed(new ActionEvent(h.s, ActionEvent.ACTION_PERFORMED, "STARTPLAY")); return null; });
    edt(() -> null);
    assertEquals(1, h.win.starts);
  }

  @Test
  public void disconnectReturnsToConnectViewAndCanReconnect() throws Exception
  {
    Dlg h = host(), j = join();
    click(j.disconnectB());
    waitFor(() -> j.tabs().getParent() != null);
    assertTrue(edt(() -> j.connectB().isEnabled() && j.tabs().isEnabledAt(GameSettingsDialog.CLIENT)));
    assertEquals(GameSettingsDialog.CLIENT, j.tabs().getSelectedIndex());
    click(h.disconnectB());
    waitFor(() -> h.tabs().getParent() != null);
    assertNull(h.s.server);
    // The dialog must be registered once as a change listener on its tabs, so reconnecting adds no
    // second one.
    long listeners = java.util.Arrays.stream(h.tabs().getChangeListeners()).filter(l -> l == h).count();
    assertEquals(1, listeners);
    click(h.connectB());
    waitFor(() -> h.connected());
  }

  @Test
  public void cancelClosesDialogAndWindow() throws Exception
  {
    port = freePort();
    Dlg d = open();
    edt(() -> { d.win.setVisible(true); d.setVisible(true); return null; });
    click(d.cancelB());
    assertFalse(d.isDisplayable() || d.win.isDisplayable());
  }

  @Test
  public void connectingWhereNoServerListensShowsErrorAndStaysUsable() throws Exception
  {
    port = freePort();
    Dlg j = open();
    edt(() -> { j.tabs().setSelectedIndex(GameSettingsDialog.CLIENT); return null; });
    click(j.connectB());
    // The library's own error dialog; press its OK as the user would, once it is up
    // (hiding it while it is still being shown leaves the showing thread blocked).
    waitFor(() -> optionPane() != null);
    Thread.sleep(500);
    // Setting the value closes the pane, as its OK button would.
    edt(() -> { optionPane().setValue("OK"); return null; });
    waitFor(() -> j.connectB().isEnabled());
    assertEquals("Unable to connect.", edt(() -> j.message()));
    assertTrue(j.tabs().isEnabledAt(GameSettingsDialog.CLIENT));
    // A host on a new free port; the join's client tab is pointed at it, and the same dialog then
    // connects.
    Dlg h = host();
    edt(() -> { j.tab(GameSettingsDialog.CLIENT).portField.setText("" + port); return null; });
    click(j.connectB());
    waitFor(() -> j.connected());
  }

  static JOptionPane optionPane()
  {
    // Finds a showing dialog whose content pane begins with a JOptionPane; null when there is
    // none.
    for (Window w : Window.getWindows())
      if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
          && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
        return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
    return null;
  }

  /** The player lists get one event for each change to the players, whichever method makes it. */
  @Test
  public void eachPlayerChangeIsOneListEvent()
  {
    PlayerVector v = new PlayerVector();
    List<String> events = new ArrayList<>();
    v.listModel.addListDataListener(new ListDataListener() {
      public void intervalAdded(ListDataEvent e) { events.add("+" + e.getIndex0()); }
      public void intervalRemoved(ListDataEvent e) { events.add("-" + e.getIndex0()); }
      public void contentsChanged(ListDataEvent e) { }
    });
    Player ann = new Player("Ann", "1"), bob = new Player("Bob", "2");
    v.add(0, ann);
    v.add(0, bob);
    v.remove(ann);
    v.removeElement(bob);
    // Bob is added at 0 ahead of Ann, so removing Ann fires index 1 and removing Bob then fires
    // index 0.
    assertEquals(Arrays.asList("+0", "+0", "-1", "-0"), events);
  }

  @Test
  public void aClickTogglesAPlayerRow()
  {
    GameSettingsDialog.ToggleSelectionModel m = new GameSettingsDialog.ToggleSelectionModel();
    for (int row : new int[] {1, 2, 1})
    {
      m.setValueIsAdjusting(true);
      m.setSelectionInterval(row, row);
      // The repeat within one gesture must not toggle the row back.
      m.setSelectionInterval(row, row); // a drag over the same row
      m.setValueIsAdjusting(false);
    }
    // Row 1 was clicked twice and ends unselected; row 2, clicked once, stays selected.
    assertFalse(m.isSelectedIndex(1));
    assertTrue(m.isSelectedIndex(2));
  }
}
