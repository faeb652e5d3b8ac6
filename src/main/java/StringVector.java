/*
 * Holds Strings, ignoring null adds, and sorts them in compareTo order. It reuses the inherited
 * quickSort with a String-comparing partition, because the inherited sort only runs on Sortable
 * elements.
 */
import org.solrono.game.SortableVector;

/**
 * A vector of String Objects.
 * @see #quickSort
 */
public class StringVector extends SortableVector{

    public void add(String string){
        if(string != null)
            addElement(string);
    }

    public String getString(int index){
        return (String)elementAt(index);
    }

    public synchronized void sort(){
        if(!isEmpty())
            quickSort(0,size()-1);
    }

    protected synchronized int partition(int left, int right){
        int l = left;
        int r = right;

        // The pivot leaves a hole at left. Elements are moved into the holes from alternate ends
        // until l meets r, and the pivot lands there.
        String pivot = getString(l);
        while (l < r){
            while(pivot.compareTo(getString(r)) < 0 && l < r){
                r--;
            }
            if(r != l)
                setElementAt(elementAt(r),l++);
            while(getString(l).compareTo(pivot) < 0 && l < r){
                l++;
            }
            if(r != l)
                setElementAt(elementAt(l),r--);
        }

        setElementAt(pivot,r);
        return r;
    }

}
