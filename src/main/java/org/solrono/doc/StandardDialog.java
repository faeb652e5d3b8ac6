package org.solrono.doc;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The Eliu class StandardDialog.
 **/

public class StandardDialog extends JDialog implements ActionListener
{
  // VARIABLES.............................................................................
  protected JFrame parent;
  protected int width     = 200,
  height    = 200;
  protected Dimension minSize;             // For determining size of window.

  // Layout support stuff.
  protected GridBagLayout gridBag;         // Reference used for adding items.
  /**
   * All create methods share these constraints. Each method sets fill, but anchor, insets and
   * gridwidth persist until changed.
   */
  protected GridBagConstraints c;          // Flags used in all layout interactions. Can be saved to define specific effects.

  // Font stuff.
  protected Font defaultFont = getDefaultFont();   // Stores the OS default font.

  /**
   * When true, a DocWindow parent can close the dialog with a DISPOSE action. The registration is
   * undone in dispose().
   */
  protected boolean listenToParent = true; // For certain dialogs, it is convenient for them to receive action event
  // information from the parent.  For others it is less convenient and may cause problems.

  // When setVisible( true ) is called, StandardDialog takes the parent (or else the current
  // fullscreen window) and, if it is fullscreen, forces it to return to the windowed mode.  It then
  // sets 'restoredScreen' to true so that it can put the fullscreen mode back into effect after
  // the dialog has been made invisible.
  protected boolean restoredScreen = false;
  protected Window restoredWin = null;

  // METHODS...............................................................................
  public StandardDialog(int width, int height, JFrame parent, boolean modal)
  {
    this(width, height, parent, "", modal);
  }

  public StandardDialog(int width, int height, JFrame parent, String title, boolean modal)
  {
    this(width, height, parent, true, title, modal);  // true to listen to parent.
  }

  public StandardDialog(int width, int height, JFrame parent, boolean listenToParent, String title, boolean modal)
  {
    super( parent, title, modal );
    this.listenToParent = listenToParent;

    this.parent = parent;
    // Add a listener to get action events sent to the parent.
    if( this.parent instanceof DocWindow && this.listenToParent )
      ((DocWindow)this.parent).addActionListener(this);

    this.width = width;
    this.height = height;
    setupInterface();
  }

  public StandardDialog(JFrame parent, boolean modal)
  {
    this(parent, "", modal);
  }

  public StandardDialog(JFrame parent, String title, boolean modal)
  {
    this(parent, true, title, modal);
  }

  public StandardDialog(JFrame parent, boolean listenToParent, String title, boolean modal)
  {
    // This form keeps the default 200 x 200 size.
    super( parent, title, modal );
    this.listenToParent = listenToParent;

    this.parent = parent;
    if( this.parent instanceof DocWindow )
    {
      if(this.listenToParent)
        ((DocWindow)this.parent).addActionListener(this);
    }

    setupInterface();
  }

  protected void setupInterface()
  {
    // Closing the window first hides it, which gives a parent it took out of fullscreen its
    // fullscreen back, then calls dispose(), which also unregisters from the parent.
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        setVisible( false );
      }
    });
    this.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
    minSize = new Dimension( width, height );

    gridBag = new GridBagLayout();
    c = new GridBagConstraints();
    getContentPane().setLayout(gridBag);

    c.anchor = GridBagConstraints.NORTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    setSize( minSize );
  }

  public void setVisible(boolean b)
  {
    // Leave fullscreen while this dialog is shown, and turn it back on when it is hidden.
    Window tmpWin;
    if( b )
    {
      if( parent != null && parent instanceof DocWindow )
        tmpWin = parent;
      else
        tmpWin = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getFullScreenWindow();

      // Fullscreen is turned off only for a DocWindow. The window is remembered so that hiding the
      // dialog can restore fullscreen.
      if( tmpWin != null && tmpWin instanceof DocWindow && ((DocWindow)tmpWin).fullscreen )
      {
        ((DocWindow)tmpWin).restoreScreen();
        restoredScreen = true;
        restoredWin = tmpWin;
      }
    }
    else  // We are being made invisible and coincidentally there is a window that was
    // de-fullscreened, we need to turn the fullscreen back on.
      if( restoredScreen )
        if( restoredWin != null && restoredWin instanceof DocWindow )
        {
          restoredScreen = false;
          ((DocWindow)restoredWin).setupFullScreen();
          restoredWin = null;
        }

    // The fullscreen switch happens before the dialog is actually shown or hidden.
    super.setVisible( b );
  }

  public void dispose()
  {
    // This must match the registration condition in the constructor.
    if( parent instanceof DocWindow && listenToParent )
    {
      ((DocWindow)parent).removeActionListener(this);
    }
    super.dispose();
  }

  /**
   * Create Label in the backdoor.  Plop it in the middle of our little world.
   * @param text - The label text
   */
  protected JLabel createLabel(String text)
  {
    JLabel tmpLabel = new JLabel(text);
    c.fill = GridBagConstraints.NONE;
    gridBag.setConstraints(tmpLabel, c);
    getContentPane().add(tmpLabel);
    return tmpLabel;
  }

  /**
   * Create Label in the backdoor.  Plop it in the middle of our little world.
   * @param text - The label text.
   * @param font - The font to use for the label.
   */
  protected JLabel createLabel(String text, Font font)
  {
    JLabel tmpLabel = new JLabel(text);
    tmpLabel.setFont(font);
    c.fill = GridBagConstraints.NONE;
    gridBag.setConstraints(tmpLabel, c);
    getContentPane().add(tmpLabel);
    return tmpLabel;
  }

  /**
   * Create CheckBox in the backdoor.  Plop it in the middle of our little world.
   * @param text - The check box text.
   * @param selected - Whether the box should be selected.
   */
  protected JCheckBox createCheckBox(String text, boolean selected)
  {
    JCheckBox tmpCB = new JCheckBox(text, selected);
    c.fill = GridBagConstraints.NONE;
    gridBag.setConstraints(tmpCB, c);
    getContentPane().add(tmpCB);
    return tmpCB;
  }

  /**
   * Create TextField in the backdoor with a horizontal fill, otherwise known as horizontal stretching.
   */
  protected JTextField createTextField()
  {
    JTextField tmpTextField = new JTextField();
    c.fill = GridBagConstraints.HORIZONTAL;
    gridBag.setConstraints(tmpTextField, c);
    getContentPane().add(tmpTextField);
    return tmpTextField;
  }

  /**
   * Create TextField in the backdoor.  Plop it in the middle of our little world.
   * @param columns - The number of columns to make.  If zero then fill will be used to make the field stretch to fit.  Otherwise will not stretch.
   */
  protected JTextField createTextField(int columns)
  {
    JTextField tmpTextField = new JTextField(columns);
    if (columns == 0)
      c.fill = GridBagConstraints.HORIZONTAL;
    else
      c.fill = GridBagConstraints.NONE;
    gridBag.setConstraints(tmpTextField, c);
    getContentPane().add(tmpTextField);
    return tmpTextField;
  }

  /**
   * Create Button in the backdoor and listen to it.  Plop it in the middle of our little world.
   * @param text - The button text.
   */
  public JButton createButton(String text)
  {
    JButton tmpButton = new JButton( text );
    c.fill = GridBagConstraints.NONE;
    gridBag.setConstraints(tmpButton, c);
    getContentPane().add(tmpButton);              // Add it to the display area.
    tmpButton.addActionListener( this );          // Listen to this guy.
    return tmpButton;
  }

  /**
   * Create ComboBox in the backdoor.  Plop it in the middle of our little world.
   * NOTE: ComboBox never works like you expect!  If you figure out how it works,
   * then change this documentation to let us know how.
   */
  public JComboBox createComboBox()
  {
    JComboBox tmpComboBox = new JComboBox();
    gridBag.setConstraints(tmpComboBox, c);
    getContentPane().add(tmpComboBox);
    return tmpComboBox;
  }

  /**
   * Create ComboBox in the backdoor.  Plop it in the middle of our little world.
   * NOTE: ComboBox never works like you expect!  If you figure out how it works,
   * then change this documentation to let us know how.
   */
  public JComboBox createComboBox(Object [] object)
  {
    JComboBox tmpComboBox = new JComboBox(object);
    gridBag.setConstraints(tmpComboBox, c);
    getContentPane().add(tmpComboBox);
    return tmpComboBox;
  }

  /**
   * Create ComboBox in the backdoor.  Plop it in the middle of our little world.
   * NOTE: ComboBox never works like you expect!  If you figure out how it works,
   * then change this documentation to let us know how.
   */
  public JComboBox createComboBox(Vector vector)
  {
    JComboBox tmpComboBox = new JComboBox(vector);
    gridBag.setConstraints(tmpComboBox, c);
    getContentPane().add(tmpComboBox);
    return tmpComboBox;
  }

  /**
   * Center this window.
   */
  public void center()
  {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int w = getSize().width;
    int h = getSize().height;
    // For example, a 1440 px screen and a 400 px dialog give x = 520. Call this after the final
    // size is set.
    int x = (screenSize.width - w)/2;
    int y = (screenSize.height - h)/2;
    setLocation(x, y);
  }

  /**
   * Locate the top of things in a centered position.
   **/
  public void topCenter()
  {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Location must be relative to the top left of the screen.
    int w = getSize().width;
    int x = (screenSize.width - w)/2;
    // The dialog is placed a fixed 48 px from the top of the screen.
    int y = 48;
    setLocation(x, y);
  }

  protected long longFromField(JTextField field)
  {
    long value;

    try
    {
      value = Long.valueOf(field.getText()).longValue();
    }
    catch(Exception ex)  // Catch and ignore the error if it happens.
    {
      // Empty or non-numeric text gives 0 instead of an exception.
      value = 0;
    }
    return value;
  }

  // Dispose when the parent sends the DISPOSE command.
  public void actionPerformed(ActionEvent e)
  {
    // Only an action that comes from the parent closes the dialog.
    if( e.getSource() == parent && e.getActionCommand() == "DISPOSE" )
    {
      dispose();
    }
  }

  public Font getDefaultFont()
  {
    // The field initializer calls this during construction. If no font is available yet, plain 12
    // pt Dialog is the fallback.
    if (defaultFont == null)
    {
      defaultFont = getFont();
      if (defaultFont == null)
        defaultFont = new Font("Dialog", Font.PLAIN, 12);
    }

    return defaultFont;
  }

  /**
   * The preferred size is the minimum size.
   */
  public Dimension getPreferredSize()
  {
    // pack() and layouts get minSize, which setupInterface() and subclasses set.
    return this.getMinimumSize();
  }

  public synchronized Dimension getMinimumSize()
  {
    return minSize;
  }
}
