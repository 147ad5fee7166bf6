package com.galvodor.whereami.utilities;

import java.util.LinkedList;

/**
 * LinkedList bounded to capacity. Only add(E) evicts the oldest element; other inherited insert
 * methods do not.
 */
public class CircularQueue<E> extends LinkedList<E> {
    //Capacity of the queue
    private int capacity;
    //Constructor to set the capacity at the object creation
    public CircularQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(E e) {
        if (size() >= capacity) {
            removeFirst();
        }
        return super.add(e);
    }
}
