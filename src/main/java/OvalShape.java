/*
 * Draws and hit-tests a filled ellipse using the inherited fields locX, locY, width, height, color
 * and alpha. Width or height may be negative, so getBoundingBox normalises the rectangle and both
 * the fill and the outline get positive sizes. draw fills with the shape's alpha. drawHint
 * outlines the same box in red or gray depending on activation. Both restore the Graphics colour
 * afterwards, so later drawing on the shared offscreen Graphics is unaffected.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

public class OvalShape extends ShapeEntity {
  public OvalShape() {
    setColor(Color.black);
  }
  
  public OvalShape(int x, int y) {
    setColor(Color.black);
    locX = x;
    locY = y;
  }

  public OvalShape(int size, int color, int alpha) {
    super(size,color,alpha);
  }
  
  public OvalShape(int size, int color, int alpha, int x, int y) {
    super(size,color,alpha);
    locX = x;
    locY = y;
  }
  
  public void draw(Graphics offG, ImageObserver img, int _X, int _Y) {
    Color prevColor = offG.getColor();

    // A new Color is built so that transparency comes from the separate alpha field rather than
    // from whatever alpha the stored color carries.
    offG.setColor(new Color(color.getRed(),color.getGreen(),color.getBlue(), alpha));
    Rectangle bbox = getBoundingBox();
    // Offsets _X/_Y shift the shape into the caller's coordinate space without changing its stored
    // position.
    offG.fillOval(bbox.x + _X, bbox.y + _Y, bbox.width, bbox.height);

    offG.setColor(prevColor);
  }

  public void drawHint(Graphics offG, int _X, int _Y) {
    if (activated) {
      drawBoundingOval(offG, _X, _Y, Color.red);
    } else {
      drawBoundingOval(offG, _X, _Y, Color.gray);
    }
  }

  public void drawBoundingOval(Graphics offG, int _X, int _Y, Color col) {
    Color prevColor = offG.getColor();

    offG.setColor(col);
    Rectangle bbox = getBoundingBox();
    offG.drawOval(bbox.x + _X, bbox.y + _Y, bbox.width, bbox.height);

    offG.setColor(prevColor);
  }

  public Rectangle getBoundingBox() {
    Rectangle bbox = super.getBoundingBox();
    // A negative width means the shape extends left of locX; with locX 100 and width -30 the box
    // becomes x 70, width 30.
    if (width < 0) {
      bbox.width = Math.abs(width);
      bbox.x = (int) locX + width;
    }
    if (height < 0) {
      bbox.height = Math.abs(height);
      bbox.y = (int) locY + height;
    }

    return bbox;
  }

  /**
   * Tests the point against the ellipse equation centred on the middle of the width×height area;
   * with width 40, height 20 at the origin, (20,10) gives cX = cY = 0 and counts as inside, while
   * boundary points give exactly 1.0 and do not.
   */
  public boolean clickedInside(int x, int y) {
    double cX, cY;
    
    cX = x - locX - width/2;
    cY = y - locY - height/2;
    
    if ((cX*cX)/((width*width)/4.0) + (cY*cY)/((height*height)/4.0) < 1.0) 
      return true;
      
    return false;
  }
}
