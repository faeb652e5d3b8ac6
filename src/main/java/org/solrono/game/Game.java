/*
 * Base for a single game, holding its status, score, bounds, media arrays and a message describing
 * the last action. Status moves between the integer constants through run, pause, resume, disable
 * and setStatus, and acceptsInput lets input through only while running. Most step, draw and input
 * methods are stubs for subclasses, and several only set message. Static helpers draw text
 * positioned by an alignment code over a translucent box, using a background colour and alpha
 * shared by all games.
 */
package org.solrono.game;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;

/**
 * <p>Abstract class representing one game. 
 * Includes functions for beginning, stepping, and ending the game; functions for drawing as necessary; and methods that react to user input. 
 * This class does not include functions for loading levels, nor does it implement a level, because levels are implementation-specific.</p>
 * 
 */

public abstract class Game
{
	public static final int DISABLED=-1;
	public static final int LOADING=0;
	public static final int INTRODUCING=1;
	public static final int RUNNING=2;
	public static final int COMPLETED=3;
	public static final int FAILED=4;
	public static final int PAUSED=5;
	public static final int ALLCOMPLETED=6;
	
	/**
	 * Static, so one step clock is shared by every game; resume resets it.
	 */
	protected static long lastStepTime = -1;
	
    protected Image[] imgs;
    protected Sound[] snds;
    protected String message="";
   
    /**
     * Starts as RUNNING; the no-argument constructor overrides this with LOADING, the
     * four-argument one keeps it.
     */
    protected int status = Game.RUNNING;
    protected int score = 0;
    protected int maxX = 400, maxY = 200;
    protected int prevX =0, prevY = 0;
    protected Entity currentSelection;
    
    protected static Color backgroundColor=null;
    protected static int alpha=128;
    
    
	public Game()
	{
		status = Game.LOADING;
	}
	public Game(int x, int y, Image[] images, Sound[] sounds)
	{
		maxX = x;
		maxY = y;
		imgs = images;
		snds = sounds;
	}
	
	public Image[] createEntityImgs(int start, int end)
	{
		// Returns null unless start..end is a valid, non-empty range of imgs; e.g. start 2, end 4
		// copies imgs[2..4] into a three-element array.
		if (start <= end && 
			imgs != null &&
			end < imgs.length && 
			start >= 0)
		{
			Image[] entityImgs = new Image[end-start+1];
			for (int i=start; i<=end; i++)
			{
				entityImgs[i-start] = imgs[i];
			}
			return entityImgs;
		}
		return null;
	}
	
	public Sound[] createEntitySounds(int start, int end)
	{
		// No range check here: start and end must be valid indices of snds with start <= end, or
		// an array exception is thrown.
		Sound[] entitySnds = new Sound[end-start+1];
		for (int i=start; i<=end; i++)
		{
			entitySnds[i-start] = snds[i];
		}
		return entitySnds;
	}

	public void disable()
	{
		status = Game.DISABLED;
	}

	public void run()
	{
		// Any state other than DISABLED, including LOADING or COMPLETED, switches straight to
		// RUNNING.
		if (status != Game.DISABLED) 
		{
			status = Game.RUNNING;
		}
	}
	
	public synchronized boolean pause()
	{
		// Returns false when already paused or disabled, so callers can tell whether the state
		// changed.
		if (status != Game.PAUSED && status != Game.DISABLED)
		{
			status = Game.PAUSED;	
			message = "Paused";
			return true;
		}
		return false;
	}
	
	public synchronized boolean resume()
	{
		if (status != Game.RUNNING && status != Game.DISABLED)
		{	
			status = Game.RUNNING;	
			message = "Resumed";
			// Restarts the shared step clock at the moment of resuming so the paused interval is
			// not counted as elapsed time.
			lastStepTime=System.currentTimeMillis();
			return true;
		}
		return false;
	}
	
	public boolean step()
	{
		message = "step function has not been implemented";
		return false;
	}
	
	public void draw(Graphics g, ImageObserver io)
	{
		// Draws at origin (0, 0) by delegating to the offset version.
		draw(g, io, 0, 0);
	}
	
	public void draw(Graphics g, ImageObserver io, int x, int y)
	{
		message = "draw function has not been implemented";
	}

	public String getMessage()
	{
		return message;
	}

	public int getStatus()
	{
		return status;
	}
	
	public void setStatus(int stat)
	{
		status = stat;
	}
	
	public Entity getCurrentSelection()
	{
		return currentSelection;
	}

	public boolean acceptsInput()
	{
		// Only RUNNING accepts input; paused, introducing and finished games do not.
		return (status == Game.RUNNING);
	}

	public void setBounds(int x, int y)
	{
		maxX = x;
		maxY = y;
	}
	
	public boolean keyPressed(int keyCode)
	{
		message = "keyPressed function has not been implemented";
		return false;
	}
	
	public synchronized void keyPressed(int keyCode, int id)
	{
		return;
	}

	
	public synchronized boolean keyReleased(int keyCode)
	{
		return false;
	}	
	
	public synchronized boolean click(int x, int y, int clickCount)
	{
		return false;
	}
	
	public boolean select(int x, int y)
	{
		message = "select function has not been implemented";
		return false;
	}

	public synchronized void select(int x, int y, int id)
	{
		return;
	}
	
	public boolean drag(int x, int y)
	{
		message = "drag function has not been implemented";
		return false;
	}

	public synchronized void drag(int x, int y, int id)
	{
		return;
	}
	
	public boolean move(int x, int y)
	{
		message = "drag function has not been implemented";
		return false;
	}
	
	public boolean deSelect(int x, int y)
	{
		message = "deselect function has not been implemented";
		return false;
	}
	
	public synchronized void deSelect(int x, int y, int id)
	{
		return;
	}
	
	public static void setBackgroundColor(Color c)
	{
		backgroundColor = c;
	}
	
	public static Color getBackgroundColor()
	{
		return backgroundColor;
	}
	
	public static void setAlpha(int a)
	{
		alpha = a;
	}
	
	public static int getAlpha()
	{
		return alpha;
	}
	
	/**
	 * Removes five characters and appends three dots each pass until the text fits within 'by'
	 * pixels or is shorter than five characters. For example, an eight-character string becomes
	 * six characters, then four, then stops.
	 */
	public static String trim(String s, Graphics g, Font f, int by)
	{
		Graphics2D g2 = (Graphics2D)g;
		double length = f.getStringBounds(s, g2.getFontRenderContext()).getWidth();
		while (length > by && s.length() >= 5)
		{
			s = s.substring(0,s.length()-5) + "...";
			length = f.getStringBounds(s, g2.getFontRenderContext()).getWidth();
		}
		return s;
	}	
	
	public Rectangle2D drawMessage(Graphics g, String message)
	{
		return drawMessage (g, message, new Font("Serif", Font.BOLD, 36));
	}
	
	public Rectangle2D drawMessage(Graphics g, String message, Font f)
	{
		// Centres on the game area using maxX and maxY, with the default alignment and background
		// colour.
		return drawMessage(g, message, f, maxX/2, maxY/2);
	}

	public static Rectangle2D drawMessage(Graphics g, String message, int x, int y)
	{
		return drawMessage(g, message, new Font("Serif", Font.BOLD, 36), x, y, -1);
	}

	public static Rectangle2D drawMessage(Graphics g, String message, Font f, int x, int y)
	{
		return drawMessage(g, message, f, x, y, -1);
	}
	
	public static Rectangle2D drawMessage(Graphics g, String message, Font f, int x, int y, Color c)
	{
		return drawMessage(g, message, f, x, y, -1, c);
	}

	public static Rectangle2D drawMessage(Graphics g, String message, Font f, int x, int y, int alignment)
	{
		return drawMessage(g, message, f, x, y, alignment, backgroundColor);
	}
	
	/**
	 * Measures the string with the given font and shifts the drawing point by alignment: -1, 0 and
	 * 4 centre horizontally on x; 1, 2 and 3 end at x; others start at x. Vertically, 0, 1 and 7
	 * put the text top at y; 3, 4 and 5 put the bottom at y; others use y as the baseline. Returns
	 * the unshifted string bounds.
	 */
	public static Rectangle2D drawMessage(Graphics g, String message, Font f, int x, int y, int alignment, Color c)
	{
		Graphics2D g2 = (Graphics2D)g;
		Rectangle2D b = f.getStringBounds(message, g2.getFontRenderContext());
		int xOffSet=0, yOffSet=0;
		g2.setFont(f);
		
		//Alignment of font in relation to x point
		switch (alignment)
		{
			case -1 :
			case 0 :
			case 4 :
				xOffSet -= (int)(b.getWidth()/2);
				break;
			case 1 :
			case 2 :
			case 3 :
				xOffSet -= (int)b.getWidth();
				break;
		}
		
		//Alignment of font in relation to y point
		switch (alignment)
		{
			case 0 :
			case 1 :
			case 7 :
				yOffSet += g2.getFontMetrics().getAscent(); 
				break;
			case 3 :
			case 4 :
			case 5 :
				yOffSet -= g2.getFontMetrics().getDescent(); 
				break;
		}
		
		Color oldColor;
		if (c!=null)
		{
			oldColor = g.getColor();
			g.setColor (c);
			// The box top is the baseline minus ascent, so it covers the glyphs; its colour is c
			// blended with the shared alpha.
			drawTransparentRect(g, x+xOffSet, y+yOffSet-g2.getFontMetrics().getAscent(), (int)b.getWidth(), (int)b.getHeight());
			g.setColor (oldColor);
		}
		g.drawString	(message, x+xOffSet, y+yOffSet);
		return b;
	}
	
	public static void drawLabelMessage(Graphics g, String label, String text, Font labelFont, Font textFont, int x, int y, int alignment)
	{
		drawLabelMessage(g, label, text, labelFont, textFont, x, y, alignment, backgroundColor);
	}
	
	public static void drawLabelMessage(Graphics g, String label, String text, Font labelFont, Font textFont, int x, int y, int alignment, Color c)
	{
		// Case 0 puts the label ending at x and the text starting at x, both hanging below y.
		// Cases 1 to 3 draw the text ending at x, then the label ending where the text begins.
		// Case 4 mirrors case 0 above y. Any other value draws the label first and the text just
		// after it.
		switch (alignment)
		{
			case 0 : 
				drawMessage(g, label, labelFont, x, y, 1, c);
				drawMessage(g, text, textFont, x, y, 7, c);
				break;
			case 1 : 
			case 2 : 
			case 3 : 
				int offSet = (int)drawMessage(g, text, textFont, x, y, alignment, c).getWidth();
				drawMessage(g, label, labelFont, x-offSet, y, alignment, c);
				break;
			case 4 : 
				drawMessage(g, label, labelFont, x, y, 3, c);
				drawMessage(g, text, textFont, x, y, 5, c);
				break;
			default :
				offSet = (int)drawMessage(g, label, labelFont, x, y, alignment, c).getWidth();
				drawMessage(g, text, textFont, x+offSet, y, alignment, c);
		}
	}
	
	public static void drawTransparentRect(Graphics g, int x, int y, int width, int height)
	{
		drawTransparentRect(g, alpha, x, y, width, height);
	}
	
	/**
	 * Reuses the current colour's RGB with the given alpha, then restores the original colour.
	 */
	public static void drawTransparentRect(Graphics g, int alpha, int x, int y, int width, int height)
	{
		Color tmpColor = g.getColor();
		g.setColor(new Color(tmpColor.getRed(), tmpColor.getGreen(), tmpColor.getBlue(), alpha));
		g.fillRect (x, y, width, height);
		g.setColor (tmpColor);
	}
	
	public static long getLastStepTime()
	{
		return lastStepTime;
	}
	
}
