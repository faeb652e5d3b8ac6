package org.solrono.game;

import java.util.Vector;

/**
 * A vector that allows easy sorting of elements
 * that implement the Sortable interface.
 * @see #quickSort
 * @see org.solrono.game.Sortable
 */
public class SortableVector extends Vector{

    /**
     * Sort with the elements using quicksort.
     * Elements need to implement the Sortable Interface.
     * @see #quickSort
     * @see org.solrono.game.Sortable
     */
    public synchronized void sort(){
        // Only the first element is checked; every element is cast to Sortable during the sort.
        if(!isEmpty() && elementAt(0) instanceof Sortable)
            quickSort(0,size()-1);
    }

    /**
     * Called only with a non-empty range. A single element partitions to itself and recurses no
     * further.
     */
    protected synchronized void quickSort(int left, int right){
        // Recursion depth follows how unbalanced the partitions are, up to the element count for
        // already sorted data.
        int pivotIndex=partition(left,right);
        // Each side is sorted only if it holds at least one element.
        if( left < pivotIndex){
            quickSort(left,pivotIndex-1);
        }
        if( pivotIndex < right){
            quickSort(pivotIndex+1,right);
        }
    }

    protected synchronized int partition(int left, int right){
        int l = left;
        int r = right;

        // The pivot slot is left open; elements shift alternately into the hole from the right and
        // left until l meets r.
        Sortable pivot = (Sortable)elementAt(l);
        // For example, [3,1,2] with pivot 3: 2 moves to slot 0, l runs on to 2, and 3 lands there,
        // giving [2,1,3] and returning 2.
        while (l < r){
            // An element equal to the pivot stops both scans and may end up on either side.
            while(pivot.precedes(elementAt(r)) && l < r){
                r--;
            }
            // When l meets r there is nothing to move into the hole.
            if(r != l)
                setElementAt(elementAt(r),l++);
            while(((Sortable)elementAt(l)).precedes(pivot) && l < r){
                l++;
            }
            if(r != l)
                setElementAt(elementAt(l),r--);
        }

        // l equals r here, the final hole, where the pivot belongs; everything left of it does not
        // follow it.
        setElementAt(pivot,r);
        return r;
    }

}
