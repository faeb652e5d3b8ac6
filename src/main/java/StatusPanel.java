/*
 * Paints a status bar: it fills the background, then picks what to draw from the game's status,
 * such as the player list, a page number or canvas size, or a Loading or Waiting message. Player
 * names are stacked in 14-pixel rows, and the same row height turns a click position back into a
 * player index. A click on a row either removes that player or toggles display of their location,
 * and it sets the repaint flag that needsRepaint reports; both methods are synchronized on the
 * panel.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import org.solrono.game.Game;
import org.solrono.game.GamePanel;
import org.solrono.net.game.Player;
import org.solrono.net.game.PlayerVector;

/** A panel that draws a small status bar with the player list
and the current page or canvas size.<p>

*/
public class StatusPanel extends GamePanel{
    /**
     * Shared by all panels, and also checked by drawPlayers so that no player name is drawn in
     * exactly this color.
     */
    public static Color backgrndColor=Color.lightGray;
    protected Insets sInsets;
    public boolean repaint;

    public StatusPanel(int width, int height){
        super(width,height);
        sInsets = new Insets(2,2,2,2);
        repaint = true;
        constantBounds = false;
        adjustGameBounds = false;
        propagateInputEvents = false;
    }

    public StatusPanel(int width, int height, Game game){
        super(width,height,game);
        sInsets = new Insets(2,2,2,2);
        repaint = true;
        constantBounds = false;
        adjustGameBounds = false;
        propagateInputEvents = false;
    }

    public synchronized boolean clickedMouse(int x, int y, int clicks){
        if(playersClickedInside(x,y)){
            repaint = true;
            return true;
        }
        return false;
    }

    protected boolean playersClickedInside(int x, int y){
        boolean ret = false;
        PlayerVector players = ((NetfittiGame)itsGame).getPlayers();
        if(x >= sInsets.left && x <= width - sInsets.right){
            // Integer division truncates toward zero: y=30 with top inset 2 gives 28/14 = 2 (the
            // third player), and y=0 gives -2/14 = 0, which is still the first row.
            int index = (y - sInsets.top)/14;
            if(index >= 0 && index < players.size()){
                // getCanDisconnectPlayer decides the branch: when it is true the player is removed
                // by name and location, otherwise only the player's show-location flag flips.
                Player player = (Player)players.get(index);


                /*if you're server and click, you remove person*/
                if (((NetfittiGame)itsGame).getCanDisconnectPlayer())
                    ((NetfittiGame)itsGame).removePlayer(
                        player.getName(),player.getLocation());

                /*if you're not server and click you toggle value*/
                else
                    player.setShowLocation(!player.getShowLocation());

                ret = true;
            }
        }

        return ret;
    }

    public synchronized void setRepaint(boolean val){
        repaint = val;
    }

    public synchronized boolean needsRepaint(){
        return repaint;
    }

    public void drawTextInfo(Graphics gr){
        Color oldPaint = gr.getColor();
        gr.setColor(Color.black);
        // Without a game, the panel shows the loading message.
        if(itsGame!=null)
            switch(itsGame.getStatus()){
                case Game.DISABLED:
                case Game.RUNNING:
                    // drawPlayerInfo draws nothing and returns y unchanged; the fall-through then
                    // draws the same info and player list as the finished states.
                    drawPlayerInfo(gr, sInsets.left, height-95);
                    /*falls through*/

                case Game.COMPLETED:
                case Game.FAILED:
                case Game.ALLCOMPLETED:
                    drawRunningInfo(gr);
                    drawPlayers(gr, sInsets.left, sInsets.top);
                    break;

                case Game.LOADING:
                    drawLoadingInfo(gr);
                    break;

                case Game.INTRODUCING:
                    drawIntroInfo(gr);
                    break;

                case Game.PAUSED:
                    drawPlayers(gr, sInsets.left, sInsets.top);
                    break;
            }
        else drawLoadingInfo(gr);
        gr.setColor(oldPaint);
    }

    public void drawRunningInfo(Graphics gr){
        // The default placement is x = width/2 on the bottom inset line, with the full inner
        // width, a 14-pixel step and align value 4.
        drawRunningInfo(gr,width/2,height - sInsets.bottom,
            width-sInsets.right - sInsets.left, 14,4);
    }

    public void drawRunningInfo(Graphics gr, int x, int y,
        int width, int fontSize){

        drawRunningInfo(gr,x,y, width, fontSize, 3);
    }

    public void drawRunningInfo(Graphics gr, int x, int y,
        int width, int fontSize, int align){

        // The fonts are fixed at 12 points; fontSize only sets how far above the info line the
        // settings status string is drawn.
        Font boldFont = new Font("Serif",Font.BOLD,12);
        Font regFont = new Font("Serif",Font.PLAIN,12);
        NetfittiSettings settings =
            ((NetfittiGame)itsGame).settings;

        String info = createInfoString();
        // An empty info string is skipped; otherwise it is trimmed to 25 pixels less than width,
        // measured with the regular font, and drawn in bold.
        if(!info.equals(""))
            Game.drawMessage(gr,Game.trim(info,gr,regFont,width-25),
                boldFont,x,y,align,backgrndColor);

        if(settings.getStatusStr() != null &&
            !settings.getStatusStr().equals(""))
                Game.drawMessage(gr,settings.getStatusStr(),
                    boldFont,x,y-fontSize,align,backgrndColor);
    }

    public String createInfoString(){
        NetfittiSettings settings = ((NetfittiGame)itsGame).settings;
        String widthHeight = "" + settings.width + " x " + settings.height;

        String info = "";

        switch(settings.showBackground){
            case NetfittiSettings.PDF:
            case NetfittiSettings.QTMOVIE:
                // pageNum is zero-based: pageNum 0 with numPages 3 gives "Page: 1 of 3", while a
                // single page gives just "Page: 1".
                info = "Page: " + (settings.pageNum+1);
                if(settings.numPages > 1)
                        info += " of " + settings.numPages;
                break;

            default:
                // Other backgrounds show the canvas size, such as "640 x 480".
                info = widthHeight;
        }

        return info;
    }

    public void drawLoadingInfo(Graphics gr){
        Font boldFont = new Font("Serif",Font.BOLD,12);

        Game.drawMessage(gr,"Loading",boldFont,
            width/2,height - sInsets.bottom,
            4,backgrndColor);
    }

    public void drawIntroInfo(Graphics gr){
        Font boldFont = new Font("Serif",Font.BOLD,12);

        Game.drawMessage(gr,"Waiting",boldFont,
            width/2,height - sInsets.bottom,
            4,backgrndColor);
    }

    public int drawPlayers(Graphics gr, int x, int y){
        return drawPlayers(gr, x, y, width - sInsets.right - sInsets.left,
            0);
    }

    public int drawPlayers(Graphics gr, int x, int y,
        int width, int align){
        return drawPlayers(gr, x, y, width, align, true);
    }

    public int drawTitle(Graphics gr, int x, int y,
        int width, int align){
            Font boldFont = new Font("Serif",Font.BOLD,16);
            // Align 4 stacks text upward, drawing with 5 and returning 18 pixels above; any other
            // align draws with 7 and returns 18 pixels below.
            int useAlign=align == 4? 5 : 7;
            String title = ((NetfittiGame)itsGame).getSettings().serverName;

            if(title != null && !title.equals(""))
                Game.drawMessage(gr,Game.trim(title, gr, boldFont,width),boldFont,x,y,
                        useAlign,backgrndColor);

            return align==4?y - 18:y+18;
    }

    public int drawPlayers(Graphics gr, int x, int y,
        int width, int align, boolean showLoc){

        int space = 1;
        int useAlign = 7;
        // With align 4, rows step upward by 14 from y; otherwise they step downward. space only
        // selects the direction.
        if(align == 4){
            space = 3;
            useAlign = 5;
        }

        Font regFont = new Font("Serif",Font.PLAIN,12);
        Font boldFont = regFont.deriveFont(Font.BOLD);
        PlayerVector players = ((NetfittiGame)itsGame).getPlayers();
        Color oldPaint = gr.getColor();

        for(int index = 0; index < players.size(); index++){
            Player player = (Player)players.get(index);
            Font font = regFont;
            /*the score holds the player's color*/
            if(player.getScore() != 0){
                Color playColor = new Color(player.getScore());
                // A player color equal to the background would be invisible, so the incoming paint
                // color is used instead; a score of 0 also uses it.
                if(playColor.getRGB() == backgrndColor.getRGB())
                    gr.setColor(oldPaint);
                else gr.setColor(playColor);
            }
            else gr.setColor(oldPaint);

            // The local player's row, found by thisPlayerIndex, is drawn in bold, although
            // trimming still measures with the regular font.
            if(((NetfittiGame)itsGame).getSettings().thisPlayerIndex == index)
                font = boldFont;

            String playerStr = player.getName();
            if (player.getShowLocation())
                playerStr += " " + player.getLocation();

            Game.drawMessage(gr,Game.trim(playerStr, gr, regFont, width-15),font,x,y,
                        useAlign,backgrndColor);
            if(((NetfittiGame)itsGame).getSettings().thisPlayerIndex == index)
                gr.setColor(oldPaint);
            y += space==3? -14:14;
        }

        gr.setColor(oldPaint);
        // Returns the y where a next row would go, so callers can place content after the list.
        return y;
    }

    public int drawPlayerInfo(Graphics gr, int x, int y){
        if(((NetfittiGame)itsGame).getSettings().thisPlayerIndex==-1)
            return y;

        return y;
    }

    public void paintComponent(Graphics gr){
        if(renderHints != null)
            ((Graphics2D)gr).setRenderingHints(renderHints);

        Color oldPaint = gr.getColor();
        gr.setColor(backgrndColor);
        // The whole panel is cleared to the background before any text is drawn, so stale rows
        // never remain.
        gr.fillRect(0,0,width,height);
        drawTextInfo(gr);
        gr.setColor(oldPaint);
    }

    public static String getTimeString(long timeElapsed){
        int minutes = (int)(timeElapsed / (1000*60));
        // Example: 125000 ms gives 2 minutes and 5 seconds, formatted as "02:05"; 100 minutes or
        // more print with three or more digits.
        int seconds = (int)((timeElapsed - (minutes*1000*60)) / 1000);
        String timeStr = "";
        if(minutes<10)
            timeStr += "0";
        timeStr += minutes + ":";

        if(seconds<10)
            timeStr += "0";

        timeStr += seconds;
        return timeStr;
    }

    public Dimension getMinimumSize(){
        // The minimum height is fixed at 114 pixels, while the width follows the panel width less
        // 4.
        return new Dimension(width-4,114);
    }
}
