import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The image encoders and decoders, and the upload threads that use them. */
public class ProtocolTest
{
  /** Collects what an upload thread sends; interrupts itself on block number interruptAt. */
  static class Lines implements Sender
  {
    List<String> lines = new ArrayList<>();
    int interruptAt = -1;
    public boolean send(String l) { lines.add(l); return true; }
    public boolean sendInBackground(String l)
    {
      if (lines.size() == interruptAt)
        Thread.currentThread().interrupt();
      return send(l);
    }
  }

  static BufferedImage image(int w, int h)
  {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        img.setRGB(x, y, (x * 7919 + y * 104729) * 31 | (x % 5) << 24);
    // Row 0 has runs (a long one over the 128-pixel block limit, one at the row's end); row 1 has none.
    for (int x = 0; x < Math.min(150, w); x++)
      img.setRGB(x, 0, 0x80ff0000);
    for (int x = w - 20; x < w; x++)
      img.setRGB(x, 0, 0xff00ff00);
    return img;
  }

  /** Pixels sent by SendImageThread (106/107) are the pixels NetfittiProtocol puts in the background. */
  @Test
  public void backgroundPixelsSentAreReceived() throws Exception
  {
    BufferedImage img = image(300, 5);
    Lines out = new Lines();
    NetfittiSettings s = new NetfittiSettings();
    SendImageThread t = new SendImageThread(out, img, s);
    t.start();
    t.join(5000);

    assertEquals("106 300 5", out.lines.get(0));
    assertTrue("a run is sent as one repeat block", out.lines.contains("107 0 0 -150 80ff0000"));

    NetfittiSettings r = new NetfittiSettings();
    r.backgroundPanel = new FittiPanel(r);
    for (String l : out.lines)
      assertTrue(new NetfittiProtocol().processCommand(Integer.parseInt(l.substring(0, 3)), l.substring(4), r, null));
    BufferedImage got = r.backgroundPanel.getLoadingBackgroundImage();
    for (int y = 0; y < 5; y++)
      assertArrayEquals("row " + y, img.getRGB(0, y, 300, 1, null, 0, 300), got.getRGB(0, y, 300, 1, null, 0, 300));
  }

  /** An upload that a newer one replaced (interrupted) stops, instead of streaming its old rows on. */
  @Test
  public void anInterruptedUploadStops() throws Exception
  {
    Lines out = new Lines();
    out.interruptAt = 2;
    SendImageThread t = new SendImageThread(out, image(300, 40), new NetfittiSettings());
    t.start();
    t.join(5000);
    assertEquals(3, out.lines.size()); // the header and two blocks

    ImageShape shape = new ImageShape();
    shape.setImage(image(300, 40));
    shape.setLoading(false);
    Lines shapeOut = new Lines();
    shapeOut.interruptAt = 2;
    SendImageShapeThread st = new SendImageShapeThread(shapeOut, shape, 0);
    st.start();
    st.join(5000);
    assertEquals(3, shapeOut.lines.size());
  }
}
