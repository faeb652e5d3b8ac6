/*
 * Draws a clickable sprite from a one-row sheet of two frames, where column 1 shows it enabled and
 * column 0 disabled; calcSize takes half the first image's width as one frame, and place centres
 * that frame on a point.
 */
import java.awt.Image;

import org.solrono.game.Entity;
import org.solrono.game.Sound;

public class Chat extends Entity {
  protected boolean enabled = true;

  public static final int ENABLED=1, DISABLED=0;

  public Chat(int x, int y) {
    super(x, y);
  }
  
  public Chat(int x, int y, Image img, Sound snd) {
    super(x, y, img, snd);
  }

  public Chat(int x, int y, Image[] imgs, Sound[] snds) {
    super(x, y, imgs, snds);
  }

  public void setEnabled(boolean b) {
    enabled = b;
    if(enabled) currentColumn = ENABLED;
    else currentColumn = DISABLED;
  }

  public boolean getEnabled() {return enabled;}

  public void calcSize() {
    height = theImgs[0].getHeight(this);
    width = theImgs[0].getWidth(this)/2;
  }

  public void place(double x, double y) {
    locX = x - width/2;
    locY = y - height/2;
  }

  public boolean clickedInside(int x, int y) {
    return visible && super.clickedInside(x,y);
  }
}
