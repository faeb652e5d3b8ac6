/*
 * Builds a settings panel whose controls start from a shared NetfittiSettings object and are
 * written back to it only when gatherSettingsInfo runs, which then calls updateListeners. A
 * Display tab holds the background type, location and page controls and the screen width and
 * height controls; a Security tab with password and block-connections controls is added only when
 * settings.isServer is true. Item and action events keep the controls consistent while the user
 * edits: they enable or disable fields, guess the background type from a typed location, and fill
 * in preset sizes. The constructor must finish setupInterface before any event can arrive, because
 * the handlers use fields that are created there.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.text.NumberFormatter;

import org.solrono.doc.panel.StandardPanel;

public class ScreenSettingsPanel extends ImageSettingsPanel implements
		ItemListener, ActionListener {
	/**
	 * Shared with the caller and changed in place by gatherSettingsInfo, setPDFDocInfo and
	 * setQTMovieInfo.
	 */
	protected NetfittiSettings settings;
	protected JComboBox backgroundComboBox;
	protected JComboBox screenSizeComboBox;
	protected JTabbedPane tabbedPane;
	protected JCheckBox passwordBox;
	protected JCheckBox blockBox;
	protected JPasswordField passwordField;
	protected JLabel passwordLabel;
	/**
	 * Taken once from the default Toolkit when the screen panel is built, and used by the "full
	 * screen" preset.
	 */
	protected Dimension screenSize;

	public ScreenSettingsPanel(NetfittiSettings settings,
			NetfittiWindow myNetfittiWindow) {
		super(myNetfittiWindow);
		this.settings = settings;

		setupInterface(this.settings);
	}

	protected void setupInterface(NetfittiSettings settings) {
		// The inherited layout fields c and gridBag are used right after this call, so it has to
		// come first.
		defaultSetupInterface();

		c.anchor = GridBagConstraints.WEST;
		// With weighty 1.0 and fill BOTH, the tabbed pane takes the space the panel gains when it
		// grows.
		c.weighty = 1.0;
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Display", createDisplayPanel(settings));
		// The Security tab is skipped when this is not a server, so passwordBox and blockBox stay
		// null; gatherSettingsInfo checks for that.
		if (settings.isServer)
			tabbedPane.addTab("Security", createSecurityPanel(settings));

		c.fill = GridBagConstraints.BOTH;
		gridBag.setConstraints(tabbedPane, c);
		add(tabbedPane);
	}

	/**
	 * Does nothing if it is called before setupInterface has created the tabbed pane.
	 */
	public void addPanelToTabbedPane(String title, StandardPanel panel) {
		if (tabbedPane != null)
			tabbedPane.addTab(title, panel);
	}

	protected StandardPanel createSecurityPanel(NetfittiSettings settings) {
		StandardPanel securityPanel = new StandardPanel();
		securityPanel.defaultSetupInterface();

		securityPanel.getConstraints().anchor = GridBagConstraints.WEST;
		securityPanel.getConstraints().weightx = 0.0;
		securityPanel.getConstraints().gridwidth = 1;
		// password
		passwordBox = securityPanel.createCheckBox("", settings.hasPassword);
		// Listens for action events, so clicking the box runs the password branch of
		// actionPerformed.
		passwordBox.addActionListener(this);
		passwordLabel = securityPanel.createLabel("Password:");
		passwordLabel.setEnabled(settings.hasPassword);
		// Pre-filled with the stored password. The label and field start disabled unless
		// hasPassword is set.
		passwordField = new JPasswordField(settings.passwordString);
		// REMAINDER ends the row after the field. The row is checkbox, label, then a field that
		// fills the rest horizontally.
		securityPanel.getConstraints().gridwidth = GridBagConstraints.REMAINDER;
		securityPanel.getConstraints().fill = GridBagConstraints.HORIZONTAL;
		((GridBagLayout) securityPanel.getLayout()).setConstraints(passwordField,
				securityPanel.getConstraints());
		passwordField.setEnabled(settings.hasPassword);
		securityPanel.add(passwordField);

		// block connections
		securityPanel.getConstraints().gridwidth = 1;
		// The gridwidth of 1 set just above keeps the checkbox and its label on one row, and the
		// label's REMAINDER ends that row.
		blockBox = securityPanel.createCheckBox("", settings.blockConnections);
		securityPanel.getConstraints().gridwidth = GridBagConstraints.REMAINDER;
		securityPanel.createLabel("Block Connections");

		securityPanel.createSpacerPanel(200, 1);

		return securityPanel;
	}

	protected StandardPanel createDisplayPanel(NetfittiSettings settings) {
		StandardPanel displayPanel = new StandardPanel();

		// Both sub-panels are built before the display layout is set up. The screen panel's
		// setScreenPanelEnabled call needs the fields made in this step.
		StandardPanel backgroundPanel = createBackgroundPanel(settings);
		StandardPanel screenPanel = createScreenPanel(settings);

		displayPanel.defaultSetupInterface();

		// Both sub-panels get the same weights and BOTH fill, so they share the extra space.
		displayPanel.getConstraints().weightx = 1.0;
		displayPanel.getConstraints().weighty = 1.0;
		displayPanel.getConstraints().fill = GridBagConstraints.BOTH;
		((GridBagLayout) displayPanel.getLayout()).setConstraints(backgroundPanel,
				displayPanel.getConstraints());
		displayPanel.add(backgroundPanel);
		((GridBagLayout) displayPanel.getLayout()).setConstraints(screenPanel,
				displayPanel.getConstraints());
		displayPanel.add(screenPanel);

		displayPanel.createSpacerPanel(200, 1);

		return displayPanel;
	}

	protected StandardPanel createBackgroundPanel(NetfittiSettings settings) {
		StandardPanel backgroundPanel = new StandardPanel();
		backgroundPanel.defaultSetupInterface();

		backgroundPanel.getConstraints().anchor = GridBagConstraints.WEST;
		backgroundPanel.getConstraints().gridwidth = GridBagConstraints.REMAINDER;
		backgroundPanel.getConstraints().weightx = 1.0;

		////////////////////////////// First Line: Background ///////////////////////////////////
		backgroundPanel.getConstraints().gridwidth = GridBagConstraints.RELATIVE;
		backgroundPanel.createLabel("Background:");
		backgroundPanel.getConstraints().gridwidth = GridBagConstraints.REMAINDER;
		// The item order must match the NetfittiSettings type constants (NONE, IMAGE, PDF, QTMOVIE
		// and so on), because indexes are compared with them directly. With web pages enabled,
		// "web page" becomes a seventh item at index 6.
		if (Netfitti.WEBPAGEENABLED) {
			backgroundComboBox = backgroundPanel.createComboBox(new String[] {
					"none", "image", "tiled image", "pdf", "QuickTime image",
					"Quicktime Movie" });
			backgroundComboBox.addItem("web page");
		} else {
			backgroundComboBox = backgroundPanel.createComboBox(new String[] {
					"none", "image", "tiled image", "pdf", "QuickTime image",
					"Quicktime Movie" });
		}
		// showBackground has to be a valid index for the list built above. Swing rejects an
		// out-of-range index here.
		backgroundComboBox.setSelectedIndex(settings.showBackground);
		// The listener is added after the initial selection so no ItemEvent fires during setup.
		// Such an event would call setScreenPanelEnabled before widthField and the other screen
		// fields exist.
		backgroundComboBox.addItemListener(this);

		////////////////////////////// Second Line: Background Location (url) ///////////////////////////////////

		// Location:
		locationLabel = backgroundPanel.createLabel("Location:");
		// Disabled when the background type is NONE, because there is then no location to give.
		locationLabel.setEnabled(settings.showBackground != NetfittiSettings.NONE);

		StandardPanel backgroundLocationPanel = new StandardPanel();
		backgroundLocationPanel.defaultSetupInterface();
		backgroundLocationPanel.getConstraints().anchor = GridBagConstraints.WEST;
		backgroundLocationPanel.getConstraints().weightx = 1.0;
		// The text field gets weightx 1.0 and stretches; the button that follows gets weightx 0.0,
		// so it keeps its natural width.
		backgroundLocationPanel.getConstraints().fill = GridBagConstraints.HORIZONTAL;
		backgroundLocationPanel.getConstraints().gridwidth = GridBagConstraints.RELATIVE;
		backgroundLocationField = backgroundLocationPanel.createTextField(
				settings.backgroundLocation, 0, 10);
		backgroundLocationField
				.setFont(new Font("DialogInput", Font.PLAIN, 9));
		backgroundLocationField.setEnabled(settings.showBackground != NetfittiSettings.NONE);
		backgroundLocationField.addActionListener(this);
		backgroundLocationPanel.getConstraints().weightx = 0.0;
		backgroundLocationPanel.getConstraints().gridwidth = GridBagConstraints.REMAINDER;
		backgroundLocationPanel.getConstraints().gridwidth = GridBagConstraints.REMAINDER;
		changeLocationButn = backgroundLocationPanel.createButton("Choose...");
		changeLocationButn.addActionListener(this);
		changeLocationButn.setFont(new Font("Dialog", Font.PLAIN, 9));

		// The nested location panel fills a full row of the background panel.
		backgroundPanel.getConstraints().fill = GridBagConstraints.HORIZONTAL;
		backgroundPanel.getConstraints().gridwidth = GridBagConstraints.REMAINDER;
		((GridBagLayout) backgroundPanel.getLayout()).setConstraints(backgroundLocationPanel,
				backgroundPanel.getConstraints());
		backgroundPanel.add(backgroundLocationPanel);

		////////////////////////////// Third Line: Page (pdf) ///////////////////////////////////
		NumberFormat format = NumberFormat.getIntegerInstance();
		NumberFormatter formatter = new NumberFormatter(format);
		// Page numbers are shown starting at 1, and the upper bound is set only when a page count
		// is known (numPages > 0).
		formatter.setMinimum(new Integer(1));
		if (settings.numPages > 0)
			formatter.setMaximum(new Integer(settings.numPages));
		backgroundPanel.getConstraints().gridwidth = 1;
		pageNumLabel = backgroundPanel.createLabel("Page: ");
		pageNumField = new JFormattedTextField(formatter);
		// settings.pageNum counts from 0, so the stored 0 shows as 1. gatherSettingsInfo subtracts
		// the 1 again.
		pageNumField.setValue(new Integer((settings.pageNum + 1)));
		pageNumField.setColumns(3);
		backgroundPanel.getConstraints().gridwidth = 1;
		((GridBagLayout) backgroundPanel.getLayout()).setConstraints(pageNumField,
				backgroundPanel.getConstraints());
		backgroundPanel.add(pageNumField);
		backgroundPanel.getConstraints().gridwidth = GridBagConstraints.REMAINDER;
		// The empty label used when no count is known still takes the REMAINDER cell, so the row
		// ends in the same way.
		if (settings.numPages > 0)
			numPagesLabel = backgroundPanel.createLabel(" of "
					+ settings.numPages);
		else
			numPagesLabel = backgroundPanel.createLabel("");

		backgroundPanel.createSpacerPanel(200, 1);

		return backgroundPanel;
	}

	protected StandardPanel createScreenPanel(NetfittiSettings settings) {
		StandardPanel screenPanel = new StandardPanel();

		screenPanel.defaultSetupInterface();
		screenPanel.getConstraints().anchor = GridBagConstraints.WEST;
		screenPanel.getConstraints().gridwidth = 1;

		NumberFormat format = NumberFormat.getIntegerInstance();
		NumberFormatter formatter = new NumberFormatter(format);
		// Shared by widthField and heightField, so both reject values below 1.
		formatter.setMinimum(new Integer(1));

		// Width:
		widthLabel = screenPanel.createLabel("Width:");
		widthField = new JFormattedTextField(formatter);
		widthField.setValue(new Integer(settings.width));
		widthField.setColumns(3);
		((GridBagLayout) screenPanel.getLayout()).setConstraints(widthField,
				screenPanel.getConstraints());
		screenPanel.add(widthField);

		// Height:
		heightLabel = screenPanel.createLabel(" Height:");
		heightField = new JFormattedTextField(formatter);
		heightField.setValue(new Integer(settings.height));
		heightField.setColumns(3);
		((GridBagLayout) screenPanel.getLayout()).setConstraints(heightField,
				screenPanel.getConstraints());
		screenPanel.add(heightField);

		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		screenPanel.getConstraints().gridwidth = GridBagConstraints.REMAINDER;
		// Indexes 0, 1 and 2 here are the cases handled in itemStateChanged.
		screenSizeComboBox = screenPanel.createComboBox(new String[] {
				"default", "640x640", "full screen" });
		screenSizeComboBox.setFont(new Font("Dialog", Font.PLAIN, 9));
		screenSizeComboBox.addItemListener(this);

		// The size controls are turned off for PDF and QuickTime movie backgrounds and on for
		// every other type.
		setScreenPanelEnabled((settings.showBackground != NetfittiSettings.PDF && settings.showBackground != NetfittiSettings.QTMOVIE));

		screenPanel.createSpacerPanel(200, 1);

		return screenPanel;
	}

	public void itemStateChanged(ItemEvent e) {
		// A JComboBox fires one ItemEvent for the item that was deselected and one for the item
		// that was selected. Each step in this branch depends only on the current selection, so
		// running twice gives the same result.
		if (e.getSource() == backgroundComboBox) {
			boolean hasBackground = backgroundComboBox.getSelectedIndex() != NetfittiSettings.NONE;
			backgroundLocationField.setEnabled(hasBackground);
			locationLabel.setEnabled(hasBackground);
			changeLocationButn.setEnabled(hasBackground);
			if (backgroundComboBox.getSelectedIndex() == NetfittiSettings.IMAGE) {
				// Passing false skips guessing the type from the location text, so the selection
				// made in this combo box is not changed from within its own listener.
				updateScreenPanel(false);
			}
			setScreenPanelEnabled((backgroundComboBox.getSelectedIndex() != NetfittiSettings.PDF && backgroundComboBox.getSelectedIndex() != NetfittiSettings.QTMOVIE));
		} else if (e.getSource() == screenSizeComboBox) {
			// Every switch branch sets both values, so these initial values are always
			// overwritten.
			int width = 640, height = 640;
			switch (screenSizeComboBox.getSelectedIndex()) {
			case 1:
				width = 640;
				height = 640;
				break;
			case 2:
				width = screenSize.width;
				height = screenSize.height;
				break;
			// Index 0 ("default") restores the size saved in settings, not the last size typed
			// into the fields.
			default:
				width = settings.width;
				height = settings.height;
				break;
			}

			widthField.setValue(new Integer(width));
			heightField.setValue(new Integer(height));

		}
	}

	/**
	 * Turns the width and height fields, their labels and the preset box on or off together, then
	 * passes b to the superclass so its own controls follow.
	 */
	protected void setScreenPanelEnabled(boolean b) {
		widthField.setEnabled(b);
		heightField.setEnabled(b);
		widthLabel.setEnabled(b);
		heightLabel.setEnabled(b);
		screenSizeComboBox.setEnabled(b);
		super.setScreenPanelEnabled(b);
	}

	protected void updateScreenPanel(boolean changedBackground) {
		if (changedBackground)
			updateBackgroundComboBox(backgroundLocationField.getText());
		// When changedBackground is true, the selection may just have been changed by
		// updateBackgroundComboBox, so the overload gets the updated index.
		updateScreenPanel(backgroundComboBox.getSelectedIndex());
	}

	protected void updateBackgroundComboBox(String location) {
		// A result of -1 means the type could not be found from the location. The current
		// selection is then kept.
		int i = getFileType(location);
		if (i != -1)
			backgroundComboBox.setSelectedIndex(i);
	}

	public int setPDFDocInfo(String location) {
		// The page count is copied into the shared settings as well as returned.
		settings.numPages = super.setPDFDocInfo(location);
		return settings.numPages;
	}

	public int setQTMovieInfo(String location) {
		settings.numPages = super.setQTMovieInfo(location);
		return settings.numPages;
	}

	public void actionPerformed(ActionEvent e) {
		// Handles the password check box, the choose button
		// and the background location field
		if (e.getSource() == passwordBox) {
			passwordLabel.setEnabled(passwordBox.isSelected());
			passwordField.setEnabled(passwordBox.isSelected());
		} else if (e.getSource() == changeLocationButn) {
			String loc = chooseLocation();

			// A null or empty result leaves the location field and the background type unchanged.
			if (loc != null && !loc.equals("")) {
				backgroundLocationField.setText(loc);
				updateScreenPanel(true);
			}

		} else if (e.getSource() == backgroundLocationField) {
			// Pressing Enter in the location field updates the background type from the text just
			// as choosing a file does.
			updateScreenPanel(true);
		}
	}

	protected void gatherSettingsInfo() {
		settings.showBackground = backgroundComboBox.getSelectedIndex();
		String locationParam = backgroundLocationField.getText();
		// An empty location field keeps the previously stored location rather than clearing it.
		if (locationParam != null && locationParam.length() > 0)
			settings.backgroundLocation = locationParam;
		settings.width = ((Integer) widthField.getValue()).intValue();
		settings.height = ((Integer) heightField.getValue()).intValue();
		// The displayed page goes back to counting from 0; for example, a field showing 3 stores
		// pageNum 2.
		settings.pageNum = ((Integer) pageNumField.getValue()).intValue() - 1;

		if (passwordBox != null) {
			settings.hasPassword = passwordBox.isSelected();
			// The stored password is replaced only while the box is checked. Unchecking it keeps
			// the old string and only sets hasPassword to false.
			if (passwordBox.isSelected()) {
				settings.passwordString = new String(passwordField
						.getPassword());
			}
		}
		if (blockBox != null)
			settings.blockConnections = blockBox.isSelected();

		// Update Listeners of changes.
		settings.updateListeners();
	}

}
