import java.io.File;

/**
 * A class that is interested in the progress of an ongoing download
 * should implement this interface.
 */
public interface DownloadListener {
  /**
   * The count is the size of the last chunk only, not a running total.
   */
  public void downloadedBytes(int bytesReadSinceLastNotification);
  public void downloadCompleted(File downloadedFile);
}
