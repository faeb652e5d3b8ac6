import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The image encoders and decoders, and the upload threads that use them; document downloads. */
public class ProtocolTest extends TestSupport
{
  /** Collects what an upload thread sends; interrupts itself on block number interruptAt. */
  static class Lines implements Sender
  {
    List<String> lines = new ArrayList<>();
    int interruptAt = -1;
    public boolean send(String l) { lines.add(l); return true; }
    public boolean sendInBackground(String l)
    {
      // lines.size() counts the header too. With interruptAt 2 the flag goes up while the third
      // line is sent, and that line is still recorded.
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

    // The header gives the width and height.
    assertEquals("106 300 5", out.lines.get(0));
    // The count -150 stands for 150 repeats of the hex colour that follows.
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

  /** An upload with no image sends nothing and gives back the status and repaint setting. */
  @Test
  public void anUploadWithoutAnImageEnds() throws Exception
  {
    NetfittiSettings s = new NetfittiSettings();
    // repaint starts false, so if it stays false the thread put back the value it found.
    s.repaint = false;
    Lines out = new Lines();
    SendImageThread t = new SendImageThread(out, null, s);
    t.start();
    t.join(5000);
    assertEquals(0, out.lines.size());
    assertFalse(s.repaint);
    assertNull(s.getStatusStr());
  }

  /** A web server on loopback that answers one request with head and body, then closes. */
  static URL serve(String head, String body) throws Exception
  {
    ServerSocket ss = new ServerSocket(0);
    new Thread(() -> {
      try (ServerSocket s = ss; Socket c = s.accept()) {
        BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()));
        // The request is read up to its blank line before any answer is written.
        while (!r.readLine().isEmpty())
          ;
        // ISO-8859-1 writes each character as one byte. Closing the socket ends the body.
        c.getOutputStream().write((head + "\r\n\r\n" + body).getBytes("ISO-8859-1"));
      } catch (IOException e) {
      }
    }).start();
    return new URL("http://127.0.0.1:" + ss.getLocalPort() + "/doc.pdf");
  }

  /** A download of no stated length replaces an older copy; a failed one ends with DOWNLOADED and no document. */
  @Test
  public void downloadsWithoutALengthArriveAndFailuresAreReported() throws Exception
  {
    File dest = File.createTempFile("doc", ".pdf");
    // This copy is longer than the new body: writing "new" over it without shortening it would
    // leave "newolder, longer copy".
    Files.write(dest.toPath(), "an older, longer copy".getBytes());
    List<File> done = new ArrayList<>();
    DownloadListener l = new DownloadListener() {
      public void downloadedBytes(int n) {}
      public void downloadCompleted(File f) { done.add(f); }
    };
    DownloadDataThread t = new DownloadDataThread(serve("HTTP/1.0 200 OK", "new"), dest, l);
    t.start();
    t.join(5000);
    assertEquals("new", new String(Files.readAllBytes(dest.toPath())));
    // The header promises 100 bytes, but only 9 arrive before the close.
    t = new DownloadDataThread(serve("HTTP/1.0 200 OK\r\nContent-Length: 100", "cut short"), dest, l);
    t.start();
    t.join(5000);
    // The failed download reports null in place of a file.
    assertEquals(Arrays.asList(dest, null), done);

    // Here the length matches the body, so only the 404 status makes it fail.
    Pdf pdf = new Pdf(serve("HTTP/1.0 404 Not Found\r\nContent-Length: 9", "not found"), false);
    List<String> events = new ArrayList<>();
    pdf.addActionListener(e -> events.add(e.getActionCommand()));
    pdf.downloadThread.start();
    waitFor(() -> !pdf.isDownloading());
    assertTrue(events.contains("DOWNLOADED"));
    assertEquals(0, pdf.getNumPages());
  }
}
