/*
 * Wraps a PDF document parsed by com.sun.pdfview, read from a local file or from a URL fetched by
 * a DownloadDataThread. Each path memory-maps the file read-only and parses the PDF from that
 * buffer. downloadThread is non-null while a download is pending, which is what isDownloading
 * reports. downloadCompleted clears it and sends "DOWNLOADED" to listeners; each progress callback
 * sends "BYTESDOWNLOADED". Page methods take zero-based indices and return empty results until doc
 * is set.
 */
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class Pdf implements DownloadListener {
  protected PDFFile doc;
  
  protected DownloadDataThread downloadThread;
  
  protected ActionListener actionListener;
  
  public Pdf(File theDoc) throws Exception {
    FileChannel chan = new RandomAccessFile(theDoc, "r").getChannel();
    MappedByteBuffer bbuf = chan.map(FileChannel.MapMode.READ_ONLY, 0, (int)chan.size());
    // The mapping stays valid once the file is closed.
    chan.close();
    doc = new PDFFile(bbuf);
  }
  
  public Pdf(URL theDoc, boolean startDownload) throws Exception {
    // Loading the PDF class first makes a missing library fail here with ClassNotFoundException,
    // before any download thread is created.
    ClassLoader cl = ClassLoader.getSystemClassLoader();
    cl.loadClass("com.sun.pdfview.PDFFile");
    downloadThread = new DownloadDataThread(theDoc, this);
    // A cached copy is opened at once and the thread discarded; otherwise, when startDownload is
    // false, the unstarted thread is kept and isDownloading still reports true.
    if (downloadThread.alreadyDownloaded()) {
      FileChannel chan = new RandomAccessFile(downloadThread.getDestinationFile(), "r").getChannel();
      MappedByteBuffer bbuf = chan.map(FileChannel.MapMode.READ_ONLY, 0, (int)chan.size());
      chan.close();
      doc = new PDFFile(bbuf);
      downloadThread = null;
    } else
      if (startDownload) downloadThread.start();
  }
  
  public void downloadCompleted(File outputFile) {
    try {
      if (outputFile != null) {
        FileChannel chan = new RandomAccessFile(outputFile, "r").getChannel();
        MappedByteBuffer bbuf = chan.map(FileChannel.MapMode.READ_ONLY, 0, (int)chan.size());
        chan.close();
        doc = new PDFFile(bbuf);
      }
    } catch (IOException e) {
      System.err.println(e.getMessage());
    }
    // Listeners get DOWNLOADED even if the download (no file) or opening failed; doc then stays
    // null and page methods return empty results.
    downloadThread = null;
    if (actionListener != null) actionListener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED, "DOWNLOADED"));
  }
  
  public void downloadedBytes(int bytesInfo) {
    // The byte count is not passed on; listeners read progress through getFractionDownloaded.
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
    // Divides bytes read by the content length, e.g. 250 of 1000 gives 0.25; it relies on
    // downloadThread still being set.
    return (float) downloadThread.totalBytesRead /(float) downloadThread.contentLength;
  }
  
  public int getNumPages() {
    if (doc == null) return 0;
    return doc.getNumPages();
  }

  public Point2D.Float getPageSize(int page) {
    if (doc == null) return new Point2D.Float(-1, -1);
    // PDFFile numbers pages from 1, so page 0 here is the document's first page.
    PDFPage thePage = doc.getPage(page+1);
    return new Point2D.Float(thePage.getWidth(), thePage.getHeight());
  }
  
  public Image getPageImage(int page, int width, int height, Component c) {
    if (doc == null) return null;
    PDFPage thePage = doc.getPage(page+1);
    // The whole page is rendered scaled to width×height, with the clip rectangle covering that
    // full area.
    return thePage.getImage(width, height, new Rectangle(0, 0, width, height), c, true, true);
  }
  
  public void addActionListener(ActionListener listener) {
    // AWTEventMulticaster chains listeners, so several can be added and adding to a null chain
    // works.
    actionListener = AWTEventMulticaster.add(actionListener, listener);
  }
  
  public void removeActionListener(ActionListener listener) {
    actionListener = AWTEventMulticaster.remove(actionListener, listener);
  }
}
