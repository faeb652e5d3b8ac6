import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.solrono.application.Application;

/**
 * A thread that downloads a URL from the Internet.
 */
public class DownloadDataThread extends Thread {
  protected URL sourceURL;
  protected URLConnection sourceConnection;
  protected File destinationFile;
  protected DownloadListener listener;

  public int totalBytesRead = 0;
  public int contentLength = 0;
  public static int readBufferSize = 1024;

  protected volatile boolean continueDownload = true;

  /** Creates a thread that downloads data, saving it to a file in the cache.
    * @param url URL to download
    * @param downloadListener The listener who should be notified of the progress of the download
  */
  public DownloadDataThread(URL url, DownloadListener downloadListener)
    throws IOException {
    sourceURL = url;
    sourceConnection = sourceURL.openConnection();
    destinationFile = new File(getDestinationFilePath(sourceURL));
    listener = downloadListener;
  }

  /** Creates a thread that downloads data, saving it to the file
    * given by <code>dest</code>.
    * @param url URL to download
    * @param dest File where the data should be saved. If that file already exists
    * and is at least as big as the data being downloaded, the data is not downloaded.
    * @param downloadListener The listener who should be notified of the progress of the download
  */
  public DownloadDataThread(URL url, File dest, DownloadListener downloadListener)
    throws IOException {
    sourceURL = url;
    sourceConnection = sourceURL.openConnection();
    destinationFile = dest;
    listener = downloadListener;
  }

  public boolean alreadyDownloaded() {
    if(sourceConnection == null || destinationFile == null) return false;

    int bytesInFile = sourceConnection.getContentLength();
    long bytesInDestination = destinationFile.length();

    // An unknown length of -1 counts as downloaded only when no server answered (no status line),
    // so a copy in the cache is used; a file that does not exist has length 0.
    return (bytesInFile <= bytesInDestination && (bytesInFile >= 0 || sourceConnection.getHeaderField(0) == null));
  }

  public File getDestinationFile() {
    return destinationFile;
  }

  protected String getDestinationFilePath(URL sourceURL) {
    String useHome = new File(Application.getPrefPath()).getParent();
    makeCacheFolder(useHome);

    String file = sourceURL.getFile();
    int slash = file.lastIndexOf("/")+1;
    // lastIndexOf gives -1 when there is no slash, so slash is never below 0 and the whole string
    // is kept.
    if(slash < 0) file = file;
    else file = file.substring(slash);
    return useHome + System.getProperty("file.separator") + Application.name +
      "Cache" + System.getProperty("file.separator") + file;
  }

  protected boolean makeCacheFolder(String home) {
    // The folder is named NetfittiCache, while the path built above uses Application.name plus
    // "Cache".
    File cache = new File
      (home + System.getProperty("file.separator") + "NetfittiCache");

    if(!cache.exists()) {
      cache.mkdir();

      return true;
    } else return false;
  }

  /**
   * Stops downloading the data.  If the data is not being downloaded,
   * nothing happens.
   */
  public void stopDownload() {
    continueDownload = false;
  }

  /**
   * Starts downloading the data.  Should not be called directly;
   * instead, call the <code>start()</code> method, which invokes this method
   * in a spawned off thread.
   */
  public void run() {
    // The flag is reset here, so a stop requested before the thread starts has no effect.
    continueDownload = true;

    InputStream in = null;
    OutputStream out = null;
    boolean failed = false;
    try {
      if(this.alreadyDownloaded()) {
	listener.downloadCompleted(destinationFile);
	return;
      }

      sourceConnection.getContentType();
      contentLength = sourceConnection.getContentLength();

      in = sourceConnection.getInputStream();
      out = new BufferedOutputStream(new FileOutputStream(destinationFile));

      byte[] data = new byte[readBufferSize];
      int bytes_read = 0;
      // The loop stops at the declared length (if known), a stop request, or the end of the stream.
      while((contentLength < 0 || totalBytesRead < contentLength) && continueDownload) {
	bytes_read = in.read(data);
	if(bytes_read == -1) break; // Download stream was interrupted.
	out.write(data, 0, bytes_read);
	this.listener.downloadedBytes(bytes_read);
	totalBytesRead += bytes_read;
      }
    } catch(IOException ioe) {
      System.err.println(ioe.getMessage());
      failed = true;
    } finally {
      try {
	// A short download is reported as an error unless it was stopped; in that case only a message
	// is printed.
	if(totalBytesRead < contentLength) {
	  String message = "Download incomplete: " + totalBytesRead +
	    " of " + contentLength + " bytes of " + sourceURL.getFile() +
	    " downloaded";
	  if(continueDownload) {
	    System.err.println(message);
	    failed = true;
	  } else System.out.println(message);
	}

	if(in != null) in.close();
	if(out != null) out.close();

	// The listener is told of completion only when the download was not stopped; a failed
	// download is reported with no file.
	if(continueDownload)
	  this.listener.downloadCompleted(failed ? null : destinationFile);
      } catch(IOException ioe) {
	System.err.println(ioe.getMessage());
	if(continueDownload) this.listener.downloadCompleted(null);
      }
    }    
  }
}
