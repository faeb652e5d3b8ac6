import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

/*------------------------------------------------------------------------------
 *
 *	Descriptions:
 *		Draws a simple shape that looks like a rectangle with rounded corner.
 *		Note that width and height can be both negative or positive!
 *		
 *
 *----------------------------------------------------------------------------*/
public class RectangleShape extends ShapeEntity
{

	// interface

	/* Constructor */
	public RectangleShape()
	{
		super();
		// The default shape is black. Constructors that take a size and color pass the color to
		// ShapeEntity.
		setColor(Color.black);
	}

	/* Constructor */
	public RectangleShape(int x, int y)
	{
		super();
		setColor(Color.black);
		locX = x;
		locY = y;
	}
	
	/* Constructor */
	public RectangleShape(int size, int color, int alpha)
	{
		super(size, color, alpha);
	}

	/* Constructor */
	public RectangleShape(int size, int color, int alpha, int x, int y)
	{
		super(size, color, alpha);
		locX = x;
		locY = y;
	}


	/**
	 *  	Draw getShape to offscreen gfx
	 */
	public void draw(Graphics gfx, ImageObserver imageHandler, int x, int y)
	{
		Color oldColor = gfx.getColor();
		gfx.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
		Rectangle bounds = getBoundingBox();
		// The stroke size also serves as the corner arc diameter, so a larger stroke gives rounder
		// corners.
		gfx.fillRoundRect(bounds.x+x, bounds.y+y, bounds.width, bounds.height, (int)size, (int)size);
		gfx.setColor(oldColor);
	}
	

	/**
		Draw a hint for this shape. In this instance, this means a
		simple bounding box.
		If activated it will draw bounding lines around the shape
	*/
	public void drawHint(Graphics gfx, int x, int y)
	{
		// Subclasses can override drawActivatedBoundingBox, and drawHint then uses their version.
		if (activated)
		{
			drawActivatedBoundingBox(gfx, x, y);
		}
		else
		{
			drawBoundingBox(gfx, x, y);
		}
	}

	// implementation
	
	/**
	 * override function to draw activate/unactivated difference
	 */
	public void drawActivatedBoundingBox(Graphics gfx, int x, int y)
	{
		Color oldColor = gfx.getColor();
		gfx.setColor(Color.red);
		// draw bounding box to offscreen image
		Rectangle bounds = getBoundingBox();
		gfx.drawRect(bounds.x+x, bounds.y+y, bounds.width, bounds.height);
		gfx.setColor(oldColor);
	}

	
	/**
	 *  	Get the bounding box of this ShapeEntity.
	 *  Note, in this subclass, which allows negative
	 * widths and heights, we handle that via this 'getBoundingBox'
	 * function. A negative width or height moves the upper-left
	 * corner accordingly, so the returned width and height are
	 * always positive.
	 */
	public Rectangle getBoundingBox()
	{
		Rectangle r = super.getBoundingBox();
		// A negative width means locX is the right edge. For example, locX 50 with width -20 gives
		// x 30 and width 20.
		if (width < 0)
		{
			r.width = java.lang.Math.abs(width);
			r.x = (int)locX + width;
		}
		if (height < 0)
		{
			r.height = java.lang.Math.abs(height);
			r.y = (int)locY + height;
		}
		return r;
	}



	/**
	 *  	Check if a given location is within this entity's activation
	 *  rectangle. The 'locX', 'locY' fields give one corner of the
	 *  	box, and 'width' and 'height' (which may be negative) give
	 *  	its extent from that corner.
	 */
	public boolean clickedInside(int mouse_x, int mouse_y)
	{
		boolean b1 = false;
		boolean b2 = false;
		// These tests use the raw corner and signed extent, not getBoundingBox. With a negative
		// extent the corner itself is excluded, because the comparisons are strict.
		if (width >= 0) b1 = (locX <= mouse_x) && (mouse_x <= locX + width);
		else b1 = (locX > mouse_x) && (mouse_x > locX + width);
		if (height >= 0) b2 = (locY <= mouse_y) && (mouse_y <= locY + height);
		else b2 = (locY > mouse_y) && (mouse_y > locY + height);

		return (b1 && b2);
	}



}// End Class RectangleShape
