import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.ImageObserver;

/*------------------------------------------------------------------------------
 *
 *	Descriptions:
 *		Draws an shape that looks like a rectangle outline with rounded corner.
 *		
 *
 *----------------------------------------------------------------------------*/
public class RectangleOutlineShape extends RectangleShape
{

//////////////////////////////////////////////// INTERFACE


	/* Constructor */
	public RectangleOutlineShape()
	{
		super();
	}
	
	/* Constructor */
	public RectangleOutlineShape(int x, int y)
	{
		super(x, y);
	}

	/* Constructor */
	public RectangleOutlineShape(int size, int color, int alpha)
	{
		super(size, color, alpha);
	}

	/* Constructor */
	public RectangleOutlineShape(int size, int color, int alpha, int x, int y)
	{
		super(size, color, alpha, x, y);
	}


	/**
	 *  	Draw getShape to offscreen gfx
	 */
	public void draw(Graphics gfx, ImageObserver imageHandler, int x, int y)
	{
		// The fill color's alpha comes from the shape's own alpha, so outlines fade the same way
		// filled rectangles do.
		drawBoundingBox(gfx, x, y, new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
	}
	

//////////////////////////////////////////////// IMPLEMENTATION	
	/**
	 * override function to draw activate/unactivated difference
	 */
	public void drawActivatedBoundingBox(Graphics gfx, int x, int y)
	{
		drawBoundingBox(gfx, x, y, Color.red);
	}

	/**
	 *  	Draw the bounding box to offscreen gfx
	 */
	public void drawBoundingBox(Graphics gfx, int x, int y, Color color)
	{
		Color oldColor = gfx.getColor();
		gfx.setColor(color);
		// draw bounding box to offscreen image
		Rectangle bounds = getBoundingBox();

		// The stroke is swapped only for this call and restored afterwards, so other shapes drawn
		// with the same Graphics keep their width.
		Stroke oldStroke = ((Graphics2D)gfx).getStroke();
		((Graphics2D)gfx).setStroke(new BasicStroke((float)size, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// The box from getBoundingBox always has a non-negative width and height, so drawRect is
		// given a proper rectangle even when the shape was dragged up or left.
		gfx.drawRect(bounds.x + x, bounds.y + y, bounds.width, bounds.height);
		((Graphics2D)gfx).setStroke(oldStroke);
			
		gfx.setColor(oldColor);
	}


	/**
	 *  	Check if a given location lies on this shape's outline, i.e.
	 *  	within half the stroke size of one of its edges. 'locX', 'locY'
	 *  	give one corner of the box; 'width' and 'height' may be negative.
	 */
	public boolean clickedInside(int mouse_x, int mouse_y)
	{
		boolean x_inside = false;
		boolean y_inside = false;
		boolean x_box = false;
		boolean y_box = false;
		// Half the stroke width, truncated. For example, a size of 5 gives 2, so a click up to 2
		// pixels outside an edge still counts.
		int imageSizeFix = (int)((float)size/2f);
		// check x bounds
		if (width >= 0) x_inside = (locX-imageSizeFix <= mouse_x) && (mouse_x <= locX + width+imageSizeFix);
		else x_inside = (locX+imageSizeFix > mouse_x) && (mouse_x > locX + width-imageSizeFix);

		// check y bounds
		if (height >= 0) y_inside = (locY-imageSizeFix <= mouse_y) && (mouse_y <= locY + height+imageSizeFix);
		else y_inside = (locY+imageSizeFix > mouse_y) && (mouse_y > locY + height-imageSizeFix);
		
		// The first test only checks the box grown by the stroke. The edge tests below then take
		// out the hollow interior.
		if ( x_inside && y_inside )
		{
			// check x_box bounds
			if (width >= 0) x_box = (locX-imageSizeFix <= mouse_x) && (locX + imageSizeFix >= mouse_x) || 
									(mouse_x >= locX + width-imageSizeFix) && (mouse_x <= locX + width+imageSizeFix);
			else x_box = (locX+imageSizeFix > mouse_x) && (locX-imageSizeFix < mouse_x) || 
									(mouse_x < locX + width+imageSizeFix) && (mouse_x > locX + width-imageSizeFix);
			
			// A hit on a left or right edge band is enough. Otherwise the click must fall on the
			// top or bottom band.
			if ( x_box )
				return true;
	
			// check y_box bounds
			if (height >= 0) y_box = (locY-imageSizeFix <= mouse_y) && (locY + imageSizeFix >= mouse_y) || 
										(mouse_y >= locY + height-imageSizeFix) && (mouse_y <= locY + height+imageSizeFix);
			else y_box = (locY+imageSizeFix > mouse_y) && (locY-imageSizeFix < mouse_y) || 
									(mouse_y < locY + height+imageSizeFix) && (mouse_y > locY + height-imageSizeFix);
	
			return y_box;
		}
		else
		{
			// Clicks outside the grown box never hit the outline.
			return false;
		}
	}

}// End Class RectangleOutlineShape
