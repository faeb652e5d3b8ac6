/*
 * Loads a still image through QuickTime for Java and renders it into an AWT Image. The QuickTime
 * session is opened on first need and recorded in the shared Netfitti.QUICKTIME flag, which
 * QTMovie checks as well. The GraphicsImporter and its drawer are created on first use and reused
 * by getSize and draw. The static helpers list the subtypes of QuickTime components of a given
 * type; QTMovie also calls them.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.app.view.GraphicsImporterDrawer;
import quicktime.app.view.QTImageProducer;
import quicktime.io.QTFile;
import quicktime.qd.QDRect;
import quicktime.std.comp.ComponentDescription;
import quicktime.std.comp.ComponentIdentifier;
import quicktime.std.image.GraphicsImporter;

public class QTImage {
  protected QTFile doc;
  protected GraphicsImporter qtImporter;
  protected GraphicsImporterDrawer qtDrawer;
  
  public static ArrayList supportedFileTypes;
  
  public QTImage(File theDoc) throws Exception {
    doc = new QTFile(theDoc);
  }
  
  public QTImage(URL theDoc) throws Exception {
    doc = new QTFile(theDoc.toExternalForm());
  }

  public static void loadSupportedFileTypes() {
    try {
      // If QuickTime cannot be opened or queried, the empty catch leaves supportedFileTypes null
      // rather than an empty list.
      if (!Netfitti.QUICKTIME) {
        QTSession.open();
        Netfitti.QUICKTIME = true;
      }
      // graphics importer component type
      supportedFileTypes = getQTSupportedFileTypes(1735551344);
    } catch (QTException e) {
    }
  }

  public static ArrayList getQTSupportedFileTypes(int fileType) throws QTException {
    ArrayList types = new ArrayList();
    ComponentDescription componentDescription = new ComponentDescription(fileType);
    ComponentIdentifier id = null;
    ComponentIdentifier componentIdentifier;
    // Each lookup passes the previous match, so the loop steps through all matching components
    // until find returns null.
    while ((componentIdentifier = ComponentIdentifier.find(id, componentDescription)) != null) {
      id = componentIdentifier;
      // Only each component's subtype is kept, boxed as an Integer.
      types.add(new Integer(id.getInfo().getSubType()));
    }
    
    return types;
  }
  
  public Dimension getSize() throws Exception {
    if (qtDrawer == null) setupQTDrawer();
    
    QDRect displayBounds = qtDrawer.getDisplayBounds();
    return new Dimension(displayBounds.getWidth(), displayBounds.getHeight());
  }
  
  protected void setupQTDrawer() throws Exception {
    if (!Netfitti.QUICKTIME) {
      QTSession.open();
      Netfitti.QUICKTIME = true;
    }
    // Separate null checks let a later call finish setup if an earlier one stopped part way.
    if (qtImporter == null)
      qtImporter = new GraphicsImporter(doc);
    if (qtDrawer == null && qtImporter != null) {
      qtDrawer = new GraphicsImporterDrawer(qtImporter);
    }
  }
  
  public void draw(Image img, int w, int h, Component comp) throws Exception {
    if (qtDrawer == null) setupQTDrawer();
    
    qtDrawer.getDisplayBounds();
    Dimension theSize = getSize();
    
    // The producer renders at the image's natural size; drawImage below scales the result to w×h.
    QTImageProducer qtp = new QTImageProducer(qtDrawer, theSize);
    Image qtImg = Toolkit.getDefaultToolkit().createImage(qtp);
    
    // comp is passed as the observer because the producer-backed image may not be fully available
    // when drawImage is called.
    img.getGraphics().drawImage(qtImg, 0, 0, w, h, comp);
  }
}
