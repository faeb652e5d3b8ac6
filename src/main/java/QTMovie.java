/*
 * Opens a QuickTime movie from a local file or a downloaded URL and exposes its video frames as
 * pages. Downloads work as in Pdf: downloadThread is non-null while pending, and downloadCompleted
 * opens the file, clears the thread and sends "DOWNLOADED". Progress callbacks send
 * "BYTESDOWNLOADED". getNumPages and drawPage both walk the first video track's interesting times
 * from time 0, so every call repeats the walk. drawPage turns the chosen frame's PICT into an AWT
 * image through a GraphicsImporter and draws it scaled.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.app.view.GraphicsImporterDrawer;
import quicktime.app.view.QTImageProducer;
import quicktime.io.QTFile;
import quicktime.qd.Pict;
import quicktime.qd.QDRect;
import quicktime.std.image.GraphicsImporter;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.DataRef;

public class QTMovie implements DownloadListener {
  protected Movie docMovie;
  public static ArrayList supportedFileTypes;
  
  protected DownloadDataThread downloadThread;
  
  protected ActionListener actionListener;
  
  public QTMovie(File theDoc) throws Exception {
    if (!Netfitti.QUICKTIME) {
      QTSession.open();
      Netfitti.QUICKTIME = true;
    }

    docMovie = Movie.fromDataRef(new DataRef(new QTFile(theDoc)), 1);
  }
  
  public QTMovie(URL theDoc, boolean startDownload) throws Exception {
    if (!Netfitti.QUICKTIME) {
      QTSession.open();
      Netfitti.QUICKTIME = true;
    }
    
    downloadThread = new DownloadDataThread(theDoc, this);
    // A cached file is opened immediately and the thread dropped; otherwise the download starts
    // only when startDownload is true.
    if (downloadThread.alreadyDownloaded()) {
      docMovie = Movie.fromDataRef(new DataRef(new QTFile(downloadThread.getDestinationFile())), 1);
      downloadThread = null;
    } else
      if (startDownload) downloadThread.start();
  }

  public void downloadCompleted(File outputFile) {
    try {
      if (outputFile != null)
        docMovie = Movie.fromDataRef(new DataRef(new QTFile(outputFile)), 1);
    } catch (QTException e) {
      System.err.println(e.getMessage());
    }
    // Listeners get DOWNLOADED even if the download (no file) or opening failed, leaving docMovie
    // unset.
    downloadThread = null;
    if (actionListener != null) actionListener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED, "DOWNLOADED"));
  }
  
  public void downloadedBytes(int bytesInfo) {
    // The byte count is not forwarded; listeners poll getFractionDownloaded instead.
    if (actionListener != null) actionListener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED, "BYTESDOWNLOADED"));
  }
  
  public void stopDownloading() {
    if (downloadThread != null)
      downloadThread.stopDownload();
  }
  
  public boolean isDownloading() {
    return downloadThread != null;
  }
  
  public float getFractionDownloaded() {
    return (float) downloadThread.totalBytesRead /(float) downloadThread.contentLength;
  }

  public static void loadSupportedFileTypes() {
    try {
      if (!Netfitti.QUICKTIME) {
        QTSession.open();
        Netfitti.QUICKTIME = true;
      }
      // movie importer component type
      supportedFileTypes = QTImage.getQTSupportedFileTypes(1886285684);
    } catch (QTException e) {
    }
  }
  
  public int getNumPages() throws Exception {
    // first video track of the movie
    Track theVidTrack = docMovie.getIndTrackType(1, 1986618469, 1);
    // The first lookup uses one flag set to find the starting time from 0; every later step uses
    // the value 16 set below.
    int flags = 16385;
    int trackTime = 0;
    if (theVidTrack == null) return 0;
    int theTime = theVidTrack.getNextInterestingTime(flags, trackTime, 1).time;
    flags = 16;
    int numFrames = 0;
    // Steps until a negative time comes back; with frames at 0, 100 and 200, the steps return 100,
    // 200 and then a negative time, giving a count of 3.
    while (theTime >= 0) {
      theTime = theVidTrack.getNextInterestingTime(flags, theTime, 1).time;
      numFrames++;
    }
    
    return numFrames;
  }
  
  public Dimension getSize() throws Exception {
    QDRect displayBounds = docMovie.getBounds();
    return new Dimension(displayBounds.getWidth(), displayBounds.getHeight());
  }
  
  public void drawPage(int frame, Image img, int w, int h, Component comp) throws Exception {
    // Pages are one-based, so page 1 takes no steps and draws the first frame.
    frame--;
    
    int numFrames = 0;
    Track theVidTrack = docMovie.getIndTrackType(1, 1986618469, 1);
    int flags = 16385;
    int trackTime = 0;
    if (theVidTrack == null) return;
    int theTime = theVidTrack.getNextInterestingTime(flags, trackTime, 1).time;
    flags = 16;
    // Page 3 becomes frame 2, so two steps reach the third interesting time.
    while (numFrames < frame) {
      numFrames++;
      theTime = theVidTrack.getNextInterestingTime(flags, theTime, 1).time;
    }

    // A negative time after stepping past the end, or a time beyond the track duration, draws
    // nothing.
    if (theTime >= 0 && theTime <= theVidTrack.getDuration()) {
      Pict currentPict = theVidTrack.getPict(theTime);
      // prepend a 512-byte header so the data can be imported as a PICT file
      byte[] b = new byte[currentPict.getSize() + 512];
      // The frame data lands after the header, whose 512 bytes stay zero; b.length-512 equals the
      // frame size.
      currentPict.copyToArray(0, b, 512, b.length-512);
      Pict imgPict = new Pict(b);
      GraphicsImporter gip = new GraphicsImporter(new DataRef(imgPict, 1718909296, "PICT"));
      GraphicsImporterDrawer qtDrawer = new GraphicsImporterDrawer(gip);
      // The frame is rendered at the movie's bounds and then scaled to w×h by drawImage.
      QTImageProducer qtProducer = new QTImageProducer(qtDrawer, getSize());
      Image qtImg = Toolkit.getDefaultToolkit().createImage(qtProducer);
      
      img.getGraphics().drawImage(qtImg, 0, 0, w, h, comp);
    } else
      return;
   }
   
   public void addActionListener(ActionListener listener) {
     // AWTEventMulticaster lets several listeners share the single actionListener field.
     actionListener = AWTEventMulticaster.add(actionListener, listener);
   }
   
   public void removeActionListener(ActionListener listener) {
     actionListener = AWTEventMulticaster.remove(actionListener, listener);
   }

}
