/*
 * Swing panel that paints a Game and forwards keyboard and mouse events to it. Listeners
 * registered in setupInterface pass event coordinates and codes to synchronized handler methods,
 * which call the game only when one is set and propagateInputEvents is true. Painting applies
 * optional rendering hints, fills the background, lets the game draw, then adds a text overlay.
 * Resizing can update the game's bounds to match the panel.
 */
package org.solrono.game;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;

public class GamePanel extends JPanel
{
	protected Game itsGame;
	protected int width;
	protected int height;
	protected Dimension minSize;
	/**
	 * When true, setBounds still moves the component but width and height stay fixed.
	 */
	protected boolean constantBounds = false;
	protected boolean adjustGameBounds = true;
	protected boolean propagateInputEvents = true;
	protected Color backgroundColor = Color.white;
	protected RenderingHints renderHints;
	
	public GamePanel (int w, int h)
	{
		width = w;
		height = h;
		minSize = new Dimension(width, height);
		// Listeners are registered here so both constructors receive input; focusability is needed
		// for key events.
		setupInterface();
	}
	
	public GamePanel(int w, int h, Game g)
	{
		this(w,h);
		setGame(g);
	}
	
	//Interface
	
	public void setupInterface ()
	{		
		addKeyListener(new GPKeyAdapter());
		addMouseListener(new GPMouseAdapter());
		addMouseMotionListener(new GPMouseMotionAdapter());
		setFocusable(true);
	}
	
	
	public void setAntiAliasing(boolean antiAliasing)
	{
		if (antiAliasing)
			setRenderHint(RenderingHints.KEY_ANTIALIASING,
						  RenderingHints.VALUE_ANTIALIAS_ON);
		else
			setRenderHint(RenderingHints.KEY_ANTIALIASING,
						  RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	public void setRenderQuality(boolean quality)
	{
		if (quality)
			setRenderHint(RenderingHints.KEY_RENDERING,
						  RenderingHints.VALUE_RENDER_QUALITY);
		else
			setRenderHint(RenderingHints.KEY_RENDERING,
						  RenderingHints.VALUE_RENDER_SPEED);		
	}
	
	public void setRenderSpeed(boolean speed)
	{
		if (speed)
			setRenderHint(RenderingHints.KEY_RENDERING,
						  RenderingHints.VALUE_RENDER_SPEED);
		else
			setRenderHint(RenderingHints.KEY_RENDERING,
						  RenderingHints.VALUE_RENDER_DEFAULT);		
	}
			
	
	/**
	 * Hints are created lazily and keyed, so setRenderQuality and setRenderSpeed share
	 * KEY_RENDERING and the last call wins.
	 */
	public void setRenderHint(RenderingHints.Key hintKey, Object value)
	{
		if (renderHints == null)
			renderHints = new RenderingHints(hintKey, value);
		else
			renderHints.put(hintKey, value);
	}
	
	public synchronized void setGame (Game g)
	{
		itsGame = g;
	}
	
	public Dimension getPreferredSize()
	{
		return new Dimension(width, height);
	}
	
	public Dimension getMinimumSize()
	{
		return minSize;
	}
	
	public void setBounds(int newX, int newY, int w, int h)
	{
		super.setBounds(newX,newY, w, h);
		// Only an actual size change updates the stored size and, if adjustGameBounds is set, the
		// game's bounds.
		if (!constantBounds && (width != w || height != h))
		{
			width = w;
			height = h;
			if (itsGame != null && adjustGameBounds)
			{
				itsGame.setBounds(w,h);
			}
		}
	}
	
	public void paintComponent (Graphics g)
	{
		if (renderHints != null)
			((Graphics2D)g).setRenderingHints(renderHints);
			
		// Order matters: background first, then the game, then the text overlay on top.
		drawBackground(g);
		if (itsGame != null) 
		{
			itsGame.draw(g, this);
		}
		drawTextInfo(g);
	}	
	
	public synchronized void drawBackground(Graphics g)
	{
		Color oldColor = g.getColor();
		g.setColor(backgroundColor);
		// Fills using the stored width and height, which stay at the constructor values when
		// constantBounds is set.
		g.fillRect(0,0,width,height);
		g.setColor(oldColor);
	}
	
	public void drawTextInfo(Graphics g)
	{
	}
	
	//Event Handling
	
	public synchronized boolean pressedKey(int keyCode)
	{
		if (itsGame != null && propagateInputEvents)
			return itsGame.keyPressed(keyCode);
		return false;
	}
	
	public synchronized boolean releasedKey(int keyCode)
	{
		if (itsGame != null && propagateInputEvents)
			return itsGame.keyReleased(keyCode);
		return false;
	}
	
	public synchronized boolean typedKey(int keyChar)
	{
		return false;
	}

	public synchronized boolean clickedMouse(int x, int y, int clickCount)
	{
		if (itsGame != null && propagateInputEvents)
		{
			// A click during the introduction starts the game instead of reaching the game's click
			// handler.
			if (itsGame.getStatus() == Game.INTRODUCING)
			{
				itsGame.run();
				return true;
			}
			return itsGame.click(x,y,clickCount);
		}
		return false;
	}

	
	public synchronized boolean pressedMouse(int x, int y)
	{
		if (itsGame != null && propagateInputEvents)
		{
			if (itsGame.acceptsInput())
				return itsGame.select(x,y);
			// Returns true while the game rejects input, so the press counts as handled even
			// though nothing happens.
			return true;
		}
		return false;
	}
	
	public synchronized boolean releasedMouse(int x, int y)
	{
		if (itsGame != null && propagateInputEvents)
			return itsGame.deSelect(x,y);
		return false;
	}

	
	public synchronized boolean draggedMouse(int x, int y)
	{
		if (itsGame != null && propagateInputEvents)
		{
			if (itsGame.acceptsInput())
				return itsGame.drag(x,y);
			return true;
		}	
		return false;	
	}
	
	public synchronized boolean movedMouse(int x, int y)
	{
		if (itsGame != null && propagateInputEvents)
		{
			if (itsGame.acceptsInput())
				return itsGame.move(x,y);
			return true;
		}	
		return false;	
	}

	class GPKeyAdapter extends KeyAdapter
	{
		public void keyPressed(KeyEvent evt)
		{
			pressedKey(evt.getKeyCode());
		}
		
		public void keyReleased(KeyEvent evt)
		{
			releasedKey(evt.getKeyCode());			
		}
		
		public void keyTyped(KeyEvent evt)
		{
			int validModifiers = KeyEvent.SHIFT_DOWN_MASK;
			// Forwards only when no modifier is held or when Shift is among the held modifiers.
			if (evt.getModifiersEx() == 0 ||
				(evt.getModifiersEx() & validModifiers) == validModifiers)
			{
				typedKey(evt.getKeyChar());
			}
		}
	}

	class GPMouseAdapter extends MouseAdapter
	{
		public synchronized void mouseClicked(MouseEvent evt)
		{		
			// The handlers' boolean results are ignored here; the adapters only forward
			// coordinates and click counts.
			clickedMouse(evt.getX(), evt.getY(), evt.getClickCount() );
		}
			
		public synchronized void mousePressed(MouseEvent evt)
		{	
			pressedMouse(evt.getX(), evt.getY());
		}
		
		public synchronized void mouseReleased(MouseEvent evt)
		{
			releasedMouse(evt.getX(), evt.getY());
		}			
	}

	class GPMouseMotionAdapter extends MouseMotionAdapter
	{			
		public synchronized void mouseDragged(MouseEvent evt)
		{
			draggedMouse(evt.getX(), evt.getY() );
		}
		
		public synchronized void mouseMoved(MouseEvent evt)
		{	
			movedMouse(evt.getX(), evt.getY());
		}
	}
}
