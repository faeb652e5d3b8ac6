package org.solrono.net.game;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import org.solrono.game.Entity;
import org.solrono.game.Sound;

/** Lets you make an entity for a player in a network game. The only
  * special method of this class is "Player.toString()", which is in
  * HTML. Returns the player name and location, coloring the name by
  * the score. */
public class Player extends Entity {
  protected String name, location, message;
  protected int score = 0, matchScore = 0;
  protected boolean showLocation  = true, // show player location
                    isThisPlayer = false; // this is the current player

  public Player(String name, String location) {
    this(0, 0, name, location);
  }

  public Player(String name, String location, int score, int matchScore) {
    this(0, 0, name, location);
    this.score = score;
    this.matchScore = matchScore;
  }

  public Player(int maxX, int maxY, String name, String location) {
    super(maxX, maxY);
    this.name = name;
    this.location = location;
  }

  public Player(int maxX, int maxY, Image i, Sound s, String name, String location) {
    super(maxX, maxY, i, s);
    this.name = name;
    this.location = location;
  }

  /** Returns the player name and location in HTML. Since this is in
    * HTML, too long of a player name will take up the entire drawing
    * space on a JList. A non-zero score is used as the color of the
    * name. */
  @Override
  public String toString() {
    // Name and location are escaped so markup in them cannot alter the list's HTML. A non-zero
    // score is used as an RGB color; for example, score 255 gives "#0000ff".
    String s = "";
    if(isThisPlayer)
      s += "<b>"+escapeHtml(name)+"</b>";
    else
      s += escapeHtml(name);

    // Print the name in the color given by the score
    if(score != 0)
      s = "<font color=\""+colorToString(score)+"\">"+s+"</font>";

    // Add the player location
    if(showLocation)
      s += " <i><small>"+escapeHtml(location)+"</small></i>";

    s = "<html>"+s+"</html>";

    return s;
  }

  /** Returns the given plain text with the HTML special characters encoded. */
  private static String escapeHtml(String text) {
    // Null passes through, and concatenation then renders it as "null".
    if(text == null)
      return null;
    StringBuilder sb = new StringBuilder(text.length());
    for(int i=0; i<text.length(); i++) {
      char c = text.charAt(i);
      switch(c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Returns the HTML string for the given color (stored as an integer). */
  public static String colorToString(int value) {
    // Only the low 24 bits are used. Each channel (0 to 255) becomes two lowercase hex digits,
    // padded with a leading zero; for example, 0x12AB05 gives "#12ab05" and 0x010203 gives
    // "#010203".
    Color c = new Color(value);
    char[] s = new char[7];
    String str;

    // Create the String
    s[0] = '#';

    // Red
    str = Integer.toHexString(c.getRed());
    if(str.length() == 1) {
      s[1] = '0';
      s[2] = str.charAt(0);
    }
    else {
      s[1] = str.charAt(0);
      s[2] = str.charAt(1);
    }

    // Green
    str = Integer.toHexString(c.getGreen());
    if(str.length() == 1) {
      s[3] = '0';
      s[4] = str.charAt(0);
    }
    else {
      s[3] = str.charAt(0);
      s[4] = str.charAt(1);
    }

    // Blue
    str = Integer.toHexString(c.getBlue());
    if(str.length() == 1) {
      s[5] = '0';
      s[6] = str.charAt(0);
    }
    else {
      s[5] = str.charAt(0);
      s[6] = str.charAt(1);
    }

    // Return the string.
    return String.valueOf(s);
  }

  /** Returns the name of this player */
  public String getName() { return name; }

  /** Returns the location of this player */
  public String getLocation() { return location; }

  /** Returns true if this player is the local player */
  public boolean isThisPlayer() { return isThisPlayer; }

  /** Set to "true" if toString() will know that this player is the
    * local player. */
  public void setIsThisPlayer(boolean value) { isThisPlayer = value; }

  /** Stores a message associated with this player */
  public void setMessage(String s) { message = s; }

  /** Returns the player's message, if he has one */
  public String getMessage() { return message; }

  /** Sets the player's score */
  public void setScore(int x) { score = x; }

  /** Returns the player's score */
  public int getScore() { return score; }

  /** Sets the player's match score */
  public void setMatchScore(int x) { matchScore = x; }

  /** Returns the player's match score */
  public int getMatchScore() { return matchScore; }

  /** If "value" is true, draw() will display this player's location. */
  public void setShowLocation(boolean value) { showLocation = value; }

  /** Returns true of this player's location is displayed */
  public boolean getShowLocation() { return showLocation; }

  /** Shows the player on the given graphics. */
  @Override
  public void draw(Graphics g, ImageObserver observer) {
    String s;
    if(showLocation)
      s = location;
    else
      s = name+": "+score+" "+matchScore;
    // With showLocation off, the text is the name and both scores, such as "Bob: 3 1".
    g.drawString(s, (int)locX, (int)locY);
  }

}
