/*
 * Builds the menu bar for the drawing windows, supplying its own File and Edit menus and adding
 * Arrange, View, Window and Help to DocMenuBar. Most edit and arrange items start disabled and are
 * switched by per-instance setters. The static methods walk the inherited menubars list, so the
 * paste state, the palette check mark and the window list change on every NetfittiMenuBar at once.
 * The Window menu keeps a fixed layout: Palette at index 0, a separator at 1, then one check item
 * per entry of windows in the same order, each with the action command WINDOW followed by that
 * entry's position. addWindow, removeWindow and updateActionCommands keep that layout and
 * numbering in step.
 */
import java.awt.Event;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.solrono.application.Application;
import org.solrono.doc.DocMenuBar;
import org.solrono.doc.DocWindow;

// A NetfittiMenuBar

// This class is a subclass or DocMenuBar, and adds menu items specific to
// Netfitti.

public class NetfittiMenuBar extends DocMenuBar {
  // File menu
  protected JMenuItem filePrint;

  // Edit menu
  protected JMenuItem editCut, editCopy, editPaste, editClear, editSelectAll, editCaptureScreen;

  // Arrange menu
  protected JMenu arrange;
  protected JMenuItem arrangeBringForward,
      arrangeSendBackward,
      arrangeBringToFront,
      arrangeSendToBack;

  // Align menu (part of arrange menu)
  protected JMenu align;
  protected JMenuItem alignLeft,
      alignRight,
      alignTop,
      alignBottom,
      alignBothCenter,
      alignHCenter,
      alignVCenter;

  // View menu
  protected JMenu view; // View
  protected JMenuItem viewFullScreen;
  protected JCheckBoxMenuItem viewRepaint;

  // Window menu
  protected JMenu window;
  protected JCheckBoxMenuItem windowPalette;
  // The windows on the application, in selectable order.
  protected Vector windows = new Vector();

  // Help menu
  protected JMenu help; // Help
  protected JMenuItem helpRegister, helpFeedback, helpAbout;

  protected boolean showFileOptions = true;
  protected boolean isAppMenuBar = false;

  // Create a new NetfittiMenuBar with the specified ActionListener.
  public NetfittiMenuBar(ActionListener actionList) {
    super(actionList);
  }

  // Create a new NetfittiMenuBar with the specified ActionListener, and
  // show fileOptions if true.
  public NetfittiMenuBar(ActionListener actionList, boolean fileOptions) {
    // Set before setupInterface because setupViewMenu and setupHelpMenu read showFileOptions while
    // building: without file options there is no View menu and Help holds only About.
    showFileOptions = fileOptions;
    setupInterface(actionList);
  }

  // Create a new NetfittiMenuBar with the specified ActionListener, and
  // show fileOptions if true.
  public NetfittiMenuBar(ActionListener actionList, boolean fileOptions, boolean isAppMenuBar) {
    showFileOptions = fileOptions;
    // isAppMenuBar is read in setupFileMenu and setupInterface, so it must be set before
    // setupInterface for Close, Save, Save As, Print, Settings and the Edit, Arrange and View
    // menus to be disabled.
    this.isAppMenuBar = isAppMenuBar;
    setupInterface(actionList);
  }

  public void setupInterface(ActionListener actionList) {
    // Each setup call adds its menu with add(), so this order places Arrange, View, Window and
    // Help after whatever the inherited setup adds. fileSettings and edit are used below, so they
    // must already be built when the inherited call returns.
    super.setupInterface(actionList);
    setupArrangeMenu();
    setupViewMenu();
    setupWindowMenu();
    setupHelpMenu();
    if (isAppMenuBar) {
      fileSettings.setEnabled(false);
      edit.setEnabled(false);
      arrange.setEnabled(false);
      // view stays null when showFileOptions is false, because setupViewMenu then returns early.
      if (view != null) // no View menu without the file options
        view.setEnabled(false);
    }
  }

  public void setupFileMenu() {
    file = new JMenu("File", true);
    file.setMnemonic('F');

    fileNew = createAccMenuItem("New Session...", KeyEvent.VK_N);
    fileOpen = createAccMenuItem("Open...", KeyEvent.VK_O);
    fileClose = createAccMenuItem("Close", KeyEvent.VK_W);
    fileSave = createAccMenuItem("Save", KeyEvent.VK_S);
    fileSaveAs = createMenuItem("Save As...");

    filePrint = createAccMenuItem("Print...", KeyEvent.VK_P);

    fileSettings = createMenuItem("Settings...");
    fileQuit = createMenuItem("Exit");

    add(file);
    file.add(fileNew);
    file.add(fileOpen);
    file.add(fileClose);
    file.addSeparator();
    file.add(fileSave);
    file.add(fileSaveAs);
    file.addSeparator();
    file.add(filePrint);

    file.addSeparator();
    file.add(fileSettings);
    // Exit is left out on Mac OS X.
    if (!Application.MACOSX) {
      file.addSeparator();
      file.add(fileQuit);
    }
    // The application-level bar keeps New and Open usable but greys out Close, Save, Save As and
    // Print; Settings is disabled later, in setupInterface.
    if (isAppMenuBar) {
      // Disable some of these entries.
      fileClose.setEnabled(false);
      fileSave.setEnabled(false);
      fileSaveAs.setEnabled(false);
      filePrint.setEnabled(false);
    }
  }

  public void setupEditMenu() {
    edit = new JMenu("Edit", true);
    edit.setMnemonic('E');

    // Every edit item except Capture Screen starts disabled; the setters below turn the items on.
    editCut = createAccMenuItem("Cut", KeyEvent.VK_X);
    editCut.setEnabled(false);

    editCopy = createAccMenuItem("Copy", KeyEvent.VK_C);
    editCopy.setEnabled(false);
    editPaste = createAccMenuItem("Paste", KeyEvent.VK_V);
    editPaste.setEnabled(false);

    editClear = createMenuItem("Clear");
    editClear.setEnabled(false);

    editSelectAll = createAccMenuItem("Select All", KeyEvent.VK_A);
    editSelectAll.setEnabled(false);

    editCaptureScreen = createMenuItem("Capture Screen");
    // The shortcut is Shift plus the platform menu shortcut key plus C, so it does not collide
    // with plain Copy on the same letter.
    editCaptureScreen
        .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.SHIFT_MASK
            | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    add(edit);
    edit.add(editCut);
    edit.add(editCopy);
    edit.add(editPaste);
    edit.add(editClear);
    edit.add(editSelectAll);

    edit.add(editCaptureScreen);
  }

  public void setCutEnabled(boolean enable) {
    editCut.setEnabled(enable);
  }

  public void setCopyEnabled(boolean enable) {
    editCopy.setEnabled(enable);
  }

  /**
   * Static, unlike the other edit setters: paste is set on every NetfittiMenuBar in menubars so
   * all windows agree, and bars of other types in the list are skipped.
   */
  public static void setPasteEnabled(boolean enable) {
    if (menubars != null) {
      for (int i = 0; i < menubars.size(); ++i) {
        if (menubars.get(i) instanceof NetfittiMenuBar)
          ((NetfittiMenuBar) menubars.get(i)).editPaste.setEnabled(enable);
      }
    }
  }

  public void setClearEnabled(boolean enable) {
    editClear.setEnabled(enable);
  }

  public void setSelectAllEnabled(boolean enable) {
    editSelectAll.setEnabled(enable);
  }

  public void setServerOptionsEnabled(boolean enable) {
  }

  /**
   * Keeps the Palette check mark in step on every NetfittiMenuBar.
   */
  public static void setWindowPaletteState(boolean state) {
    if (menubars != null) {
      for (int i = 0; i < menubars.size(); ++i) {
        if (menubars.get(i) instanceof NetfittiMenuBar)
          ((NetfittiMenuBar) menubars.get(i)).windowPalette.setState(state);
      }
    }
  }

  /**
   * Checks the item of currentWindow and unchecks the rest; j + 2 skips Palette and the separator.
   * With windows [A, B] and currentWindow B, the item at index 2 is cleared and the one at 3 is
   * checked.
   */
  public static void updateWindowsState(DocWindow currentWindow) {
    if (menubars != null) {
      for (int i = 0; i < menubars.size(); ++i) {
        if (menubars.get(i) instanceof NetfittiMenuBar) {
          int numWindows = ((NetfittiMenuBar) menubars.get(i)).windows.size();
          for (int j = 0; j < numWindows; ++j) {
            ((JCheckBoxMenuItem) ((NetfittiMenuBar) menubars.get(i)).window.getMenuComponent(j + 2))
                .setState(((NetfittiMenuBar) menubars.get(i)).windows.get(j) == currentWindow);
          }
        }
      }
    }
  }

  public void setupViewMenu() {
    // Without file options no View menu is made and view stays null, which setupInterface and
    // addViewRepaint both check.
    if (!showFileOptions)
      return;
    view = new JMenu("View", true);
    viewFullScreen = createMenuItem("Full-Screen");
    // F1 with no modifier.
    viewFullScreen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    view.add(viewFullScreen);
    add(view);
  }

  public void setupArrangeMenu() {
    arrange = new JMenu("Arrange", true);
    // Forward and backward use the menu shortcut key with = and -; the front and back variants add
    // Shift to the same keys. All four start disabled.
    arrangeBringForward = createAccMenuItem("Bring Forward", KeyEvent.VK_EQUALS);
    arrangeBringForward.setEnabled(false);
    arrangeSendBackward = createAccMenuItem("Send Backward", KeyEvent.VK_MINUS);
    arrangeSendBackward.setEnabled(false);

    arrangeBringToFront = createMenuItem("Bring to Front");
    arrangeBringToFront.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, Event.SHIFT_MASK
        | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    arrangeBringToFront.setEnabled(false);
    arrangeSendToBack = createMenuItem("Send to Back");
    arrangeSendToBack.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, Event.SHIFT_MASK
        | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    arrangeSendToBack.setEnabled(false);

    align = new JMenu("Align", true);

    alignLeft = createMenuItem("Left");
    alignRight = createMenuItem("Right");
    alignTop = createMenuItem("Top");
    alignBottom = createMenuItem("Bottom");
    alignBothCenter = createMenuItem("Both");
    alignHCenter = createMenuItem("Horizontal");
    alignVCenter = createMenuItem("Vertical");

    align.add(alignLeft);
    // alignHCenter is added here and again to Center below; a Swing component has a single parent,
    // so the second add moves it into Center.
    align.add(alignHCenter);
    align.add(alignRight);
    align.add(alignTop);
    align.add(alignBottom);
    JMenu center = new JMenu("Center");
    align.add(center);
    center.add(alignBothCenter);
    center.add(alignHCenter);
    center.add(alignVCenter);

    arrange.add(arrangeBringForward);
    arrange.add(arrangeBringToFront);
    arrange.add(arrangeSendBackward);
    arrange.add(arrangeSendToBack);
    arrange.add(align);

    add(arrange);
  }

  public void setBringForwardEnabled(boolean enable) {
    arrangeBringForward.setEnabled(enable);
  }

  public void setSendBackwardEnabled(boolean enable) {
    arrangeSendBackward.setEnabled(enable);
  }

  public void setBringToFrontEnabled(boolean enable) {
    arrangeBringToFront.setEnabled(enable);
  }

  public void setSendToBackEnabled(boolean enable) {
    arrangeSendToBack.setEnabled(enable);
  }

  /**
   * Switches all seven align items together, including those in Center.
   */
  public void setAlignEnabled(boolean enable) {
    alignLeft.setEnabled(enable);
    alignRight.setEnabled(enable);
    alignTop.setEnabled(enable);
    alignBottom.setEnabled(enable);
    alignHCenter.setEnabled(enable);
    alignVCenter.setEnabled(enable);
    alignBothCenter.setEnabled(enable);
  }

  public void setupWindowMenu() {
    window = new JMenu("Window", true);
    // Add the palette.
    windowPalette = new JCheckBoxMenuItem("Palette",
        Netfitti.paletteDialog != null && Netfitti.paletteDialog.isShowing());
    windowPalette.addActionListener(Netfitti.application);
    windowPalette.setMnemonic(KeyEvent.VK_F3);
    window.add(windowPalette);

    // Add all windows to menubar...
    window.addSeparator();
    // The separator above is always added, so window items start at index 2. Only showing
    // DocWindows not yet listed are added, each with the command WINDOW plus its index in windows;
    // two showing windows get WINDOW 0 and WINDOW 1.
    for (int i = 0; i < DocWindow.wVector.size(); ++i) {
      JFrame frame = (JFrame) DocWindow.wVector.get(i);
      if (frame instanceof DocWindow && frame.isShowing() && !windows.contains(frame)) {
        windows.add(frame);
        JCheckBoxMenuItem item = createCheckBoxMenuItem(frame.getTitle());
        item.setActionCommand("WINDOW " + windows.indexOf(frame));
        window.add(item);
      }
    }

    add(window);
  }

  /**
   * Adds the checked Repaint item once: returns true on the first call when a View menu exists,
   * and false when View is absent or Repaint is already there.
   */
  public boolean addViewRepaint() {
    if (view != null && viewRepaint == null) {
      viewRepaint = createCheckBoxMenuItem("Repaint", KeyEvent.VK_P);
      viewRepaint.setState(true);
      view.add(viewRepaint);
      return true;
    }
    return false;
  }

  public void setupHelpMenu() {
    help = new JMenu("Help", true);

    // Register and Feedback are always created but placed in Help only with file options.
    helpRegister = createAccMenuItem("Enter Registration...", KeyEvent.VK_R);
    helpFeedback = createAccMenuItem("Send Feedback...", KeyEvent.VK_F);

    if (showFileOptions) {
      help.add(helpRegister);
      help.add(helpFeedback);
    }
    // About is added everywhere except on Mac OS X when the file options are shown.
    if (!Application.MACOSX || !showFileOptions) {
      helpAbout = createMenuItem("About Netfitti");
      help.addSeparator();
      help.add(helpAbout);
    }

    add(help);
  }

  public void addWindow(DocWindow tgtWindow) {
    // Add all windows to menubar...
    if (window != null && !windows.contains(tgtWindow)) {
      // A count of 1 means only Palette is left, which happens after removeWindow dropped the
      // separator along with the last window, so the separator is restored first.
      if (window.getMenuComponentCount() == 1)
        window.addSeparator();
      windows.add(tgtWindow);

      JCheckBoxMenuItem item = createCheckBoxMenuItem(tgtWindow.getTitle());
      // The item's number is its position in windows, which equals its menu index minus 2.
      item.setActionCommand("WINDOW " + windows.indexOf(tgtWindow));
      window.add(item);
    }
  }

  public void removeWindow(DocWindow tgtWindow) {
    int idx;
    if (windows.contains(tgtWindow)) {
      idx = windows.indexOf(tgtWindow);
      windows.removeElementAt(idx);
      // idx + 2 accounts for Palette and the separator ahead of the window items.
      window.remove(idx + 2);

      int numWindows = windows.size();
      // With no windows left the separator at index 1 goes too; addWindow puts it back.
      if (numWindows == 0)
        window.remove(1);
    }
    // Runs even when the window was not listed, renumbering the remaining items.
    updateActionCommands();
  }

  public void updateActionCommands() {
    // Renumbers after a removal so each command again matches a position in windows: with [A, B,
    // C] and A removed, B's item at 2 becomes WINDOW 0 and C's at 3 becomes WINDOW 1. When windows
    // is empty the menu holds only Palette and the loop does not run.
    for (int i = 2; i < window.getMenuComponentCount(); ++i) {
      JMenuItem item = window.getItem(i);
      if (item.getActionCommand().startsWith("WINDOW")) {
        DocWindow w = (DocWindow) windows.get(i - 2);
        item.setActionCommand("WINDOW " + windows.indexOf(w));
      }
    }
  }

  public Vector getWindows() {
    // Returns the bar's own vector, not a copy, so changes made through it alter the list that the
    // menu indexes rely on.
    return windows;
  }

  /**
   * Adds the window to every NetfittiMenuBar in menubars; each bar's own contains check skips a
   * window it already lists.
   */
  public static void addWindowToMenubars(DocWindow tgtWindow) {
    if (menubars != null) {
      for (int i = 0; i < menubars.size(); ++i) {
        if (menubars.get(i) instanceof NetfittiMenuBar)
          ((NetfittiMenuBar) menubars.get(i)).addWindow(tgtWindow);
      }
    }
  }

  /**
   * Removes the window from every NetfittiMenuBar, and each bar renumbers its remaining window
   * items.
   */
  public static void removeWindowFromMenubars(DocWindow tgtWindow) {
    if (menubars != null) {
      for (int i = 0; i < menubars.size(); ++i) {
        if (menubars.get(i) instanceof NetfittiMenuBar)
          ((NetfittiMenuBar) menubars.get(i)).removeWindow(tgtWindow);
      }
    }
  }
}
