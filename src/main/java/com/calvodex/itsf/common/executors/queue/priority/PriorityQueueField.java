package com.calvodex.itsf.common.executors.queue.priority;

/**
 *
 * @param <E>
 * based business logic user should extends this class and write your business logic in it and most importantly don't forget
 * to write your Priority in constructor(super(priority)).
 */
public class PriorityQueueField<E> extends PriorityQueueComparator {

   private E data = null;

   /**
    * Rejects null data; the priority stays DEFAULT.
    */
   public PriorityQueueField(E data) {
       if(data == null){
           throw new NullPointerException();
       }
       this.data = data;
   }

    public PriorityQueueField(E data,Priority priority) {
        super(priority);
        if(data == null){
            throw new NullPointerException();
        }
        this.data = data;
    }

    public E getData() {
        return data;
    }

    /**
     * Unlike the constructors, this does not reject null.
     */
    public void setData(E data) {
        this.data = data;
    }
}
