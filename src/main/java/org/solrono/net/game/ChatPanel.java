/*
 * Shows chat in a read-only styled text pane with an input field below, and keeps a list of
 * received and own messages so they can be drawn onto a graphics surface. Typed text goes to the
 * settings object, which decides whether the field is cleared; messages come back as action events
 * whose command picks the formatting. Named styles must be added to the document before any
 * message is inserted, since the insert methods look them up by name. Own messages are
 * right-aligned in the pane and drawn on the right when painted.
 */
package org.solrono.net.game;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.solrono.doc.ErrorDialog;
import org.solrono.doc.panel.StandardPanel;
import org.solrono.game.Game;

public class ChatPanel extends StandardPanel
							implements ActionListener
{
	protected JTextField messageField;
	protected JTextPane messageArea;
	protected Font defaultFont;
	protected GameSettings settings;

	/**
	 * Message entries in arrival order; only the two-argument insert and the own-message insert
	 * add to it, and drawMessageArea reads it newest first.
	 */
	protected Vector messages;

	/**
	 * One chat line kept for painting; self marks the local player's own text so it is drawn
	 * against the right edge.
	 */
	public class Message
	{
		public String name;
		public String message;
		public boolean self;

		public Message( String name,
						String message,
						boolean self )
		{
			this.self = false;
			this.name = name;
			this.message = message;
			this.self = self;
		}
	}

	public ChatPanel(int width,
						int height,
						GameSettings settings)
	{
		super(width, height);
		defaultFont = new Font(null,Font.PLAIN,12);
		messages = new Vector();
		this.settings = settings;
		// Runs last so defaultFont already exists when the pane and the field take it.
		setupInterface();
	}

	public void setTextColor(Color c)
	{
		// Changes the shared default style itself, so styles derived from it, such as regular,
		// take on the new colour; the merge below then reapplies it to all existing text without
		// replacing other attributes, and the extra one covers the document's final implicit
		// newline.
		Style normal = StyleContext.getDefaultStyleContext(
									).getStyle(StyleContext.DEFAULT_STYLE);
		StyledDocument doc=messageArea.getStyledDocument();
		StyleConstants.setForeground(normal,c);
		doc.setCharacterAttributes(0,
								doc.getLength()+1,
								normal,
								false);
	}

	public void setupInterface()
	{
		super.setupInterface();

        messageArea = new JTextPane();
        messageArea.setEditable(false);
		messageArea.setFont(defaultFont);
		addStylesToDocument(messageArea.getStyledDocument());
		// Styles must be in place before this call, because the greeting looks up the italic style
		// by name.
		addMessage("Chat Panel\nEnter messages below.\n",
				messageArea.getStyledDocument().getStyle("italic"));
		// The scroll pane takes all spare space in both directions, while the input field added
		// after it gets no extra height.
		c.insets = new Insets(2,2,2,2);
        c.fill=GridBagConstraints.BOTH;
        c.weighty=c.weightx=1.0;
		JScrollPane areaScrollPane = new JScrollPane(
											messageArea,
											JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
											JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        gridBag.setConstraints(areaScrollPane, c);
        add(areaScrollPane);

		c.weighty=0.0;
		messageField = createTextField(0);
		messageField.addActionListener(this);
		messageField.setFont(defaultFont);
	}

    protected void addStylesToDocument(StyledDocument doc)
	{
        //Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext(
									).getStyle(StyleContext.DEFAULT_STYLE);

        // regular inherits from the default style; italic, bold, small and large each inherit from
        // regular and change one attribute.
        Style regular = doc.addStyle("regular", def);

        Style s = doc.addStyle("italic", regular);
        StyleConstants.setItalic(s, true);

		s = doc.addStyle("bold", regular);
        StyleConstants.setBold(s, true);

		s = doc.addStyle("small", regular);
        StyleConstants.setFontSize(s, 10);

		s = doc.addStyle("large", regular);
        StyleConstants.setFontSize(s, 16);
	}

	/**
	 * Inserts a line with no sender and does not add it to messages, so drawMessageArea never
	 * paints it.
	 */
	protected void addMessage(String message, Style style)
	{
		StyledDocument doc=messageArea.getStyledDocument();

		try
		{
			doc.insertString(doc.getLength(), message+"\n", style);
		}
		catch(BadLocationException ble)
		{
			ErrorDialog.showError(ble,
					"Couldn't insert message into chat panel.");
		}
		// Moves the caret to just before the final newline so the pane scrolls to the newest line.
		messageArea.setCaretPosition(
						messageArea.getDocument().getLength()-1);
	}

	/**
	 * Adds a message from another player, bold name then regular text, and records it for
	 * painting.
	 */
	protected void addMessage(String name, String message)
	{
		messages.add(new Message(name, message, false));

		StyledDocument doc=messageArea.getStyledDocument();

		try
		{
			doc.insertString(doc.getLength(),
						name+" ",
						doc.getStyle("bold"));
			doc.insertString(doc.getLength(), message+"\n",
						doc.getStyle("regular"));
		}
		catch(BadLocationException ble)
		{
			ErrorDialog.showError(ble,
					"Couldn't insert message into chat panel.");
		}
		messageArea.setCaretPosition(
						messageArea.getDocument().getLength()-1);
	}

	protected void addOwnMessage(String name, String message)
	{
		messages.add(new Message(name, message, true));

		StyledDocument doc=messageArea.getStyledDocument();

		// Own messages are right-aligned; the previous style is restored afterwards
		Style old = doc.getLogicalStyle(doc.getLength());
		// Works on a copy so the right alignment does not alter the paragraph style that is
		// restored below.
		Style t = (Style)old.copyAttributes();
		StyleConstants.setAlignment(t, StyleConstants.ALIGN_RIGHT);
		doc.setLogicalStyle(doc.getLength(), t);

		try
		{
			doc.insertString(doc.getLength(), message,
						doc.getStyle("regular"));
			doc.insertString(doc.getLength(), " "+name+"\n",
						doc.getStyle("bold"));
		}
		catch(BadLocationException ble)
		{
			ErrorDialog.showError(ble,
					"Couldn't insert message into chat panel.");
		}
		// Restores the earlier paragraph style at the new end so later messages are left-aligned
		// again.
		doc.setLogicalStyle(doc.getLength(), old);
		messageArea.setCaretPosition(
						messageArea.getDocument().getLength()-1);
	}

	/**
	 * Swaps the pane font only for this insert, then goes back to defaultFont; this line is not
	 * recorded in messages.
	 */
	protected void addMessage(String name, String message, Font f)
	{
		messageArea.setFont(f);
		StyledDocument doc=messageArea.getStyledDocument();

		try
		{
			doc.insertString(doc.getLength(),
						name+": ",
						doc.getStyle("bold"));
			doc.insertString(doc.getLength(), message+"\n",
						doc.getStyle("regular"));
		}
		catch(BadLocationException ble)
		{
			ErrorDialog.showError(ble,
					"Couldn't insert message into chat panel.");
		}
		messageArea.setCaretPosition(
						messageArea.getDocument().getLength()-1);
		messageArea.setFont(defaultFont);
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==messageField)
		{
			// settings decides whether the text is accepted; a false result leaves it in the field
			// for another try.
			if(settings.setMessage(messageField.getText()))
			{
				messageField.setText("");
			}
		}
		else if (e.getActionCommand()=="SERVERMESSAGE")
		{
			String addr=settings.serverStr;

			if(settings.serverName!=null && !settings.serverName.equals(""))
			{
				addr=settings.serverName;
			}
			addMessage(addr, (String)e.getSource());
		}
		else if (e.getActionCommand()=="ADDMESSAGE")
		{
			Player p = (Player)(e.getSource());

			addMessage(p.getName(), p.getMessage());
		}
		else if (e.getActionCommand()=="ADDOWNMESSAGE")
		{
			Player p = (Player)(e.getSource());

			addOwnMessage(p.getName(), p.getMessage());
		}
	}

	/**
	 * The minimum height fits only the input field plus 4 pixels.
	 */
	public Dimension getMinimumSize()
	{
		return new Dimension(minSize.width-4,
								4+messageField.getHeight());
	}

	public Dimension getPreferredSize()
	{
		return this.minSize;
	}

	public JTextPane getMessageArea()
	{
		return messageArea;
	}

	/**
	 * Paints recorded messages newest first from y downwards until y comes within 24 pixels of the
	 * bottom, and returns the y below the last drawn line; align 4 swaps the anchors passed to
	 * Game.drawMessage from 7 and 1 to 5 and 3.
	 */
	public int drawMessageArea(Graphics g, int x, int y, int width, int height,
																int align)
	{
		final int startY=y;
		int aleft=7, aright=1;

		if(align==4)
		{
			aleft=5;
			aright=3;
		}

	    Font f1=new Font("Serif",Font.BOLD,12);
	    Font f2=new Font("Serif",Font.PLAIN,12);
	    Color oldCol=g.getColor();

		Message m;
		Rectangle2D rf;

		for(int i=messages.size()-1; i>=0 && y<startY+height-24; i--)
		{
			m = (Message)messages.get(i);
			// Older messages fade out
			int alpha=255-(((messages.size()-1-i)
													*255*14)/height);

			// Alpha drops by 255*14/height per step back from the newest: with height 140 the
			// message four back is at 255-102=153, the tenth back reaches 0, and older ones are
			// clamped to 0.
			if(alpha<0) alpha=0;
			g.setColor(new Color(oldCol.getRed(),
								oldCol.getGreen(),
								oldCol.getBlue(),
								alpha));

			if(!m.self)
			{
				// Bold name, then the message trimmed to the width left after the name, placed
				// right after it.
				rf=Game.drawMessage(g, m.name+": ",f1,x,y,aleft);
				Game.drawMessage(g, Game.trim(m.message,g,f2,
											(int)(width-rf.getWidth())), f2,
								(int)(x+rf.getWidth()),y,aleft);
			}
			else
			{
				// The name is anchored at the right edge and the text ends where the name begins.
				rf=Game.drawMessage(g, " "+m.name,f1,x+width,y,aright);
				Game.drawMessage(g, Game.trim(m.message,g,f2,
											(int)(width-rf.getWidth())), f2,
								(int)(x+width-rf.getWidth()),y, aright);
			}
			// Advances by the name's text height, so each message takes one line.
			y+=(int)rf.getHeight();
		}
		g.setColor(oldCol);

		return y;
	}
}
