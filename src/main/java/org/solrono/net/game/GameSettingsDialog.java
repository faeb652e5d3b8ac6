/*
 * Shows Host and Join tabs whose choices are copied into the shared GameSettings before it
 * connects, then swaps its contents to a players view when CONNECTED arrives and back to the tabs
 * on Disconnect or DISCONNECTED. The dialog listens to settings events, and any that arrive off
 * the event thread are re-posted onto it before they touch the Swing components. STARTPLAY closes
 * it once. ConnectPanel builds each tab and lists servers, and ToggleSelectionModel makes clicks
 * in the players list toggle rows.
 */
package org.solrono.net.game;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.solrono.doc.StandardDialog;
import org.solrono.doc.panel.StandardPanel;

/**
 * The dialog that sets up a game session: host or join a server, enter a
 * name, see the players and start play.
 */
public class GameSettingsDialog extends StandardDialog implements ChangeListener
{
  /**
   * These are tab indices: Host is added first (0) and Join second (1), and stateChanged and
   * setupConnectInterface depend on that order.
   */
  public static final int SERVER = 0, CLIENT = 1;

  protected GameSettings settings;
  protected String title;

  protected String playButnName = "Play";
  /**
   * These are read while the tabs are built, which happens inside this class's constructor, so a
   * subclass that assigns them in its own constructor body does so too late.
   */
  protected boolean publicOptions = false, autoServerOptions = false;
  protected String autoServerString = "Automatic server";

  protected JTabbedPane tabbedPane;
  protected ConnectPanel clientPanel;
  protected JTextField nameField;
  protected JButton enterButn, disconnectButn, playButn, cancelButn, connectButn;
  protected JList playersList;
  protected JLabel messageLabel;

  // Set once startPlay() has run, so a repeated STARTPLAY is ignored.
  protected boolean playStarted = false;

  public GameSettingsDialog(int width, int height, GameSettings settings, JFrame parent, String title, boolean modal)
  {
    super(width, height, parent, title, modal);
    this.settings = settings;
    this.title = title;
    // Both settings and title must be set before this, because the connect view reads them.
    setupInterface(settings);
    center();
  }

  protected void setupInterface(GameSettings settings)
  {
    setupConnectInterface();
    setupGetServersInfoThread();
  }

  /** The Host and Join tabs, the message label, Cancel and Connect. */
  protected void setupConnectInterface()
  {
    setTitle(title);
    // setupTabbedPane() adds this as change listener each time it runs.
    if (tabbedPane != null)
      tabbedPane.removeChangeListener(this);
    setupTabbedPane();
    tabbedPane.setSelectedIndex(settings.isServer ? SERVER : CLIENT);
    enableClientConnect(true);

    c.weightx = c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // On the first build, createLabel makes the label. On a rebuild, removeAll has detached it, so
    // the same label is re-added and keeps its last text.
    if (messageLabel == null)
      messageLabel = createLabel(" ");
    else
    {
      gridBag.setConstraints(messageLabel, c);
      getContentPane().add(messageLabel);
    }

    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.RELATIVE;
    cancelButn = createButton("Cancel");
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    connectButn = createButton("Connect");
    getRootPane().setDefaultButton(connectButn);
  }

  protected void setupTabbedPane()
  {
    if (tabbedPane == null)
    {
      tabbedPane = new JTabbedPane();
      tabbedPane.addTab("Host", new ConnectPanel(width, height - 25, false));
      clientPanel = new ConnectPanel(width, height - 25, true);
      tabbedPane.addTab("Join", clientPanel);
    }
    tabbedPane.addChangeListener(this);

    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTH;
    c.weightx = c.weighty = 1.0;
    gridBag.setConstraints(tabbedPane, c);
    getContentPane().add(tabbedPane);
  }

  protected void enableClientConnect(boolean enabled)
  {
    // Disabling the Join tab while a connection is pending stops the user from switching tabs and
    // changing isServer in the middle of connecting.
    tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(clientPanel), enabled);
  }

  /** The players view of a client: name, Enter, the players, Disconnect and play. */
  protected void setupPlayersInterface(GameSettings settings)
  {
    setTitle(title + " Connection (" + settings.serverStr + ")");

    c.weightx = c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    createLabel("Name:");
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.RELATIVE;
    nameField = createTextField(0);
    nameField.setText(settings.thisPlayerName);
    nameField.addActionListener(this);
    c.weightx = 0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    enterButn = createButton("Enter");
    getRootPane().setDefaultButton(enterButn);

    // The list shows settings.players.listModel itself, so players added or removed by the
    // settings appear without copying.
    playersList = new JList(settings.players.listModel);
    playersList.setSelectionModel(new ToggleSelectionModel());
    c.fill = GridBagConstraints.BOTH;
    c.weightx = c.weighty = 1;
    gridBag.setConstraints(playersList, c);
    getContentPane().add(playersList);

    c.weightx = c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    gridBag.setConstraints(messageLabel, c);
    getContentPane().add(messageLabel);

    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.RELATIVE;
    disconnectButn = createButton("Disconnect");
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    playButn = createButton(playButnName);
    playButn.setEnabled(false);
    enterButn.requestFocusInWindow();
  }

  /** Hook for a subclass that lists the servers of a web page in the Join tab. */
  protected void setupGetServersInfoThread()
  {
  }

  /** Closes this dialog once play starts; the settings no longer report to it. */
  public void startPlay()
  {
    // The listener is removed before dispose so later settings events no longer reach the closed
    // dialog.
    settings.removeActionListener(this);
    dispose();
  }

  public void stateChanged(ChangeEvent e)
  {
    // setSelectedIndex in setupConnectInterface also triggers this when the selection changes.
    settings.isServer = tabbedPane.getSelectedIndex() == SERVER;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Settings events come from network threads.
    if (!SwingUtilities.isEventDispatchThread())
    {
      // The same event is queued onto the event thread, and invokeLater keeps events in the order
      // they arrived.
      SwingUtilities.invokeLater(() -> actionPerformed(e));
      return;
    }
    Object source = e.getSource();
    String command = e.getActionCommand();

    if (source == connectButn)
    {
      ((ConnectPanel) tabbedPane.getSelectedComponent()).gatherSettingsInfo();
      connectButn.setEnabled(false);
      enableClientConnect(false);
      messageLabel.setText("Connecting...");
      // Removing the listener before adding it keeps this dialog registered only once, however
      // often Connect is pressed.
      settings.removeActionListener(this);
      settings.addActionListener(this);
      settings.connect();
    }
    else if (source == cancelButn)
      dispose();
    else if (source == nameField || source == enterButn)
    {
      String name = nameField.getText().trim();
      // An empty or blank name is ignored; false from setPlayer means another player already has
      // the name.
      if (!name.equals("") && !settings.setPlayer(name))
        messageLabel.setText("The name " + name + " is already taken.");
    }
    // DISCONNECTED counts only while the players view is up.
    else if (source == disconnectButn || (command.equals("DISCONNECTED") && disconnectButn != null && disconnectButn.getParent() != null))
    {
      // The rebuild reuses tabbedPane, its panels and messageLabel, so the typed address, port and
      // server name survive.
      settings.disconnect();
      getContentPane().removeAll();
      setupConnectInterface();
      validate();
      pack();
      repaint();
    }
    else if (command.equals("CONNECTED"))
    {
      // The connect view is replaced entirely, and pack resizes the dialog to fit the players
      // view.
      getContentPane().removeAll();
      setupPlayersInterface(settings);
      validate();
      pack();
      repaint();
    }
    else if (command.equals("CONNECTFAILED"))
    {
      // Connect and the Join tab are enabled again so the user can retry.
      messageLabel.setText("Unable to connect.");
      connectButn.setEnabled(true);
      enableClientConnect(true);
    }
    else if (command.equals("UPDATEMESSAGE"))
      messageLabel.setText((String) source);
    else if (command.equals("ADDPLAYER"))
    {
      // Play is enabled only when this client's own name and location show up in the players list;
      // ADDPLAYER events for other players leave it disabled.
      if (playButn != null && settings.players.indexOf(settings.thisPlayerName, settings.thisPlayerLocation) != -1)
        playButn.setEnabled(true);
    }
    else if (command.equals("STARTPLAY"))
    {
      // The flag guards against a repeated STARTPLAY calling startPlay a second time.
      if (!playStarted)
      {
        playStarted = true;
        startPlay();
      }
    }
    else
      super.actionPerformed(e);
  }

  /** The Host and Join tabs. */
  public class ConnectPanel extends StandardPanel implements ActionListener
  {
    public boolean join;
    public JTextField addressField, portField, serverNameField;
    public JCheckBox publicBox, autoServerBox;
    public JList serversList;
    public Vector servers;

    public ConnectPanel(int width, int height, boolean join)
    {
      super(width, height);
      this.join = join;
      defaultSetupInterface();

      // Only the Join tab has an address field; both tabs have a port field.
      if (join)
        addressField = createField("Address:", settings.serverStr);
      portField = createField("Port:", "" + settings.port);
      if (join)
      {
        serversList = new JList();
        // Choosing a listed server only fills the address and port fields and copies its isLocal
        // flag; connecting still needs Connect.
        serversList.addListSelectionListener(e -> {
          int i = serversList.getSelectedIndex();
          if (i != -1)
          {
            // The row index matches servers because the vector and the row names are stored
            // together in one invokeLater.
            GameSettings server = (GameSettings) servers.get(i);
            addressField.setText(server.serverStr);
            portField.setText("" + server.port);
            settings.isLocal = server.isLocal;
          }
        });
        c.gridwidth = GridBagConstraints.REMAINDER;
        createLabel("Servers:");
        addToCenter(new JScrollPane(serversList));
      }
      else
      {
        serverNameField = createField("Server name:", settings.serverName);
        c.gridwidth = GridBagConstraints.REMAINDER;
        if (publicOptions)
          publicBox = createCheckBox("Publicly accessible", settings.publiclyAccessible);
        if (autoServerOptions)
          autoServerBox = createCheckBox(autoServerString, settings.autoServer);
      }
    }

    protected JTextField createField(String label, String text)
    {
      c.gridwidth = GridBagConstraints.RELATIVE;
      createLabel(label);
      c.gridwidth = GridBagConstraints.REMAINDER;
      return createTextField(text, 0);
    }

    /** Puts this tab's choices into the settings. */
    public void gatherSettingsInfo()
    {
      settings.isServer = !join;
      settings.port = intFromField(portField);
      if (join)
        settings.serverStr = addressField.getText();
      else
      {
        settings.serverName = serverNameField.getText();
        if (publicBox != null)
          settings.publiclyAccessible = publicBox.isSelected();
        if (autoServerBox != null)
          settings.autoServer = autoServerBox.isSelected();
      }
    }

    /** Lists the servers of an ADDSERVERSINFO event, which comes from a background thread. */
    public void actionPerformed(ActionEvent e)
    {
      if (serversList == null || !e.getActionCommand().equals("ADDSERVERSINFO"))
        return;
      // The row names are built on the calling thread, and the vector and rows are swapped in
      // together on the event thread.
      Vector v = (Vector) e.getSource(), names = new Vector();
      for (int i = 0; i < v.size(); i++)
      {
        GameSettings server = (GameSettings) v.get(i);
        // For example, serverStr s, port 4000 and serverName "Room" give "s:4000 Room"; a null
        // serverName gives just "s:4000".
        names.add(server.serverStr + ":" + server.port + (server.serverName != null ? " " + server.serverName : ""));
      }
      SwingUtilities.invokeLater(() -> {
        servers = v;
        serversList.setListData(names);
      });
    }
  }

  /** A list selection model where a click toggles a row. */
  public static class ToggleSelectionModel extends DefaultListSelectionModel
  {
    // True while a mouse gesture that already toggled a row goes on.
    protected boolean gestureStarted = false;

    /**
     * JList calls this on a press and again while the mouse drags. Only the first call of a
     * gesture toggles the row at index0, so clicking selected row 2 deselects it, and a second
     * click selects it again.
     */
    public void setSelectionInterval(int index0, int index1)
    {
      if (!gestureStarted)
      {
        if (isSelectedIndex(index0))
          removeSelectionInterval(index0, index1);
        else
          addSelectionInterval(index0, index1);
      }
      // The flag stays true only while the value is adjusting, as during a mouse gesture, so a
      // selection change that is not adjusting toggles on every call.
      gestureStarted = getValueIsAdjusting();
    }

    public void setValueIsAdjusting(boolean isAdjusting)
    {
      // Releasing the mouse ends adjusting, and clearing the flag here lets the next click toggle
      // again.
      if (!isAdjusting)
        gestureStarted = false;
      super.setValueIsAdjusting(isAdjusting);
    }
  }
}
