import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

/*------------------------------------------------------------------------------
 *
 *	Descriptions:
 *	The drawable selector. It is not a real shape. It is responsible for drawing 
 *	the selecting rectangle; its width and height may be negative.
 *
 *----------------------------------------------------------------------------*/

public class Selector extends ShapeEntity{


	public Selector(int initX, int initY){
		super();
		// The selector is drawn as a gray bounding box only, with no fill.
		setColor(Color.gray);
		locX = initX;
		locY = initY;
	}

	/**
	 *  	Draw getShape to offscreen gfx
	 */
	public void draw(Graphics gfx, ImageObserver imageHandler, int x, int y){
		drawBoundingBox(gfx, x, y);
	}



	/**
	 *  	Get the bounding box of this ShapeEntity.
	 */
	public Rectangle getBoundingBox(){
		Rectangle r = super.getBoundingBox();
		// This applies the same sign handling as RectangleShape: a negative extent moves the
		// origin, so the returned size is positive.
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



}
