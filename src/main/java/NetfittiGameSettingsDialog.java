/*
 * Configures the session dialog for this drawing program on top of GameSettingsDialog. Before
 * connecting it shows Host and Join tabs; once this side is the server it switches to a
 * Participants and Settings pane with a name field, a player list, and Stop or Disconnect and Draw
 * buttons. The overridden setup hooks fill in names and flags before handing back to the inherited
 * setup. The Join tab's ConnectPanel also receives the server list from a background fetch.
 * Pressing Draw sends message 14: a server broadcasts it after reading its screen settings, and a
 * client sends it to its server.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.solrono.doc.panel.StandardPanel;
import org.solrono.net.game.GameSettings;
import org.solrono.net.game.GameSettingsDialog;
import org.solrono.net.game.GetServersInfoThread;

// A NetfittiGameSettingsDialog

// This class displays a dialog box that allow the user to select options and
// settings for a Netfitti session. It contains several configurations
// interfaces, depending on how the the user wants to play.

public class NetfittiGameSettingsDialog extends GameSettingsDialog {
  // Indicates whether a client connect panel should appear in the
  // configuration dialog box.
  protected boolean useClientPanel = true;

  protected ScreenSettingsPanel screenSettingsPanel;

  public NetfittiGameSettingsDialog(NetfittiSettings settings, NetfittiWindow wParent, String title, boolean modal) {
    super(315, 300, settings, wParent, title, modal);
  }

  /**
   * These three fields are assigned before super.setupInterface runs, so any use of them during
   * the inherited setup already sees the Draw label and the public and lecture-mode options.
   */
  protected void setupInterface(GameSettings settings) {
    playButnName = "Draw";
    publicOptions = true;
    autoServerOptions = true;
    super.setupInterface(settings);
  }

  /**
   * Finds the Join tab by its component rather than by a fixed index, so clientPanel must already
   * be a tab of tabbedPane; an index of -1 would make setEnabledAt throw.
   */
  protected void enableClientConnect(boolean enabled) {
    tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(clientPanel), enabled);
  }

  protected void setupTabbedPane() {
    autoServerString = "Lecture mode";
    // Tabs are built only on the first call; later calls keep the existing Host and Join panels
    // and only lay the pane out again.
    if (tabbedPane == null) {
      // We've just started configuring
      // Netfitti.

      tabbedPane = new JTabbedPane();

      tabbedPane.addTab("Host", new ConnectPanel(width, height - 25, false));
      // SERVER and CLIENT are used as tab indexes, so they must match the order in which Host and
      // then Join are added.
      tabbedPane.setMnemonicAt(SERVER, KeyEvent.VK_H);

      clientPanel = new ConnectPanel(width, height - 25, true);
      tabbedPane.addTab("Join", clientPanel);
      tabbedPane.setMnemonicAt(CLIENT, KeyEvent.VK_J);
    }
    
    tabbedPane.addChangeListener(this);

    this.c.fill = GridBagConstraints.BOTH;
    this.c.anchor = GridBagConstraints.NORTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    gridBag.setConstraints(tabbedPane, c);
    getContentPane().add(tabbedPane);
  }

  protected void setupConnectedServerTabbedPane(NetfittiSettings settings) {
    JTabbedPane tabPane = new JTabbedPane();
    StandardPanel panel = new StandardPanel();
    panel.defaultSetupInterface();

    panel.getConstraints().anchor = GridBagConstraints.WEST;
    panel.getConstraints().weighty = 0;
    panel.createLabel("Name:");
    // RELATIVE leaves the last cell of the row for the Enter button, which ends the row with
    // REMAINDER.
    panel.getConstraints().gridwidth = GridBagConstraints.RELATIVE;
    panel.getConstraints().weightx = 1;
    nameField = panel.createTextField(0);
    nameField.setText(settings.thisPlayerName);
    nameField.addActionListener(this);

    panel.getConstraints().weightx = 0;
    panel.getConstraints().fill = GridBagConstraints.NONE;
    panel.getConstraints().gridwidth = GridBagConstraints.REMAINDER;

    enterButn = panel.createButton("Enter");
    enterButn.addActionListener(this);
    // Making Enter the root pane's default button lets the Return key trigger it; both it and the
    // name field report to actionPerformed.
    getRootPane().setDefaultButton(enterButn);

    // The list shares settings.players.listModel, so players added to or removed from that model
    // appear here without further code.
    playersList = new JList<>(settings.players.listModel);
    panel.getConstraints().weightx = panel.getConstraints().weighty = 1;
    panel.getConstraints().fill = GridBagConstraints.BOTH;
    playersList.setSelectionModel(new ToggleSelectionModel());

    ((GridBagLayout) panel.getLayout()).setConstraints(playersList, panel.getConstraints());
    panel.add(playersList);

    tabPane.addTab("Participants", panel);
    // Mnemonic indexes 0 and 1 follow the order in which the two tabs are added.
    tabPane.setMnemonicAt(0, KeyEvent.VK_P);

    screenSettingsPanel = new ScreenSettingsPanel(settings, (NetfittiWindow) parent);
    tabPane.addTab("Settings", screenSettingsPanel);
    tabPane.setMnemonicAt(1, KeyEvent.VK_S);

    this.c.fill = GridBagConstraints.BOTH;
    this.c.anchor = GridBagConstraints.NORTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    gridBag.setConstraints(tabPane, c);
    getContentPane().add(tabPane);
  }

  protected void setupPlayersInterface(GameSettings settings) {
    // Only the hosting side gets the Participants and Settings layout; a client keeps the
    // inherited players interface.
    if (!this.settings.isServer)
      super.setupPlayersInterface(settings);
    else {
      if (this.settings != null && this.settings.serverStr != null)
        setTitle(title + " Connection (" + this.settings.serverStr + ")");
      getContentPane().setLayout(gridBag);

      setupConnectedServerTabbedPane((NetfittiSettings) settings);

      // Fill bottom label.
      this.c.weighty = 0;
      this.c.anchor = GridBagConstraints.CENTER;
      this.c.gridwidth = GridBagConstraints.REMAINDER;
      this.c.fill = GridBagConstraints.NONE;
      // On the first pass the label is made through createLabel; on later passes the existing
      // label is put back into the layout with the current constraints.
      if (messageLabel == null) {
        messageLabel = super.createLabel(" ");
      } else {
        gridBag.setConstraints(messageLabel, this.c);
        getContentPane().add(messageLabel);
      }

      this.c.anchor = GridBagConstraints.WEST;
      c.weighty = 0;
      c.weightx = 0;
      this.c.gridwidth = GridBagConstraints.RELATIVE;
      // The left button reads Stop when the Join tab is selected and Disconnect otherwise.
      if (tabbedPane.getSelectedIndex() == CLIENT) {
        disconnectButn = createButton("Stop");
      } else
        disconnectButn = createButton("Disconnect");

      this.c.anchor = GridBagConstraints.EAST;
      this.c.gridwidth = GridBagConstraints.REMAINDER;
      playButn = createButton(playButnName);
      // Draw can be pressed only in lecture mode (autoServer).
      playButn.setEnabled(this.settings.autoServer);
      enterButn.requestFocusInWindow();
    }
  }

  protected void setupGetServersInfoThread() {
    super.setupGetServersInfoThread();
    GetServersInfoThread getServersInfoThread = new GetServersInfoThread("http://servers.example/netfitti/servers.html");
    // The cast requires the Join tab's component to be a ConnectPanel, as built in
    // setupTabbedPane; that panel receives the fetched server list.
    getServersInfoThread.addActionListener((ConnectPanel) tabbedPane.getComponentAt(CLIENT));
    getServersInfoThread.start();
  }

  public void startPlay() {
    super.startPlay();
    ((NetfittiWindow) parent).start();
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == cancelButn) {
      dispose();
      // Cancel closes both this dialog and the window that owns it.
      parent.dispose();
    } else if (event.getSource() == playButn) {
      if (settings.isServer) {
        // Update current screen settings according to user interface.
        screenSettingsPanel.gatherSettingsInfo();
        // A server first copies the screen settings from the panel and then broadcasts message 14;
        // a client sends the same id, followed by a space, to its server.
        settings.server.broadcast(14, "14 ");
      } else
        settings.client.send("14 ");
    } else
      super.actionPerformed(event);
  }
}
