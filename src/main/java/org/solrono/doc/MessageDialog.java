package org.solrono.doc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.solrono.application.Application;

/**
 *  The Eliu class MessageDialog.  This is a simple dialog that
 * provides informative explanatory text about the current situation
 * or command.  Usually it is simply a string.  However, there can
 * be provided a suggestion as to how to resolve a dilemma, should
 * one exist.  Pains were taken to create a centered dialog.  In
 * other words, this dialog does not exist to carry on a conversation.
 * It just tells you something.  And you say, "oh".
 */

public class MessageDialog extends StandardDialog
{
  public static Icon applicationIcon = null;

  protected JButton okButn;         // The OK button.

  protected String message;         // The message to display.
  protected JLabel messageLabel;    // The label to put it in.

  protected String suggestion = null;
  protected JLabel suggestionLabel;

  protected int minimumWidth = 200; // Minimum width of the message.

/**
 * Constructs a dialog inside a new frame.
 * <P>
 * @param   message   The message to display.
 * @param   modal     Whether the dialog is modal.
 */
  public MessageDialog(String message, boolean modal)
  {
    this( message, new JFrame(), modal );
  }

/**
 * Constructs a dialog with a suggestion inside a new frame.
 * <P>
 * @param   message     The message to display.
 * @param   suggestion  The suggestion to display.
 * @param   modal       Whether the dialog is modal.
 */
  public MessageDialog(String message, String suggestion,  boolean modal)
  {
    this( message, suggestion, new JFrame(), modal );
  }

/**
 * Constructs a dialog inside the provided parent window.
 * <P>
 * @param   message   The message to display.
 * @param   parent    The parent frame to use.
 * @param   modal     Whether the dialog is modal.
 */
  public MessageDialog(String message, JFrame parent,  boolean modal)
  {
    this( message, null, parent, modal );
  }

/**
 * Constructs a dialog with a suggestion inside the provided parent window.
 * <P>
 * @param   message     The message to display.
 * @param   suggestion  The suggestion to display, or null for none.
 * @param   parent      The parent frame to use.
 * @param   modal       Whether the dialog is modal.
 */
  public MessageDialog(String message, String suggestion,  JFrame parent,  boolean modal)
  {
    // Only the 100 px height is kept. setupDimensions() replaces the width.
    super( 425, 100, parent, modal );            // Start with something small; setupDimensions() resizes it.
    this.suggestion = suggestion;
    // A null message becomes "" so that the width measurement and the label never see null.
    if( message == null ) this.message = ""; else this.message = message;
    this.setupDimensions();
    this.setupInterface(this.message, this.suggestion);
  }

  protected void setupDimensions()
  {
    // The width is the bold message width plus a 50 px margin. For example, 300 px of text gives
    // 350, and anything under minimumWidth is raised to 200.
    width = getFontMetrics(defaultFont.deriveFont(Font.BOLD)).stringWidth(message)+50;

    if( suggestion != null )
    {
      // The suggestion is measured in the plain font, and the dialog takes the wider of the two
      // texts.
      int suggestionWidth = getFontMetrics(defaultFont).stringWidth(suggestion)+50;
      if( suggestionWidth > width )
        width = suggestionWidth;
    }
    if( width < minimumWidth ) width = minimumWidth;
    minSize = new Dimension(width,height);
    this.setSize( minSize );
  }

/**
 * Sets up the user interface of the dialog.
 */
  protected void setupInterface(String message, String suggestion)
  {
    // Message
    Insets tmpIns = c.insets;
    // The shared constraints are saved and restored around the labels so that these insets do not
    // leak into the button row.
    c.insets = new Insets(4,2,0,2);
    c.weighty = .5;
    c.anchor = GridBagConstraints.CENTER;

    messageLabel = createLabel( message, defaultFont.deriveFont(Font.BOLD));
    // With no suggestion, suggestionLabel stays null.
    if( suggestion != null )
    {
      suggestionLabel= createLabel( suggestion, defaultFont);
    }
    c.insets = tmpIns;

    // Now the command buttons
    c.anchor = GridBagConstraints.SOUTH;
    c.gridwidth = GridBagConstraints.REMAINDER;           // End of row

    okButn = createButton( "OK" );
    // Enter triggers OK.
    this.getRootPane().setDefaultButton( okButn );

    // This must be called last!
    center();
  }

  // ----------------------------------------------------------------------------------------
  // A handful of very static functions that can show a simple message and give the
  // user an OK button.  The latter functions let you show
  // what part of the app caused the message.
  // ----------------------------------------------------------------------------------------
/**
 * Show a message that explains something.
 * <P>
 * @param   message   The message to show.
 */
  public static void showMessage( String message,  boolean modal)
  {
    MessageDialog st = new MessageDialog( message, modal );
    st.setVisible(true);
  }

/**
 * Show a message that explains something, with a suggestion.
 * <P>
 * @param   message   The message to show.
 */
  public static void showMessage( String message,  String suggestion, boolean modal)
  {
    MessageDialog st = new MessageDialog( message, suggestion, modal );
    st.setVisible(true);
  }

/**
 * Show a message that explains something.
 * <P>
 * @param   message   The message to show.
 */
  public static void showMessage( String message )
  {
    // This routes to the JOptionPane variant with an empty suggestion, not to a MessageDialog
    // instance.
    showMessage( message, "");
  }

/**
 * Show a message that explains something.
 * <P>
 * @param   message     The message to show.
 * @param   suggestion  Primary mechanism for resolving the dilemma.
 */
  public static void showMessage( String message, String suggestion )
  {
    showMessage( message, suggestion, null );
  }

/**
 * Show a message that explains something.
 * <P>
 * @param   message   The message to show.
 * @param   where     The part of the application responsible for the message.
 */
  public static void showMessage( String message, Component where )
  {
    showMessage( message, "", where );
  }

  /**
 * Show a message that explains something.
 * <P>
 * @param   message     The message to show.
 * @param   suggestion  Primary mechanism for resolving the dilemma.
 * @param   where       The part of the application responsible for the message.
 */
  public static void showMessage(String message, String suggestion, Component where)
  {
    showMessage( JOptionPane.INFORMATION_MESSAGE, message, suggestion, where );
  }

  /**
   * Show a message that explains something is not working right (a warning).
   * <P>
   * @param   message     The message to show.
   * @param   suggestion  Primary mechanism for resolving the dilemma.
   * @param   where       The part of the application responsible for the message.
   */
  public static void showWarning(String message, String suggestion, Component where)
  {
    showMessage( JOptionPane.WARNING_MESSAGE, message, suggestion, where );
  }

  /**
   * Show a message of the given type.
   * <P>
   * @param   messageType Icon option
   * @param   message     The message to show.
   * @param   suggestion  Primary mechanism for resolving the dilemma.
   * @param   where       The part of the application responsible for the message.
   */
    public static void showMessage(int messageType, String message, String suggestion, Component where)
    {
      // Both texts are inserted into HTML, so any markup in them is rendered. The table fixes the
      // text width at 256 px.
      message = "<html><b><table style=\"width: 256px\" border=\"0\"><tbody><tr><td><b>"+
          message+"</b></td></tr>"+
          "<tr><td><small>"+suggestion+"</small></td></tr></tbody></table></html>";
      String name = "";
      // The title stays empty on Mac OS X or when no application name is set.
      if( !Application.MACOSX && Application.name!=null )
      {
        name = Application.name;
      }
      // The application icon replaces the standard icon only for information messages. Warnings
      // keep the warning icon.
      if( messageType == JOptionPane.INFORMATION_MESSAGE && applicationIcon != null )
      {
        JOptionPane.showMessageDialog( where, message, name, messageType, applicationIcon);
      }
      else
      {
        JOptionPane.showMessageDialog( where, message, name, messageType);
      }
    }

    /**
     * Show a confirm dialog that explains something.
     *  Returns an integer indicating the option selected
     *  by the user, or CLOSED_OPTION if the user closed
     *  the dialog.
     * <P>
     * @param   optionType  options button type
     * @param   messageType Icon option
     * @param   message     The message to show.
     * @param   suggestion  Primary mechanism for resolving the dilemma.
     * @param   where       The part of the application responsible for the message.
     */
    public static  int showConfirm(int optionType, int messageType, String message, String suggestion, Component where)
    {
      message = "<html><b><table style=\"width: 256px\" border=\"0\"><tbody><tr><td><b>"+
          message+"</b></td></tr>"+
          "<tr><td><small>"+suggestion+"</small></td></tr></tbody></table></html>";
      String name = "";
      if( !Application.MACOSX && Application.name!=null )
      {
        name = Application.name;
      }
      // Without an icon, messageType is ignored and the default confirm icon is used.
      if( applicationIcon == null )
      {
        return JOptionPane.showConfirmDialog( where, message, name, optionType );
      }
      return JOptionPane.showConfirmDialog( where, message, name, optionType, messageType, applicationIcon);
    }

/**
 * Sets the current message of the dialog.
 * <P>
 * @param m   The text to change the message to.
 */
  public void setMessage(String m)
  {
    message = m;
    // Before setupInterface() runs, only the field is updated.
    if( messageLabel != null ) messageLabel.setText( message );
  }

/** ActionListener interface.  Buttons and check boxes. */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == okButn)
    {
      this.dispose();
    }
    else
    {
      super.actionPerformed(e);
    }
  }
}
