import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.solrono.doc.Scanner;
import org.solrono.game.Entity;
import org.solrono.game.EntityVector;
import org.solrono.game.Game;
import org.solrono.game.Sound;
import org.solrono.net.game.GameProtocol;
import org.solrono.net.game.GameSettings;
import org.solrono.net.game.PlayerVector;

/**
 * The drawing of a Netfitti session: the shapes every participant shares, in
 * z-order (index = wire index), the current tool and the local selection.
 * Every change is sent through the client and applied when the server's echo
 * arrives (through NetfittiProtocol), so all participants see the same.
 */
public class NetfittiGame extends Game
{
	// Shape classes by type (NetfittiSettings.curShapeType numbering); 3 is the selector, never shared.
	protected static final String[] TYPES = { "SprayCan", "Text", "ImageShape", "Selector",
		"RectangleShape", "OvalShape", "RectangleOutlineShape", "OvalOutlineShape" };

	// alignShapes (45) takes an x type as EntityVector.getAlignXCoordinate (2 left, 6 right, -1 centre)
	// and a y type as getAlignYCoordinate (0 top, 4 bottom, -2 centre); NOALIGN leaves that axis.
	public static final int NOALIGN = -3;

	public NetfittiSettings settings;

	// The window's menu bar, whose Edit and Arrange items follow the selection (set by the window).
	public NetfittiMenuBar menuBar;

	// Set on every change to the drawing; the window reads and clears it.
	public boolean changed = false;

	// The shared shapes, back to front.
	protected EntityVector shapes = new EntityVector();

	// The selected shapes, by reference.
	protected Vector selection = new Vector();

	// The rectangle dragged out with the selector tool.
	protected Selector selector;

	// The shape being drawn with the mouse or typed into, and the adds not yet echoed, in send order.
	protected Drawn current;
	protected Vector pending = new Vector();

	protected boolean moving = false;
	protected int startX, startY;

	// Copied shapes in text form, shared by all windows.
	protected static String clipboard;

	/**
	 * A shape this window adds: the add as sent, the changes made to it before its echo arrives,
	 * and the shape once it has.
	 */
	protected class Drawn
	{
		/**
		 * The add's six values, in sendShape's order; the echo is matched on all six.
		 */
		int[] add;
		Vector held = new Vector();
		ShapeEntity shape;
		/**
		 * select: select the shape when its echo arrives (paste). setup: open the image settings
		 * when the echo arrives.
		 */
		boolean select, setup;
	}

	public NetfittiGame( int x, int y, Image[] images, Sound[] sounds, NetfittiSettings settings )
	{
		super( x, y, images, sounds );
		this.settings = settings;
	}

	public GameSettings getSettings() { return settings; }

	public PlayerVector getPlayers() { return settings.players; }

	public boolean getCanDisconnectPlayer() { return settings.isServer; }

	/** Every participant removes the player; the removed one then leaves (NetfittiSettings.removePlayer). */
	public void removePlayer( String name, String location )
	{
		// Name and location go with their lengths, so either may hold spaces.
		settings.client.send( GameProtocol.REMOVEPLAYER + " " + name.length() + " " + name + " " + location.length() + " " + location );
	}

	public EntityVector getShapes() { return shapes; }

	/** The shape at index, or null for an index out of range. */
	public ShapeEntity getShape( int index )
	{
		synchronized (shapes) {
			if (index < 0 || index >= shapes.size())
				return null;
			return (ShapeEntity) shapes.get(index);
		}
	}

	protected NetfittiClient client() { return (NetfittiClient) settings.client; }

	public void setSelectionsColor( int color )
	{
		int[] indexes = selectedIndexes();
		for (int i = 0; i < indexes.length; i++)
			client().setShapeColor( indexes[i], color );
	}

	public void setSelectionsRadius( int radius )
	{
		int[] indexes = selectedIndexes();
		for (int i = 0; i < indexes.length; i++)
			client().setShapeRadius( indexes[i], radius );
	}

	public void setSelectionsAlpha( int alpha )
	{
		int[] indexes = selectedIndexes();
		for (int i = 0; i < indexes.length; i++)
			client().setShapeAlpha( indexes[i], alpha );
	}

	/** The indexes of the selected shapes, back to front. */
	protected int[] selectedIndexes()
	{
		synchronized (shapes) {
			int[] indexes = new int[selection.size()];
			int n = 0;
			// Stops once every selected shape is found; trimmed when some selected ones are no
			// longer in shapes.
			for (int i = 0; i < shapes.size() && n < indexes.length; i++)
				if (selection.contains( shapes.get(i) ))
					indexes[n++] = i;
			return n == indexes.length ? indexes : Arrays.copyOf( indexes, n );
		}
	}

	// Sending: a new shape, and changes to a shape this window added.

	protected Drawn sendShape( int type, int color, int x, int y, int size, int alpha, boolean select )
	{
		Drawn d = new Drawn();
		d.add = new int[] { type, color, x, y, size, alpha };
		d.select = select;
		// Queued and sent under the lock, so an echo handled on another thread always finds this
		// add in pending.
		synchronized (shapes) {
			pending.addElement( d );
			client().addShape( x, y, size, color, alpha, type );
		}
		return d;
	}

	/** op is {22,x,y}, {23,x,y}, {48,w,h}, {49,dx,dy,w,h} or a source String (50); held until the add's echo. */
	protected void change( Drawn d, Object op )
	{
		synchronized (shapes) {
			// With no echo yet there is no index to address; held ops are sent in order by
			// addShape.
			if (d.shape == null)
				d.held.addElement( op );
			else
				send( shapes.indexOf( d.shape ), op );
		}
	}

	protected void send( int index, Object op )
	{
		if (index < 0)
			return;
		if (op instanceof String) {
			client().setShapeSource( (String) op, index );
			return;
		}
		int[] o = (int[]) op;
		// The cases are the protocol's message codes.
		switch (o[0]) {
			case 22: client().addDataPointToShape( o[1], o[2], index ); break;
			case 23: client().placeShape( o[1], o[2], index ); break;
			case 48: client().setShapeDimensions( index, o[1], o[2] ); break;
			case 49: client().setImageShapeDimensions( index, o[1], o[2], o[3], o[4] ); break;
		}
	}

	// Input, as GamePanel passes it on.

	public boolean select( int x, int y )
	{
		endCurrent();
		// prevX and prevY are the base of the next drag step.
		startX = prevX = x;
		startY = prevY = y;
		int type = settings.curShapeType;
		if (type == 3) {
			synchronized (shapes) {
				ShapeEntity s = null;
				// Shapes run back to front, so searching from the end finds the top-most one.
				for (int i = shapes.size() - 1; i >= 0 && s == null; i--)
					if (((ShapeEntity) shapes.get(i)).clickedInside( x, y ))
						s = (ShapeEntity) shapes.get(i);
				// A press on a shape already selected keeps the selection, so the whole selection
				// moves.
				if (s == null || !selection.contains( s ))
					clearSelection();
				if (s == null)
					selector = new Selector( x, y );
				else {
					selection.addElement( s );
					s.setActivated( true );
					moving = true;
				}
			}
			updateMenus();
		}
		else {
			// held while current is set: the echo can come back before sendShape returns
			synchronized (shapes) {
				current = sendShape( type, settings.shapeColor, x, y, (int) settings.shapeSize, settings.shapeAlpha, false );
			}
			// The spray can's first point is the press point.
			if (type == 0)
				change( current, new int[] { 22, x, y } );
		}
		settings.repaint = true;
		return true;
	}

	public boolean drag( int x, int y )
	{
		Selector sel = selector;
		if (current != null) {
			// Spray cans gain points and text ignores drags. Other shapes take the offset from the
			// press as their size, negative when dragged up or left until release.
			if (current.add[0] == 0)
				change( current, new int[] { 22, x, y } );
			else if (current.add[0] != 1)
				change( current, new int[] { 48, x - startX, y - startY } );
		}
		else if (sel != null) {
			sel.setWidth( x - startX );
			sel.setHeight( y - startY );
		}
		else if (moving) {
			int[] indexes = selectedIndexes();
			for (int i = 0; i < indexes.length; i++)
				client().translocateShape( x - prevX, y - prevY, indexes[i] );
		}
		prevX = x;
		prevY = y;
		settings.repaint = true;
		return true;
	}

	public boolean deSelect( int x, int y )
	{
		Selector sel = selector;
		// Text stays current after release so keys still go into it, until the next press or
		// deselectAll.
		if (current != null && current.add[0] != 1) {
			// A box dragged up or left is kept with its corner at the top left.
			if (current.add[0] != 0 && (x < startX || y < startY)) {
				// Press at (100, 80), release at (40, 50): placed at (40, 50), 60 x 30.
				change( current, new int[] { 23, Math.min( x, startX ), Math.min( y, startY ) } );
				change( current, new int[] { 48, Math.abs( x - startX ), Math.abs( y - startY ) } );
			}
			if (current.add[0] == 2)
				setupImageShape( current );
			current = null;
		}
		else if (sel != null) {
			Rectangle r = sel.getBoundingBox();
			synchronized (shapes) {
				for (int i = 0; i < shapes.size(); i++) {
					ShapeEntity s = (ShapeEntity) shapes.get(i);
					if (s.inside( r ) && !selection.contains( s )) {
						selection.addElement( s );
						s.setActivated( true );
					}
				}
			}
			selector = null;
			updateMenus();
		}
		moving = false;
		settings.repaint = true;
		return true;
	}

	/** A double click on an image shape with the selector opens its image settings. */
	public synchronized boolean click( int x, int y, int clickCount )
	{
		if (settings.curShapeType == 3 && clickCount == 2 && selection.size() == 1
			&& selection.firstElement() instanceof ImageShape) {
			settings.setupImageShape( (ImageShape) selection.firstElement() );
			return true;
		}
		return false;
	}

	protected void setupImageShape( Drawn d )
	{
		synchronized (shapes) {
			if (d.shape == null) {
				d.setup = true;
				return;
			}
		}
		settings.setupImageShape( (ImageShape) d.shape );
	}

	/** Backspace deletes the last character of the text being typed. */
	public boolean keyPressed( int keyCode )
	{
		if (keyCode == KeyEvent.VK_BACK_SPACE && current != null && current.add[0] == 1) {
			// For text, a point op of (-1, 0) deletes and a typed character goes as (char, -1).
			change( current, new int[] { 22, -1, 0 } );
			return true;
		}
		return false;
	}

	/** A typed character goes into the text being typed (the panel passes on typed keys). */
	public boolean keyTyped( int keyChar )
	{
		// Control characters and DEL (127) are not typed.
		if (keyChar >= ' ' && keyChar != 127 && current != null && current.add[0] == 1) {
			change( current, new int[] { 22, keyChar, -1 } );
			return true;
		}
		return false;
	}

	protected void endCurrent()
	{
		synchronized (shapes) {
			if (current != null && current.shape != null)
				current.shape.setActivated( selection.contains( current.shape ) );
			current = null;
		}
	}

	protected void clearSelection()
	{
		// Callers hold the shapes lock.
		for (int i = 0; i < selection.size(); i++)
			((ShapeEntity) selection.get(i)).setActivated( false );
		selection.removeAllElements();
	}

	// The window's settings events and menu commands.

	/** DESELECTALL: ends the typing or drawing and clears the selection. */
	public void deselectAll()
	{
		endCurrent();
		synchronized (shapes) {
			clearSelection();
		}
		selector = null;
		moving = false;
		updateMenus();
		settings.repaint = true;
	}

	/**
	 * The Edit and Arrange menu commands: Cut, Copy, Paste, Clear, Select All, Bring Forward,
	 * Send Backward, Bring to Front, Send to Back and the Align items Left, Right, Top, Bottom,
	 * Both, Horizontal, Vertical. Returns whether the command was one of them.
	 */
	public boolean menuCommand( String command )
	{
		if (command.equals( "Cut" )) { copy(); clear(); }
		else if (command.equals( "Copy" )) copy();
		else if (command.equals( "Paste" )) paste();
		else if (command.equals( "Clear" )) clear();
		else if (command.equals( "Select All" )) selectAll();
		else if (command.equals( "Bring Forward" )) moveSelection( 1 );
		else if (command.equals( "Send Backward" )) moveSelection( -1 );
		else if (command.equals( "Bring to Front" )) { if (!selection.isEmpty()) client().bringShapesToFront( selectedIndexes() ); }
		else if (command.equals( "Send to Back" )) { if (!selection.isEmpty()) client().sendShapesToBack( selectedIndexes() ); }
		else if (command.equals( "Left" )) align( 2, NOALIGN );
		else if (command.equals( "Right" )) align( 6, NOALIGN );
		else if (command.equals( "Top" )) align( NOALIGN, 0 );
		else if (command.equals( "Bottom" )) align( NOALIGN, 4 );
		else if (command.equals( "Both" )) align( -1, -2 );
		else if (command.equals( "Horizontal" )) align( -1, NOALIGN );
		else if (command.equals( "Vertical" )) align( NOALIGN, -2 );
		else return false;
		return true;
	}

	protected void align( int alignX, int alignY )
	{
		if (selection.size() > 1)
			client().alignShapes( alignX, alignY, selectedIndexes() );
	}

	/** One step forward (1) or backward (-1); a shape blocked by the end or by a blocked selected neighbour stays. */
	protected void moveSelection( int kind )
	{
		int[] indexes = selectedIndexes();
		// Forward runs front to back and backward runs back to front, so a blocked shape blocks
		// the selected one behind it. With 5 shapes and 3 and 4 selected, 4 is at the end and 3 is
		// behind it, so neither moves. With 2 and 4 selected, 2 goes to 3. Each move leaves the
		// indexes of the ones still to send unchanged.
		int limit = kind > 0 ? shapes.size() : -1;
		for (int n = 0; n < indexes.length; n++) {
			int i = indexes[kind > 0 ? indexes.length - 1 - n : n];
			if (i + kind != limit)
				client().moveShape( i, kind );
			else
				limit = i;
		}
	}

	public void selectAll()
	{
		synchronized (shapes) {
			for (int i = 0; i < shapes.size(); i++)
				if (!selection.contains( shapes.get(i) )) {
					selection.addElement( shapes.get(i) );
					((ShapeEntity) shapes.get(i)).setActivated( true );
				}
		}
		updateMenus();
		settings.repaint = true;
	}

	public void copy()
	{
		if (selection.isEmpty())
			return;
		EntityVector copied = new EntityVector();
		synchronized (shapes) {
			for (int i = 0; i < shapes.size(); i++)
				if (selection.contains( shapes.get(i) ))
					copied.addElement( shapes.get(i) );
			// Text form, so each paste builds new shapes.
			clipboard = copied.toString();
		}
		NetfittiMenuBar.setPasteEnabled( true );
	}

	/** Removes the selected shapes, front to back so the indexes stay right. */
	public void clear()
	{
		int[] indexes = selectedIndexes();
		for (int i = indexes.length - 1; i >= 0; i--)
			client().removeShape( indexes[i] );
	}

	/** Adds copies of the clipboard's shapes, 10 pixels down and right, and selects them. */
	public void paste()
	{
		if (clipboard == null)
			return;
		EntityVector copies = new EntityVector();
		copies.fromString( new Scanner( clipboard, " ", true ) );
		// Cleared first, so only the pasted shapes end up selected when their echoes arrive.
		deselectAll();
		for (int i = 0; i < copies.size(); i++) {
			ShapeEntity s = (ShapeEntity) copies.get(i);
			// The type is the class name's position in TYPES; a class not listed gives -1, which
			// addShape ignores.
			Drawn d = sendShape( Arrays.asList( TYPES ).indexOf( s.getClass().getName() ), s.getColor().getRGB(),
				(int) s.getLocX() + 10, (int) s.getLocY() + 10, (int) s.getSize(), s.getAlpha(), true );
			if (s instanceof SprayCan)
				for (int j = 0; j < ((SprayCan) s).getNumPoints(); j++) {
					Point p = ((SprayCan) s).getPoint(j);
					// Points move with the shape.
					change( d, new int[] { 22, p.x + 10, p.y + 10 } );
				}
			else if (s instanceof Text)
				for (int j = 0; j < ((Text) s).getText().length(); j++)
					change( d, new int[] { 22, ((Text) s).getText().charAt(j), -1 } );
			else
				change( d, new int[] { 48, s.getWidth(), s.getHeight() } );
			if (s instanceof ImageShape) {
				ImageShape im = (ImageShape) s;
				// Held ops go out in order, so the source (50) follows the sizes and the image
				// loads into a shape already sized.
				change( d, new int[] { 49, im.defaultWidth, im.defaultHeight, s.getWidth(), s.getHeight() } );
				if (im.hasValidSourceLocation())
					change( d, im.getSourceLocation() );
			}
		}
	}

	protected void updateMenus()
	{
		NetfittiMenuBar mb = menuBar;
		if (mb == null)
			return;
		boolean some = !selection.isEmpty();
		mb.setCutEnabled( some );
		mb.setCopyEnabled( some );
		mb.setClearEnabled( some );
		mb.setSelectAllEnabled( !shapes.isEmpty() );
		mb.setBringForwardEnabled( some );
		mb.setSendBackwardEnabled( some );
		mb.setBringToFrontEnabled( some );
		mb.setSendToBackEnabled( some );
		mb.setAlignEnabled( selection.size() > 1 );
		NetfittiMenuBar.setPasteEnabled( clipboard != null );
	}

	public void draw( Graphics g, ImageObserver io, int x, int y )
	{
		synchronized (shapes) {
			// Hints are drawn after every shape, so no shape covers them.
			for (int i = 0; i < shapes.size(); i++)
				((Entity) shapes.get(i)).draw( g, io, x, y );
			for (int i = 0; i < shapes.size(); i++)
				if (((ShapeEntity) shapes.get(i)).getActivated())
					((Entity) shapes.get(i)).drawHint( g, x, y );
		}
		Selector sel = selector;
		if (sel != null)
			sel.draw( g, io, x, y );
	}

	// The operations the protocol applies (message code in brackets).

	protected void changed()
	{
		changed = true;
		settings.repaint = true;
	}

	/** [24] Appends a new shape of the type (NetfittiSettings.curShapeType numbering). */
	public void addShape( int type, int color, int x, int y, int size, int alpha )
	{
		ShapeEntity s;
		switch (type) {
			case 0: s = new SprayCan( size, color, alpha ); break;
			case 1: s = new Text( size, color, alpha ); ((Text) s).cursorLocation = -1; break;
			case 2: s = new ImageShape( size, color, alpha ); break;
			case 4: s = new RectangleShape( size, color, alpha ); break;
			case 5: s = new OvalShape( size, color, alpha ); break;
			case 6: s = new RectangleOutlineShape( size, color, alpha ); break;
			case 7: s = new OvalOutlineShape( size, color, alpha ); break;
			default: return;
		}
		s.place( x, y );
		s.setAlpha( alpha );
		Drawn d = null;
		synchronized (shapes) {
			shapes.addElement( s );
			// The echo of this window's oldest add still on its way is this window's shape; echoes
			// come back in send order, so older adds with no echo were dropped by the server.
			int k = 0;
			while (k < pending.size() && !Arrays.equals( ((Drawn) pending.get(k)).add, new int[] { type, color, x, y, size, alpha } ))
				k++;
			if (k < pending.size()) {
				d = (Drawn) pending.get(k);
				// Example: with A and B pending and the echo matching B, both leave pending.
				pending.subList( 0, k + 1 ).clear();
				d.shape = s;
				if (d.select)
					selection.addElement( s );
				// The text being typed stays highlighted.
				s.setActivated( d.select || (d == current && type == 1) );
				for (int i = 0; i < d.held.size(); i++)
					send( shapes.size() - 1, d.held.get(i) );
				d.held.removeAllElements();
			}
		}
		if (d != null && d.setup)
			settings.setupImageShape( (ImageShape) s );
		updateMenus();
		changed();
	}

	/** [22] */
	public void addPoint( int index, int x, int y )
	{
		ShapeEntity s = getShape( index );
		if (s != null) {
			s.addPoint( x, y );
			changed();
		}
	}

	/** [23] absolute */
	public void placeShape( int index, int x, int y )
	{
		ShapeEntity s = getShape( index );
		if (s != null) {
			s.place( x, y );
			changed();
		}
	}

	/** [25] */
	public void removeShape( int index )
	{
		synchronized (shapes) {
			// getShape takes the same lock again; Java locks are reentrant.
			ShapeEntity s = getShape( index );
			if (s == null)
				return;
			shapes.removeElementAt( index );
			selection.removeElement( s );
			// A removed shape can no longer be typed or drawn into.
			if (current != null && current.shape == s)
				current = null;
		}
		updateMenus();
		changed();
	}

	/** [26] */
	public void setShapeColor( int index, int color )
	{
		ShapeEntity s = getShape( index );
		if (s != null) {
			s.setColor( color );
			changed();
		}
	}

	/** [27] */
	public void setShapeSize( int index, int size )
	{
		ShapeEntity s = getShape( index );
		if (s != null) {
			s.setSize( size );
			changed();
		}
	}

	/** [28] */
	public void setShapeAlpha( int index, int alpha )
	{
		ShapeEntity s = getShape( index );
		if (s != null) {
			s.setAlpha( alpha );
			changed();
		}
	}

	/** [41] one step forward (kind 1) or backward (kind -1) */
	public void moveShape( int index, int kind )
	{
		synchronized (shapes) {
			ShapeEntity s = getShape( index );
			// A step past either end does nothing.
			if (s == null || getShape( index + kind ) == null)
				return;
			shapes.removeElementAt( index );
			shapes.insertElementAt( s, index + kind );
		}
		changed();
	}

	/** [42] to the front, keeping their order */
	public void bringShapesToFront( int[] indexes )
	{
		synchronized (shapes) {
			// shapesAt skips out-of-range and repeated indexes. The moved shapes keep the order of
			// indexes, back to front as selectedIndexes sends them.
			Vector moved = shapesAt( indexes );
			shapes.removeAll( moved );
			shapes.addAll( moved );
		}
		changed();
	}

	/** [43] to the back, keeping their order */
	public void sendShapesToBack( int[] indexes )
	{
		synchronized (shapes) {
			Vector moved = shapesAt( indexes );
			shapes.removeAll( moved );
			shapes.addAll( 0, moved );
		}
		changed();
	}

	protected EntityVector shapesAt( int[] indexes )
	{
		EntityVector v = new EntityVector();
		for (int i = 0; i < indexes.length; i++)
			if (getShape( indexes[i] ) != null && !v.contains( getShape( indexes[i] ) ))
				v.addElement( getShape( indexes[i] ) );
		return v;
	}

	/** [45] alignX, alignY: see NOALIGN */
	public void alignShapes( int alignX, int alignY, int[] indexes )
	{
		synchronized (shapes) {
			EntityVector v = shapesAt( indexes );
			int toX = v.getAlignXCoordinate( alignX ), toY = v.getAlignYCoordinate( alignY );
			for (int i = 0; i < v.size(); i++) {
				Entity e = (Entity) v.get(i);
				Rectangle b = e.getBoundingBox();
				// Right: toX 300 and a box at x 100, width 50 give dx 150, so the right edge lands
				// on 300. Centre: toX 200 gives dx 75.
				int dx = alignX == 2 ? toX - b.x : alignX == 6 ? toX - b.x - b.width : alignX == -1 ? toX - b.x - b.width / 2 : 0;
				int dy = alignY == 0 ? toY - b.y : alignY == 4 ? toY - b.y - b.height : alignY == -2 ? toY - b.y - b.height / 2 : 0;
				e.place( e.getLocX() + dx, e.getLocY() + dy );
			}
		}
		changed();
	}

	/** [46] relative move */
	public void translocateShape( int index, int dx, int dy )
	{
		ShapeEntity s = getShape( index );
		if (s != null) {
			s.place( s.getLocX() + dx, s.getLocY() + dy );
			changed();
		}
	}

	/** [47] */
	public void removePoint( int index, int dataPoint )
	{
		ShapeEntity s = getShape( index );
		if (s != null) {
			s.removePoint( dataPoint );
			changed();
		}
	}

	/** [48] */
	public void setShapeDimensions( int index, int width, int height )
	{
		ShapeEntity s = getShape( index );
		if (s != null) {
			s.setWidth( width );
			s.setHeight( height );
			changed();
		}
	}

	/** [49] with the image's own (default) width and height */
	public void setImageShapeDimensions( int index, int defaultWidth, int defaultHeight, int width, int height )
	{
		ShapeEntity s = getShape( index );
		if (s instanceof ImageShape) {
			((ImageShape) s).defaultWidth = defaultWidth;
			((ImageShape) s).defaultHeight = defaultHeight;
			s.setWidth( width );
			s.setHeight( height );
			changed();
		}
	}

	/** [50] */
	public void setShapeSource( int index, String source )
	{
		ShapeEntity s = getShape( index );
		if (s instanceof ImageShape) {
			((ImageShape) s).setSourceLocation( source );
			loadImage( (ImageShape) s );
			changed();
		}
	}

	/**
	 * Loads the image shape's source (a URL or a file). A participant that cannot load it asks the
	 * host for the pixels (109); the host's shape stays loading until they arrive from elsewhere.
	 */
	protected void loadImage( final ImageShape shape )
	{
		shape.setLoading( true );
		new Thread() {
			public void run() {
				Image img = null;
				try {
					// A plain path is not a URL and throws, so the file is tried next.
					img = ImageIO.read( new URL( shape.getSourceLocation() ) );
				} catch (Exception e) {
					try {
						img = ImageIO.read( new File( shape.getSourceLocation() ) );
					} catch (Exception e2) { }
				}
				// ImageIO.read returns null for a format it cannot read. The shape then stays
				// loading.
				if (img != null) {
					shape.setImage( img );
					shape.setLoading( false );
					settings.repaint = true;
				}
				else if (!settings.isServer && shapes.indexOf( shape ) >= 0)
					client().requestImageShape( shapes.indexOf( shape ) );
			}
		}.start();
	}

	/** [102] Replaces every shape with those of the vector. */
	public void setShapes( EntityVector newShapes )
	{
		synchronized (shapes) {
			shapes.removeAllElements();
			shapes.addAll( newShapes );
			// Selection and current referred to shapes now gone.
			selection.removeAllElements();
			current = null;
		}
		// Each load runs on its own thread, started after the lock is released.
		for (int i = 0; i < newShapes.size(); i++)
			if (newShapes.get(i) instanceof ImageShape && ((ImageShape) newShapes.get(i)).hasValidSourceLocation())
				loadImage( (ImageShape) newShapes.get(i) );
		updateMenus();
		changed();
	}
}
