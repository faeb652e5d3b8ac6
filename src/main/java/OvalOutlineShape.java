import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.ImageObserver;

/**
 * Oval drawn as an outline of stroke width size rather than filled.
 */
public class OvalOutlineShape extends OvalShape
{
	public OvalOutlineShape(){ super(); }
	public OvalOutlineShape(int x, int y) {	super(x, y);}
	public OvalOutlineShape( int size, int color, int alpha ) {super( size, color, alpha ); }
	public OvalOutlineShape(int x, int y, int w, int h, int size) {	super(x, y); width = w; height = h; setSize(size); }

	public void draw( Graphics g, ImageObserver observer, int xOffset, int yOffset )
	{
		//take care of existing state
		Color origColor = g.getColor();
		
		g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));

		Rectangle r = getBoundingBox();

		//now draw the outline
		//stroke is centered over the line the shape is drawn on
		//so it will draw a line of width equal to size centered
		//over the circle which has a diameter of width;
		Stroke origStroke = ((Graphics2D) g).getStroke();
		
		((Graphics2D) g).setStroke(new BasicStroke( (float) size, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND ) );
		
		g.drawOval( r.x + xOffset, r.y + yOffset, r.width, r.height );
		
		((Graphics2D) g).setStroke(origStroke);
			
		g.setColor( origColor );
	}

	/**
	 * Hit test on the stroke ring: inside the ellipse grown by size and outside the one shrunk by
	 * size. Width 100, size 10 gives semi-axes 55 and 45.
	 */
	public boolean clickedInside(int x, int y)
	{
		// Offsets from the oval's centre.
		double x1 = x - this.locX - width/2;
		double y1 = y - this.locY - height/2;
		
		double aInside = Math.abs(width) - size;
		double bInside = Math.abs(height) - size;
		double aOutside = Math.abs(width) + size;
		double bOutside = Math.abs(height) + size;
		
		return (((x1 * x1) / (aOutside*aOutside/4) + 
				 (y1 * y1) / (bOutside*bOutside/4) <= 1) &&
				(x1 * x1) / (aInside*aInside/4) + 
				(y1 * y1) / (bInside*bInside/4) >= 1);
	}
}
