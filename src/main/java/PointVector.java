import java.awt.Point;
import java.util.Vector;

/** A class designed to hold java.awt.Points */
public class PointVector extends Vector {
  /**
   * Null points are dropped silently.
   */
  public void add(Point p) {
    if (p != null)
      super.addElement(p);
  }
}
