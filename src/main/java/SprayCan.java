/*
 * Stores a shape as a list of integer points plus a matching GeneralPath, so the path can be drawn
 * directly while the list is hit-tested, serialized and edited. addPoint, removePoint, place,
 * fromString and read each update both structures together, so any new edit must keep them in
 * step. Drawing uses a round stroke as wide as size, a single point becomes a filled circle of
 * that diameter, and the bounding box is the path bounds padded by size.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.solrono.doc.Scanner;

/** An ShapeEntity that moves like a sprite, but is drawn like
a polyline or a locus of points.<p>

@see ShapeEntity
*/
public class SprayCan extends ShapeEntity{
    protected PointVector points = new PointVector();
    protected GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    /**
     * Must keep no initializer: the superclass constructor calls the overridden setSize, which
     * assigns this field before SprayCan's own initializers run, and an initializer here would
     * overwrite that stroke.
     */
    protected BasicStroke stroke;

    public SprayCan(){
        setSize(4);
        setColor(Color.black);
        alpha = 255;
    }

    public SprayCan(float size, Color color, int alpha){
        super(size,color,alpha);
    }

    public SprayCan(float size, int color, int alpha){
        super(size,color,alpha);
    }

    public void setSize(double size){
        super.setSize(size);
        stroke = new BasicStroke((float)size,
                BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    /** We automatically update our polyline when adding a point.<p>
    */
    public void addPoint(int x, int y){
        if(points.size()==0)
            polyline.moveTo(x,y);
        else polyline.lineTo(x,y);

        points.addElement(new Point(x,y));
        // Recomputing dimensions moves locX/locY to the padded path corner, so adding a point can
        // shift the entity's location.
        refreshDimensions();
    }

    public Point getPoint(int index){
        if(index < 0 || index >= points.size() || points.size()==0)
            return null;
        else return (Point)points.get(index);
    }

    /** We also automatically update our polyline when removing a point.<p>
    */
    public boolean removePoint(int index){
        if(index < 0 || index >= points.size() || points.size() == 0)
            return false;
        else {
            points.removeElementAt(index);
            // A GeneralPath cannot drop a single vertex, so it is cleared and rebuilt from the
            // remaining points in order.
            polyline.reset();
            for(int i=0; i < points.size(); i++){
                Point pt = (Point)points.get(i);
                if(i==0)
                    polyline.moveTo(pt.x,pt.y);
                else polyline.lineTo(pt.x,pt.y);
            }
            refreshDimensions();
            return true;
        }
    }

    /**
    override place to translate points
    */
    public void place(double locX, double locY){
        double dX = locX - this.locX;
        double dY = locY - this.locY;

        this.locX = locX;
        this.locY= locY;

        Point point;
        for(int index = 0; index < points.size(); index++){
            point = (Point)points.get(index);
            // Points move by the truncated whole-pixel delta, while the path below moves by the
            // exact double delta, so fractional moves shift the two by different amounts.
            point.translate((int)dX,(int)dY);
        }

        polyline.transform(new AffineTransform(1,0,0,1,dX,dY));
    }

    /**
    hit test against the points and the segments between them
    */
    public boolean clickedInside(int x, int y){
        boolean inside=false;

        /*squared half of the stroke width, at least 1*/
        double dist = (size * size) / 4.0;
        // This value is compared against squared distances: size 4 gives 4, so clicks closer than
        // 2 pixels hit, while size 1 gives 0.25 and is raised to a 1-pixel radius.
        if(dist < 1)
            dist = 1.0;

        /*do we have just one point*/
        if(points.size()==1){
            inside = Point2D.distanceSq(
                (int)(((Point)points.get(0)).getX()),(int)(((Point)points.get(0)).getY()),
                x,y) < dist;
        }

        // With two or more points, each consecutive segment is tested until one hits; with zero
        // points neither check runs and the result is false.
        for(int index = 0; index < points.size()-1 && !inside; index++)
            if(Line2D.ptSegDistSq(
                (int)(((Point)points.get(index)).getX()),
                (int)(((Point)points.get(index)).getY()),
                (int)(((Point)points.get(index+1)).getX()),
                (int)(((Point)points.get(index+1)).getY()),
                x, y) < dist) inside = true;
        return inside;
    }

    /**
    update width and height based on polyline
    */
    public void refreshDimensions(){
        Rectangle boundingBox = polyline.getBounds();
        width = boundingBox.width + (int)size;
        height = boundingBox.height + (int)size;
        // Example: points (10,10) and (30,20) with size 4 give bounds 10,10 of 20x10, so width 24,
        // height 14 and location (8,8), half a stroke outside the path.
        locX = boundingBox.x - (size/2.0);
        locY = boundingBox.y - (size/2.0);
    }

    public int getNumPoints(){
        return points.size();
    }

    public Rectangle getBoundingBox(){
        Rectangle boundingBox = polyline.getBounds();
        boundingBox.x = (int)(boundingBox.x - size / 2.0);
        boundingBox.y = (int)(boundingBox.y - size / 2.0);
        boundingBox.width = (int)(boundingBox.width + size);
        boundingBox.height = (int)(boundingBox.height + size);
        // A single point with a size below 1 would give a zero-sized box, so it is clamped to 1 to
        // keep the box non-empty for bounds checks such as move.
        if(boundingBox.width <= 0) boundingBox.width = 1;
        if(boundingBox.height <= 0) boundingBox.height = 1;
        return boundingBox;
    }

    public void draw(Graphics gr, ImageObserver obs, int transX, int transY){
        Color oldPaint = gr.getColor();
        Stroke oldStroke = ((Graphics2D)gr).getStroke();
        ((Graphics2D)gr).setStroke(this.stroke);

        // The stored color is opaque, so the alpha field is combined with its RGB here to form the
        // actual paint.
        Color usePaint = new Color(color.getRed(),
            color.getGreen(),color.getBlue(),alpha);
        gr.setColor(usePaint);

        drawLines(gr,transX,transY,size);

        gr.setColor(oldPaint);
        ((Graphics2D)gr).setStroke(oldStroke);
    }

    public void drawHint(Graphics gr, int transX, int transY){
        if(activated)
            drawActivated(gr, transX, transY);
        else drawBoundingBox(gr, transX, transY);
    }

    /**
    draws the shape as a thin gray outline to mark it as selected
    */
    public void drawActivated(Graphics gr, int transX, int transY){
        Color oldPaint = gr.getColor();
        gr.setColor(Color.gray);
        ((Graphics2D)gr).setStroke(new BasicStroke(1,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        // Passing 1 as the size makes a single point show as a 1-pixel dot instead of a full-size
        // circle.
        drawLines(gr,transX,transY,1);
        gr.setColor(oldPaint);
    }

    /**
     * Points are in canvas coordinates. transX/transY offset them for the view, either added to
     * the circle's corner or applied to the graphics around drawing the path and undone
     * afterwards.
     */
    protected void drawLines(Graphics gr, int transX, int transY, double size){
        int numPts = points.size();

        if(numPts <= 0) return;
        else if(numPts == 1){
            int pointX = (int)((Point)points.get(0)).getX();
            int pointY = (int)((Point)points.get(0)).getY();
            ((Graphics2D)gr).fill(new Ellipse2D.Double(
            pointX + transX - (size / 2.0),pointY + transY - (size / 2.0),
            size,size));
        }
        else{
            ((Graphics2D)gr).translate(transX,transY);
            ((Graphics2D)gr).draw(polyline);
            ((Graphics2D)gr).translate(-transX,-transY);
        }
    }

    public String toString(){
        // Writes the count and then each x y pair. getX returns a double, so coordinates appear
        // with a decimal part, which fromString reads back as doubles and truncates.
        String ptstr = points.size() + " ";
        for(int index = 0; index < points.size(); index++){
            Point point = (Point)points.get(index);
            ptstr += point.getX()+" ";
            ptstr += point.getY()+" ";
        }
        return  super.toString() + " "+ptstr;
    }

    public void fromString(Scanner scanner){
        super.fromString(scanner);
        int numPoints = scanner.readInt();
        // Any earlier points are dropped from the list and the path.
        points = new PointVector();
        polyline.reset();
        for(int i=0; i < numPoints; i++){
            // Each addPoint extends the path and calls refreshDimensions, so the final location
            // comes from the points rather than from what super.fromString read.
            addPoint((int)scanner.readDouble(),(int)scanner.readDouble());
        }
    }

    public void write(DataOutputStream stream)throws IOException{
        super.write(stream);
        stream.writeInt(points.size());
        for(int index = 0; index < points.size(); index++){
            Point point = (Point)points.get(index);
            stream.writeDouble(point.getX());
            stream.writeDouble(point.getY());
        }
    }

    public void read(DataInputStream stream)throws IOException{
        super.read(stream);
        int numPoints = stream.readInt();
        // After the superclass fields, the binary layout is an int count followed by two doubles
        // per point, mirroring write.
        points = new PointVector();
        polyline.reset();
        for(int i=0; i < numPoints; i++){
            addPoint((int)stream.readDouble(),(int)stream.readDouble());
        }
    }

}
