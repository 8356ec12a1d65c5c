package com.calvodex.itsf.common.executors.queue.priority;

/**
 *
 * returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
 *
 */
public class PriorityQueueComparator implements Comparable<PriorityQueueComparator> {

    /**
     * Items built without a priority rank as DEFAULT, between MEDIUM and LOW.
     */
    protected Priority prioRity = Priority.DEFAULT;

    public PriorityQueueComparator() {
    }

    public PriorityQueueComparator(Priority prioRity) {
        this.prioRity = prioRity;
    }

    @Override
    public int compareTo(PriorityQueueComparator object) {

        int x = this.prioRity.getPriority(); // get the priority of this object
        int y = object.prioRity.getPriority(); // get the priority of obj object

        // Ascending by numeric priority, so a priority queue hands out HIGH (10) before LOW (100);
        // equal priorities have no set order.
        return x < y ? -1 : ((x == y) ? 0 : 1);
    }

}
