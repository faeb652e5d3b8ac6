/*
 * Holds an editable string that is drawn as a shape entity. Each edit or size change sets the
 * refreshDimensions flag. The next draw or drawCursor then recomputes width and height from the
 * string bounds of a bold serif font sized from size. The text is serialized after the superclass
 * fields, as length plus text in toString, or as an int count plus UTF-16 chars through the data
 * streams.
 */
import java.awt.Color;

import org.solrono.game.Game;

public class Text extends ShapeEntity
{
    // instance variables
    protected String textString = "";
    /**
     * Set by every size or text change and cleared only by refreshDimensions(), so width and
     * height stay stale until the next draw or drawCursor.
     */
    protected boolean refreshDimensions = false;
    
    /**
     * Character index of the cursor; any value outside 0..length-1 puts the cursor after the last
     * character.
     */
    public int cursorLocation = 0;
    
    public Text()
    {
        // setSize is this class's override, so the refresh flag is already set when construction
        // ends.
        this.setSize(12.0);
        this.setColor(Color.black);
        this.alpha = 255;
    }
    
    public Text(int size, Color color, int alpha)
    {
        this.setSize(size);
        this.setColor(color);
        this.alpha = alpha;
    }
    
    public Text(int size, int color, int alpha)
    {
        this.setSize(size);
        this.setColor(color);
        this.alpha = alpha;
    }
    
    public Text(int size, Color color, int alpha, String text)
    {
        this(size, color, alpha);
        this.textString = text;
    }
    
    public Text(int size, int color, int alpha, String text)
    {
        this(size, color, alpha);
        this.textString = text;
    }
    
    public void setSize(double newSize)
    {
        super.setSize(newSize);
        this.refreshDimensions = true;
    }
    
    public String getText()
    {
        return this.textString;
    }
    
    /**
     * A code of -1 deletes the last character whatever charLoc is; any other code is cast to char
     * (low 16 bits) and inserted at charLoc.
     */
    public void addPoint(int code, int charLoc)
    {
        if (code == -1)
            this.removeLastCharacter();
        else
            this.addCharacter((char)code, charLoc);
    }
    
    /**
     * charLoc is ignored and true is returned even when the text was already empty.
     */
    public boolean removePoint(int charLoc)
    {
        this.removeLastCharacter();
        return true;
    }
    
    // text specific functions
    public void addCharacter(char ch, int charLoc)
    {
        // Inserts only for an index inside the text, and -1 or any index at or past the end
        // appends; for example "abc" with 'x' at 1 gives "axbc", and at 3 gives "abcx".
        if (charLoc < this.textString.length() && charLoc != -1)
            this.textString = this.textString.substring(0, charLoc) + ch + this.textString.substring(charLoc);
        else
            this.textString += ch;
        
        this.refreshDimensions = true;
    }
    
    public void removeLastCharacter()
    {
        // Lengths 1 and 0 both end as "", so deleting from empty text does nothing.
        if (this.textString.length() > 1)
            this.textString = this.textString.substring(0, this.textString.length()-1);
        else
            this.textString = "";
        
        this.refreshDimensions = true;
    }
    
    public void draw(java.awt.Graphics g, java.awt.image.ImageObserver obs, int x, int y)
    {
        // create the font
        java.awt.Font textFont = new java.awt.Font("Serif", java.awt.Font.BOLD, (int)(this.size));
        
        // recalculate those dimensions
        if (this.width <= 0 || this.height <= 0 || this.refreshDimensions)
            this.refreshDimensions(g, textFont);
        
        // The entity's alpha is folded into the drawing colour, and the previous colour is
        // restored afterwards so later drawing on the shared Graphics is not tinted.
        java.awt.Color prevColor = g.getColor();
        g.setColor(new java.awt.Color(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), this.alpha));
        // draw the text
        Game.drawMessage(g, this.textString, textFont, (int)this.locX + x, (int)this.locY + y, 7);
        g.setColor(prevColor);
    }
    
    public void drawHint(java.awt.Graphics g, int x, int y)
    {
        // show the cursor while editing, otherwise the bounding box
        if (this.activated)
            this.drawCursor(g, x, y);
        
        else
            this.drawBoundingBox(g, x, y);
    }
    
    public void drawCursor(java.awt.Graphics g, int x, int y)
    {
        // create the font
        java.awt.Font textFont = new java.awt.Font("Serif", java.awt.Font.BOLD, (int)(this.size));
        java.awt.Color previous = g.getColor();
        g.setColor(this.color);
        
        if (this.width <= 0 || this.height <= 0 || this.refreshDimensions)
            this.refreshDimensions(g, textFont);
        
        // find where the cursor should be
        int cursorX = this.width;
        // For "hello" with cursorLocation 2 the cursor sits at the width of "he"; with 5 it keeps
        // the full-string width.
        if (this.cursorLocation >= 0 && this.cursorLocation < this.textString.length())
        {
            // length from the start of the string to the cursor
            java.awt.Graphics2D g2d = (java.awt.Graphics2D)g;
            java.awt.geom.Rectangle2D dimensions = textFont.getStringBounds(this.textString.substring(0, this.cursorLocation), g2d.getFontRenderContext());
            cursorX = (int)dimensions.getWidth();
        }
        
        // Vertical line from locY down by size pixels, matching the font's point size.
        g.drawLine((int)this.locX + x + cursorX, (int)this.locY + y, (int)this.locX + x + cursorX, (int)(this.locY + y + this.size));
        g.setColor(previous);
    }
    
    public void refreshDimensions(java.awt.Graphics g, java.awt.Font f)
    {
        // The cast needs a Graphics2D; the measured width and height are truncated to whole
        // pixels.
        java.awt.Graphics2D g2d = (java.awt.Graphics2D)g;
        // recalculate those dimensions
        java.awt.geom.Rectangle2D dimensions = f.getStringBounds(this.textString, g2d.getFontRenderContext());
        this.width = (int) dimensions.getWidth();
        this.height = (int) dimensions.getHeight();
        this.refreshDimensions = false;
    }
    
    /***** SERIALIZATION *****/
    public String toString()
    {
        // The length is written before the text so a reader can tell where a text containing
        // spaces ends.
        return super.toString() + " " + this.textString.length() + " " + this.textString;
    }
    
    public void fromString(org.solrono.doc.Scanner sc)
    {
        super.fromString(sc);
        this.textString = sc.readString();
    }
    
    public static void writeString(java.io.DataOutputStream dos, String str) throws java.io.IOException
    {
        // Writes an int count, then two bytes per char; readString reads exactly that many chars
        // back, and an empty string round-trips as count 0.
        dos.writeInt(str.length());
        dos.writeChars(str);
    }
    
    public static String readString(java.io.DataInputStream dis) throws java.io.IOException
    {
        int length = dis.readInt();
        String str = "";
        for (int i = 0; i < length; i++)
            str += dis.readChar();
        return new String(str);
    }
    
    public void write(java.io.DataOutputStream dos) throws java.io.IOException
    {
        // Superclass fields come first, so read must consume them in the same order before the
        // string.
        super.write(dos);
        Text.writeString(dos, this.textString);
    }
    
    public void read(java.io.DataInputStream dis) throws java.io.IOException
    {
        super.read(dis);
        this.textString = Text.readString(dis);
    }
}
