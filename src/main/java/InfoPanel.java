/*
 * Builds the side panel of a drawing window and keeps it in step with the shared settings. It lays
 * out a toolbar, an attributes panel, an info label and a split pane with the players list above
 * the chat panel, then listens to the settings to refresh the label or repaint the list. Key
 * presses and clicks in the list go to the game, which stays null until setGame, so both list
 * listeners check it first.
 */
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import org.solrono.doc.panel.StandardPanel;
import org.solrono.net.game.ChatPanel;
import org.solrono.net.game.Player;

public class InfoPanel extends StandardPanel
implements ActionListener {
	// refs
	protected NetfittiSettings settings;
	protected NetfittiGame game;

	// comps	
	protected NetfittiToolBar theToolBar;
	protected AttributesPanel theAttributesPanel;
	protected JList playersList;
	protected JLabel infoLabel;
	protected ChatPanel theChatPanel;
	
	public InfoPanel(NetfittiSettings settings, ChatPanel theChatPanel) {

		super(216,0);

		this.settings = settings;
		
		this.theChatPanel = theChatPanel;

		setupInterface(settings);
		
		
	}

	protected void setupInterface(NetfittiSettings settings) {
		setupConstraints();

		// toolbar
		c.anchor = GridBagConstraints.CENTER;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		theToolBar = new NetfittiToolBar(this.settings, "Toolbar");
		gridBag.setConstraints(theToolBar,c);
		add(theToolBar);

		// attributes panel
		theAttributesPanel = new AttributesPanel(this.settings);
		c.fill = GridBagConstraints.BOTH;
		gridBag.setConstraints(theAttributesPanel,c);
		add(theAttributesPanel);

		// players list
		playersList = new JList(this.settings.players.listModel);
		playersList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		playersList.setLayoutOrientation(JList.VERTICAL);
		playersList.setVisibleRowCount(-1);
		
		playersList.addKeyListener(new ListKeyAdapter());
		playersList.addMouseListener(new ListMouseAdapter());
		
		
		JScrollPane listScroller = new JScrollPane(playersList);
		listScroller.setPreferredSize(new Dimension(216, 40));

		// info label
		infoLabel = new JLabel(createInfoString());
		infoLabel.setHorizontalAlignment(JLabel.CENTER);
		infoLabel.setVerticalAlignment(JLabel.CENTER);
		c.weighty = 0;
		gridBag.setConstraints(infoLabel, c);
		add(infoLabel);
		
		c.fill = GridBagConstraints.BOTH;
		JSplitPane theSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, listScroller, theChatPanel);
		theSplitPane.setOneTouchExpandable(true);
		// The list gets the top 150 pixels of the split and the chat panel gets the rest.
		theSplitPane.setDividerLocation(150);

		// Only the split pane has weighty 1, so it takes all the vertical space the other rows
		// leave.
		c.weighty = 1;
		gridBag.setConstraints(theSplitPane, c);
		add(theSplitPane);

		// Registered last because actionPerformed uses infoLabel and playersList, which must exist
		// by then.
		this.settings.addActionListener(this);
		

	}

	/**
	 * A non-empty status string wins. Otherwise PDF and movie backgrounds show a one-based page
	 * number, adding the total only above one page, and other backgrounds show the canvas size.
	 * For example pageNum 0 with numPages 3 gives Page: 1 of 3, and numPages 1 gives Page: 1.
	 */
	public String createInfoString() {
		String infoString = "";
		if (settings.getStatusStr() == null || settings.getStatusStr().equals("")) {
			switch (settings.showBackground) {
				case NetfittiSettings.PDF:
				case NetfittiSettings.QTMOVIE:
					infoString = "<html><small>Page: <b>" + (settings.pageNum + 1);
					if (settings.numPages > 1)
						infoString += "</b> of <b>" + settings.numPages;
					infoString += "</b></small></html>";
					break;
				default:
					infoString = "<html><small><b>" + settings.width + "</b> x <b>" + settings.height + "</b></small></html>";
					break;
			}
		} else {
			infoString = settings.getStatusStr();
		}
		return infoString;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("SETSCREENSETTINGS") || e.getActionCommand().equals("CHECKSCREENSETTINGS")) {
			infoLabel.setText(createInfoString());
		}
		else if (e.getActionCommand().equals("SETPLAYERSCORE")) {
			playersList.repaint(); 
		}
	}	
	
	/**
	 * Key presses in the player list go to the game, once setGame has supplied one.
	 */
	class ListKeyAdapter extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			if (game != null)
				game.keyPressed(e.getKeyCode());
		}
		public void keyReleased(KeyEvent e) {
			if (game != null)
				game.keyReleased(e.getKeyCode());
		}		
	}
	
	class ListMouseAdapter extends MouseAdapter {
		public synchronized void mouseClicked(java.awt.event.MouseEvent e) {
			// clicking a player removes it, if the game allows disconnecting players
			if (e.getSource() == playersList) {
				int index = playersList.getSelectedIndex();
				// The selected index may be -1 or beyond the players collection, so it is checked
				// before use.
				if (index >= 0 && index < settings.players.size()) {
					Player p = (Player)settings.players.get(index);
					
					if (game != null && game.getCanDisconnectPlayer()) {
						game.removePlayer(p.getName(), p.getLocation());
						
						playersList.validate();
					}
				}
			}
		}
	}
	
	
	public synchronized void setGame(NetfittiGame game) {
		this.game = game;
	}
	
}
