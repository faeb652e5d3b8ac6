/*
 * Adds a size, an opaque RGB color and a separate alpha value to an entity, and moves it by its
 * velocity while forcing its bounding box back inside the minX..maxX and minY..maxY area. Both the
 * text form (toString/fromString) and the binary form (write/read) append size, color and alpha
 * after the superclass fields in that same order, so each reader must consume exactly what its
 * writer produced.
 */
import java.awt.Color;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.solrono.doc.Scanner;
import org.solrono.game.Entity;

/** An Entity with some extra display properties such as color and size.<p>

*/
public class ShapeEntity extends Entity{
    protected double size;
    protected int alpha;
    protected Color color;

    public boolean activated = false;

    public ShapeEntity(){
        setSize(4);
        setColor(Color.black);
        // Assigning alpha directly, here and in the other constructors and readers, does not make
        // the setAlphaComposite call that setAlpha makes.
        alpha = 255;
    }

    public ShapeEntity(float size, Color color, int alpha){
        setSize(size);
        setColor(color);
        this.alpha = alpha;
    }

    public ShapeEntity(float size, int color, int alpha){
        setSize(size);
        setColor(color);
        this.alpha = alpha;
    }

    public boolean getActivated(){
        return activated;
    }

    public void setActivated(boolean val){
        activated = val;
    }

    public void addPoint(int x, int y){
    }

    public boolean removePoint(int index){
        return false;
    }

    public double getSize(){
        return size;
    }

    public void setSize(double size){
        this.size = size;
    }

    public Color getColor(){
        return color;
    }

    public void setColor(Color color){
        this.color = color;
    }

    public void setColor(int color){
        // new Color(int) keeps only the low 24 RGB bits and is always opaque, so the alpha byte
        // inside a stored getRGB value is dropped and transparency lives only in the alpha field.
        this.color = new Color(color);
    }

    public int getAlpha(){
        return alpha;
    }

    public void setAlpha(int alpha){
        this.alpha = alpha;
        setAlphaComposite(this.alpha/255.0f);
    }

    public void move(double time){
        Rectangle bBox = getBoundingBox();

        double deltaX=0, deltaY=0;

        if(bBox.x >= minX && bBox.x <= maxX - bBox.width){
            deltaX += time * Vx;
        }
        else{
            /*bounce only when still heading further out of bounds*/
            if((bBox.x < minX && Vx < 0) ||
                    (bBox.x > maxX - bBox.width && Vx > 0))
                Vx = -Vx;
            // When the box is out of range, no velocity step is taken and the box is snapped back
            // instead. Example: minX 0, maxX 100, width 10 and x 95 give (100-10)-95 = -5, moving
            // the box to x 90; x -3 gives 0-(-3) = +3.
            deltaX +=  (bBox.x < minX ? (minX - bBox.x):(maxX - (bBox.width)) - bBox.x);
        }

        if(bBox.y >= minY && bBox.y <= maxY - bBox.height){
            deltaY += time * Vy;
        }
        else{
            if((bBox.y < minY && Vy < 0) ||
                    (bBox.y > maxY - bBox.height && Vy > 0))
                Vy = -Vy;
            deltaY +=  (bBox.y < minY ? (minY - bBox.y):(maxY - (bBox.height)) - bBox.y);
        }

        place(locX + deltaX,locY + deltaY);
        collided = false;
    }

    public String toString(){
        return  super.toString() + " "+ size+ " "+color.getRGB() + " "+alpha;
    }

    public void fromString(Scanner scanner){
        super.fromString(scanner);
        setSize(scanner.readDouble());
        setColor(scanner.readInt());
        alpha = scanner.readInt();
    }

    public void write(DataOutputStream stream)throws IOException{
        super.write(stream);
        stream.writeDouble(size);
        stream.writeInt(color.getRGB());
        stream.writeInt(alpha);
    }

    public void read(DataInputStream stream)throws IOException{
        super.read(stream);
        setSize(stream.readDouble());
        setColor(stream.readInt());
        alpha = stream.readInt();
    }

}
