package org.solrono.game;

/**
 * An element that a SortableVector can sort.
 * @see org.solrono.game.SortableVector
 */
public interface Sortable {

    /**
     * Whether this element comes before anotherOne in the sorted order.
     */
    public boolean precedes(Object anotherOne);
}
