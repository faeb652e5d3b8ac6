package org.solrono.net.game;

import java.util.Vector;

import javax.swing.AbstractListModel;

/** A simple vector of Player classes which when changed, notifies
  * the JList associated with this list. */
public class PlayerVector extends Vector {
  public PlayerListModel listModel;

  /**
   * The model reads the outer vector's get and size, so it always reflects the current contents.
   * Mutators not overridden here, such as set, change contents without notifying the list.
   */
  public class PlayerListModel extends AbstractListModel {
    public PlayerListModel() { super(); }
    /** Returns the kth Player */
    public Object getElementAt(int k) { return get(k); }
    /** Returns the number of players */
    public int getSize() { return size(); }
    public void fireContentsChanged(int a, int b) {
      super.fireContentsChanged(this, a, b);
    }
    public void fireIntervalAdded(int a, int b) {
      super.fireIntervalAdded(this, a, b);
    }
    public void fireIntervalRemoved(int a, int b) {
      super.fireIntervalRemoved(this, a, b);
    }
  };

  public PlayerVector() {
    super();
    listModel = new PlayerListModel();
  }

  @Override
  public void add(int i, Object x) {
    // The superclass's add would call the overridden insertElementAt, which fires as well.
    super.insertElementAt(x, i);
    listModel.fireIntervalAdded(i, i);
  }

  @Override
  public boolean add(Object x) {
    boolean added = super.add(x);
    if(added)
      listModel.fireIntervalAdded(size()-1, size()-1);
    return added;
  }

  @Override
  public void insertElementAt(Object x, int i) {
    super.insertElementAt(x, i);
    listModel.fireIntervalAdded(i, i);
  }

  @Override
  public boolean remove(Object x) {
    // The superclass's remove would call the overridden removeElement, which fires as well.
    return removeElement(x);
  }

  @Override
  public boolean removeElement(Object x) {
    // The index is taken before removal, because afterwards the element is no longer found.
    // The removal goes through removeElementAt, which fires once; the superclass's removeElement
    // would call it too, and this would fire again.
    int i = indexOf(x);
    boolean found = i >= 0;
    if(found)
      removeElementAt(i);
    return found;
  }

  @Override
  public void removeElementAt(int i) {
    super.removeElementAt(i);
    listModel.fireIntervalRemoved(i, i);
  }

  @Override
  public void removeAllElements() {
    // The size is captured before clearing, because it is zero afterwards. An empty list
    // reports no removal.
    int i = size();
    super.removeAllElements();
    if(i > 0)
      listModel.fireIntervalRemoved(0, i-1);
  }

  /** Finds the index of the matching player */
  public int indexOf(String name, String loc) {
    // This returns the last match, not the first.
    int i = -1;
    for(int k=0; k<size(); k++) {
      if(((Player)get(k)).name.equals(name) &&
         ((Player)get(k)).location.equals(loc))
        i = k;
    }
    return i;
  }

  /** Finds the index of player with a specific location */
  public int indexOf(String loc) {
    int i = -1;
    // Scanning backward leaves i at the lowest matching index, or -1.
    for(int k= size()-1; k>=0; k--) {
      if( ((Player)get(k)).location.equals(loc) )
        i = k;
    }
    return i;
  }

}
