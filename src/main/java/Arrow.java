/*
 * Draws a clickable sprite from a sheet of two rows, enabled and disabled, by four direction
 * columns; calcSize derives one frame's size from the first image, and place centres that frame on
 * a point.
 */
import java.awt.Image;

import org.solrono.game.Entity;
import org.solrono.game.Sound;

public class Arrow extends Entity {
  protected int direction = -1;
  protected boolean enabled = true;

  public static final int ENABLED=0, DISABLED=1;

  public Arrow(int x, int y) {
    super(x, y);
  }

  public Arrow(int x, int y, Image img, Sound snd) {
    super(x, y, img, snd);
  }

  public Arrow(int x, int y, Image[] imgs, Sound[] snds) {
    super(x, y, imgs, snds);
  }

  public void setEnabled(boolean b) {
    enabled = b;
    if(enabled) currentRow = ENABLED;
    else currentRow = DISABLED;
  }

  public boolean getEnabled() {return enabled;}

  public void calcSize() {
    if((theImgs == null) || (theImgs[0] == null)) return;

    height = theImgs[0].getHeight(this)/2;
    width = theImgs[0].getWidth(this)/4;
  }

  public void setDirection(int d) {
    // Directions run 0 to 7 with two per column, so 9 wraps to 1 and lands in column 0, and 5
    // lands in column 2.
    if(d > 7) d = d % 8; // Account for angle > 360 degrees.

    direction = d;
    currentColumn = direction/2;
  }

  public int getDirection() {return direction;}

  public void place(double x, double y) {
    locX = x - width/2;
    locY = y - height/2;
  }

  public boolean clickedInside(int x, int y) {
    return visible && super.clickedInside(x,y);
  }
}
