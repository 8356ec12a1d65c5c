/*
 * Maps each level to a sort key, and smaller keys sort first: HIGH 10, MEDIUM 20, DEFAULT 50, LOW
 * 100.
 */
package com.calvodex.itsf.common.executors.queue.priority;

public enum Priority {

    HIGH,MEDIUM,LOW,DEFAULT;

    public int getPriority(){

        switch (this){

            case HIGH:
                return 10;
            case MEDIUM:
                return 20;
            case LOW:
                return 100;
            case DEFAULT:
                return 50;
        }
        return 50;
    }
}
