/*
 * A movable, drawable game object with a position, a velocity, movement bounds and a life state.
 * setResources installs images and sounds and sizes the entity from the first image; when that
 * image is still loading, imageUpdate supplies the width and height later. move advances the
 * position and reflects the entity off its bounds, collide swaps velocities between overlapping
 * entities, and getCollidedDirection classifies an overlap as a compass direction. drawFrame
 * paints one cell of a sprite sheet, optionally with alpha compositing. toString/fromString and
 * write/read save and restore the same fields in the same order.
 */
package org.solrono.game;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.solrono.doc.Scanner;

public class Entity implements Cloneable, ImageObserver, Sortable {
	// Entity state constants
	public static final int SLEEPING = 0;
	public static final int WANDERING = 1;
	public static final int SEEKING = 2;
	public static final int DEAD = 3;
	// direction constants
	public static final int NORTH = 0;
	public static final int NORTHEAST = 1;
	public static final int EAST = 2;
	public static final int SOUTHEAST = 3;
	public static final int SOUTH = 4;
	public static final int SOUTHWEST = 5;
	public static final int WEST = 6;
	public static final int NORTHWEST = 7;
	public static final int CENTER = -1;
	public static final int NODIRECTION = -2;
	// protected instance variables
	protected double locX = 0, locY = 0;
	protected int width = 0, height = 0;
	/**
	 * Movement limits in pixels; move keeps the bounding box between minX and maxX horizontally
	 * and between minY and maxY vertically.
	 */
	protected int minX = 0, minY = 0, maxX = 100, maxY = 100;
	protected double Vx = 0, Vy = 0;
	protected double mass = 100;
	protected boolean visible = true;
	protected boolean selectable = true;
	protected boolean collided = false;
	/**
	 * Holds one of the direction constants; setCollisionDirection wraps values above NORTHWEST
	 * modulo 8.
	 */
	protected int collisionDirection;
	// An important state variable 
	protected int state = WANDERING;
	// graphical resources
	protected Image theImgs[];
	protected org.solrono.game.Sound[] theSnds;
	/**
	 * Index into theImgs of the sheet that drawFrame draws from.
	 */
	protected int currentImg = 0;
	// optional text hint
	protected boolean showHint = false;
	protected String hint = "";
	// optional AlphaComposite for drawing
	protected AlphaComposite ac;
	// these are for animated sprites
	protected int rows = 1;
	protected int columns = 1;
	protected int currentColumn = 0;
	protected int currentRow = 0;

	public Entity() { }

	public Entity(int maxX, int maxY) {
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public Entity(int maxX, int maxY, Image img, org.solrono.game.Sound snd) {
		this.maxX = maxX;
		this.maxY = maxY;
		
		// make image array
		Image imgs[] = null;
		// A null image or sound leaves its array null; otherwise the resource is wrapped in a
		// one-element array.
		if(img!=null) {
			imgs = new Image[1];
			imgs[0] = img;
		}
		
		// make sound array
		Sound snds[] = null;
		if(snd!=null) {
			snds = new Sound[1];
			snds[0] = snd;
		}		
		
		setResources(imgs,snds);

		calcSize();
	}

	public Entity(int maxX, int maxY, Image imgs[], Sound snds[]) {
		this.maxX = maxX;
		this.maxY = maxY;
		setResources(imgs,snds);

		calcSize();
	}

	public void calcSize() {
		if(theImgs==null) return;

		// -1 means the size is not known yet; imageUpdate fills it in later
		int w, h;
		// Only the first image decides the size, even when several images are supplied.
		w = theImgs[0].getWidth(this);
		h = theImgs[0].getHeight(this);
		if(w!=-1)
			width = w;
		if(h!=-1)
			height = h;
	}	

	/**
	 * The copy is shallow, so the clone shares the image and sound arrays and the AlphaComposite
	 * with the original.
	 */
	public synchronized Object clone() {
		try {
			return (Entity)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public Rectangle getBoundingBox() {
		// The position is truncated to whole pixels; for example, locX 10.9 gives x 10.
		return new Rectangle((int)locX, (int)locY, width, height);
	}
	public void setBounds(int minX, int minY, int maxX, int maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public boolean isCollided() { return collided; }

	public void setCollided(boolean c) { collided = c; }

	public void setCollisionDirection(int d) { 
		// Example: 10 becomes 2 (EAST), while negative values such as CENTER and NODIRECTION pass
		// through unchanged.
		if(d>NORTHWEST) d%=8;
		collisionDirection = d; 
	}

	public int getCollisionDirection() { return collisionDirection; }

	public void setVisible(boolean v) { visible = v; }

	public void setSelectable(boolean s) { selectable = s; }

	public boolean getSelectable() { return selectable; }

	public boolean setSelected(boolean s) { return selectable; }
	// Change resource sets for an object for accessorizing
	public void setResources(Image imgs[], org.solrono.game.Sound snds[]) {
		theImgs = imgs;
		theSnds = snds;
		calcSize();
	}

	public void setState(int s) { state = s; }

	public int getState() { return state; }

	public double getLocX() { return locX; }

	public double getLocY() { return locY; }

	public double getVx() { return Vx; }

	public double getVy() { return Vy; }

	public int getWidth() { return width; }

	public int getHeight() { return height; }

	public String getHint() { return hint; }

	public void setHint(String hint) { this.hint = hint; }

	public void setWidth(int w) { width = w; }

	public void setHeight(int h) { height = h; }

	public void setShowHint(boolean showHint) { this.showHint = showHint; }

	public boolean isVisible() { return visible; }

	public boolean isAlive() { return state != DEAD; }

	public boolean isShowingHint() { return showHint; }	

	public boolean clickedInside(int x, int y) {
		// All four edges count as inside here, whereas inside(int,int) uses Rectangle.contains,
		// which excludes the right and bottom edges; a click at x = locX + width counts here but
		// not there.
		return (locX <= x) && (x <= locX + width) && 
					(locY <= y) && (y <= locY + height);
	}

	public boolean inside(int x, int y) {
		return getBoundingBox().contains(x,y);
	}

	public boolean inside(Rectangle rect) {
		return getBoundingBox().intersects(rect);
	}

	public void place(double x, double y) {
		locX = x; locY = y;
	}

	// moves by the velocity, bouncing off and pushing back inside the bounds
	public void move(double deltaTime) {
		// The bounds are tested against the position before this step, so an entity that is out of
		// bounds is moved back to the edge instead of by its velocity. Example: minX 0, bb.x -5,
		// Vx -3 makes Vx 3 and adds 5 to locX.
		Rectangle bb = getBoundingBox();
				
		if(bb.x < minX || bb.x > maxX - bb.width) {
			// Velocity flips only while the entity is still heading further out, so an entity
			// already returning keeps its direction.
			if(bb.x < minX && Vx<0 || bb.x>maxX-bb.width && Vx>0) Vx=-Vx;
			locX += bb.x < minX ? minX - bb.x : maxX - bb.width - bb.x;
		}
		else locX += deltaTime * Vx;
		if(bb.y < minY || bb.y > maxY - bb.height) {
			if(bb.y < minY && Vy<0 || bb.y > maxY-bb.height && Vy>0) Vy=-Vy;
			locY += bb.y < minY ? minY - bb.y : maxY - bb.height - bb.y;
		}
		else locY += deltaTime * Vy;
		
		// Clearing the flag here means collided only reports collisions since the last move.
		collided = false;
	}

	public void setVelocity(double dx, double dy) {
		Vx = dx;
		Vy = dy;
	}

	public void accelerate(double deltaTime, double xAccel, double yAccel) {
		setVelocity(Vx + xAccel * deltaTime, Vy + yAccel * deltaTime);
	}

	// accelerates along the current heading, or a random axis when standing still
	public void accelerate(double deltaTime, double amount) {
		double xDirection = 0, yDirection = 0;		

		// From rest, one axis and one sign are picked at random, so the push is purely horizontal
		// or purely vertical.
		if(Vx == 0 && Vy == 0) {
			int direction = 1;
			if(Math.random() > 0.5) direction = -direction;
			if(Math.random() > 0.5) xDirection = direction;
			else yDirection = direction;
		} else {
			// Unit vector of the velocity; for example, (3,4) gives (0.6,0.8), so amount times
			// deltaTime is added along the current heading.
			double v = Math.sqrt(Vx * Vx + Vy * Vy);
			xDirection = Vx / v;
			yDirection = Vy / v;
		}
		setVelocity(Vx + xDirection * amount * deltaTime, Vy + yDirection * amount * deltaTime);
	}

	// swaps velocities with e when the two overlap
	public boolean collide(Entity e) {
		Rectangle bb = getBoundingBox();
		// Overlap uses Rectangle.intersects, so boxes that only touch along an edge do not
		// collide, and an invisible entity never collides. Only this entity's collided flag is
		// set, not e's.
		if(visible && e.visible && e.inside(bb)) {
			double temp = Vx;
			Vx = e.Vx; e.Vx = temp;
			temp = Vy;
			Vy = e.Vy; e.Vy = temp;
			collided = true;
			return true;
		} else {
			return false;
		}
	}
	// e is the object we have collided into. 
	public int getCollidedDirection(Entity e) {
		// The result is the side of this box on which e lies, found from where e's edges fall and
		// which of e's corners are inside this box.
		Rectangle anotherBox = e.getBoundingBox();
		Rectangle thisBox = getBoundingBox();
		// corners of the other box
		Point p2, p3, p5, p6;
		p2 = new Point(anotherBox.x + anotherBox.width, anotherBox.y);
		p3 = new Point(anotherBox.x + anotherBox.width, anotherBox.y + anotherBox.height);
		p5 = new Point(anotherBox.x, anotherBox.y + anotherBox.height);
		p6 = new Point(anotherBox.x, anotherBox.y);
		
		// All four corners inside means e lies within this box. inside excludes the right and
		// bottom edges, so a corner on those edges does not count.
		if(inside(p2.x, p2.y) &&
			inside(p3.x, p3.y) &&
			inside(p5.x, p5.y) &&
			inside(p6.x, p6.y)) return CENTER;
		
		// e straddles this box's left edge. Example: this box (0,0,10,10) and e (-5,-5,8,8) put
		// corner (3,-5) outside and (3,3) inside, which gives NORTHWEST.
		if(p6.x<thisBox.x && thisBox.x<p2.x && p2.x<thisBox.x+thisBox.width) {
			if(inside(p2.x, p2.y)) {
				if(inside(p3.x, p3.y)) return WEST;
				else return SOUTHWEST;
			} else {
				if(inside(p3.x, p3.y)) return NORTHWEST;
				else return WEST;
			}
		}
		else if(thisBox.x<p6.x && p6.x<thisBox.x+thisBox.width && thisBox. x+thisBox.width< p2.x) {
			if(inside(p6.x, p6.y)) {
				if(inside(p5.x, p5.y)) return EAST;
				else return SOUTHEAST;
			} else {
				if(inside(p5.x, p5.y)) return NORTHEAST;
				else return EAST;
			}
		}
		else if(p6.y<thisBox.y && thisBox.y<p5.y) {
			if(inside(p5.x, p5.y)) {
				if(inside(p3.x, p3.y)) return NORTH;
				else return NORTHEAST;
			} else {
				if(inside(p3.x, p3.y)) return NORTHWEST;
				else return NORTH;
			}
		}
		else if(p6.y<thisBox.y+thisBox.height && thisBox.y+thisBox.height<p5.y) {
			if(inside(p6.x, p6.y)) {
				if(inside(p2.x, p2.y)) return SOUTH;
				else return SOUTHEAST;
			} else {
				if(inside(p2.x, p2.y)) return SOUTHWEST;
				else return SOUTH;
			}
		}
		else return NODIRECTION;
	}

	public void kill() {
		state = DEAD;
	}

	public void draw(Graphics graphics, ImageObserver observer) {
		draw(graphics, observer, 0, 0);
	}

	public void draw(Graphics graphics, ImageObserver observer, int xOffset, int yOffset) {
		drawFrame(graphics, observer, xOffset, yOffset);

		if(showHint) drawHint(graphics, xOffset, yOffset);
	}

	public synchronized void drawFrame(Graphics graphics, ImageObserver observer) {
		drawFrame(graphics, observer, 0, 0);
	}

	public synchronized void drawFrame(Graphics graphics, ImageObserver observer, int xOffset, int yOffset) {
		if(theImgs==null) return;
		
		// do AlphaComposite if necessary
		Composite oldRule=null;
		AlphaComposite myAC = ac;
		// The composite is swapped only for Graphics2D, because plain Graphics has no compositing.
		if(myAC != null && graphics instanceof Graphics2D) {
			oldRule = ((Graphics2D)graphics).getComposite();
			((Graphics2D)graphics).setComposite(myAC);
		}
		
		// draw the current cell of the sprite sheet
		graphics.drawImage(theImgs[currentImg], 
					xOffset + (int)locX, yOffset + (int)locY, 
				  	xOffset + (int)locX + width, 
				  	yOffset + (int)locY + height, 
					currentColumn*width, currentRow*height, (currentColumn+1)*width, (currentRow+1)*height,
					observer);
		
		// Restoring the previous composite stops the alpha from affecting whatever is drawn next
		// on the same Graphics.
		if(oldRule!=null && graphics instanceof Graphics2D)
			((Graphics2D)graphics).setComposite(oldRule);
	}

	public void drawHint(Graphics graphics) {
		drawHint(graphics, 0, 0);
	}

	public void drawHint(Graphics graphics, int xOffset, int yOffset) {
		Color oldColor = graphics.getColor();
		graphics.setColor(Color.gray);
		// The text is placed at the sprite's horizontal middle and 9 pixels above its top; width /
		// 2 uses integer division.
		Game.drawMessage(graphics, getHint(), new Font("Serif", Font.BOLD, 10), (int)(locX + width / 2) + xOffset, (int)(locY - 9) + yOffset);
		graphics.setColor(oldColor);
	}

	public void drawShadow(Graphics graphics, int xOffset, int yOffset) {
		// draw a faint oval over the bounding box
		Color oldColor = graphics.getColor();
		// Alpha 16 out of 255 makes the shadow nearly transparent.
		graphics.setColor(new Color(0, 0, 0, 16));

		Rectangle bb = getBoundingBox();

		graphics.fillOval(bb.x + xOffset, bb.y + yOffset, bb.width, bb.height);
		graphics.setColor(oldColor);
	}

	public void drawBoundingBox(Graphics graphics, int xOffset, int yOffset) {
		// outline the bounding box
		Color oldColor = graphics.getColor();
		graphics.setColor(Color.gray);
		Rectangle bb = getBoundingBox();

		graphics.drawRect(bb.x + xOffset, bb.y + yOffset, bb.width, bb.height);
		graphics.setColor(oldColor);
	}

	public void setAlphaComposite(float alpha) {
		setAlphaComposite(AlphaComposite.SRC_OVER,alpha);
	}

	public synchronized void setAlphaComposite(AlphaComposite ac) {
		this.ac = ac;
	}

	public synchronized void setAlphaComposite(int rule, float alpha) {
		this.ac = AlphaComposite.getInstance(rule, alpha);
	}

	public AlphaComposite getAlphaComposite() {return ac;}

	/**
	 * Called by the toolkit for images that calcSize measured; returning false asks it to send no
	 * further notifications for that image.
	 */
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
		if((flags&WIDTH) != 0) width=w;
		if((flags&HEIGHT) != 0) height=h;
		return false;
	}

	public String toString() {
		// Space-separated fields in the exact order fromString reads them; images, sounds, the
		// hint, the alpha and the sprite cell are not included.
		return  locX + " " + locY + " "
					+ width + " " + height + " "
					+ minX + " " + minY + " " 
					+ maxX + " " + maxY + " " 
					+ Vx + " " + Vy + " " 
					+ mass + " " 
					+ visible+ " " + selectable + " " 
					+ collided + " " + collisionDirection + " " 
					+ state + " " + currentImg;
	}

	public void fromString(Scanner scan) {
		locX = scan.readDouble(); locY = scan.readDouble();
		width = scan.readInt(); height = scan.readInt();
		minX = scan.readInt(); minY = scan.readInt();
		maxX = scan.readInt(); maxY = scan.readInt();
		Vx = scan.readDouble(); Vy = scan.readDouble();
		mass = scan.readDouble();
		setVisible(scan.readBoolean()); setSelectable(scan.readBoolean());
		collided = scan.readBoolean(); 
		collisionDirection = scan.readInt();
		state = scan.readInt();
		currentImg = scan.readInt();
	}

	/**
	 * The field order must match write exactly; a short stream makes DataInputStream throw
	 * EOFException, and fields already read stay overwritten.
	 */
	public void read(DataInputStream in) throws IOException {
		locX = in.readDouble(); locY = in.readDouble();
		width = in.readInt(); height = in.readInt();
		minX = in.readInt(); minY = in.readInt();
		maxX = in.readInt(); maxY = in.readInt();
		Vx = in.readDouble(); Vy = in.readDouble();
		mass = in.readDouble();
		setVisible(in.readBoolean()); setSelectable(in.readBoolean());
		collided = in.readBoolean(); 
		collisionDirection = in.readInt();
		state = in.readInt();
		currentImg = in.readInt();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeDouble(locX); out.writeDouble(locY);
		out.writeInt(width); out.writeInt(height);
		out.writeInt(minX); out.writeInt(minY);
		out.writeInt(maxX); out.writeInt(maxY);
		out.writeDouble(Vx); out.writeDouble(Vy);
		out.writeDouble(mass);
		out.writeBoolean(visible); out.writeBoolean(selectable);
		out.writeBoolean(collided);
		out.writeInt(collisionDirection);
		out.writeInt(state);
		out.writeInt(currentImg);
	}

	// orders by top edge, then by x position
	public boolean precedes(Object anotherOne) {
		// Example: tops at y 10 and y 20 make the first precede; equal tops are ordered by locX,
		// and a non-Entity argument always gives false.
		if(!(anotherOne instanceof Entity)) return false;
		int a = getBoundingBox().y;
		int b = ((Entity)anotherOne).getBoundingBox().y;
		if(a==b) return getLocX() < ((Entity)anotherOne).getLocX();
		else return a < b;
	}

}
