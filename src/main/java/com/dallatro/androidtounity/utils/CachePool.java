package com.dallatro.androidtounity.utils;

/**
 * LRU cache pool
 */
public class CachePool<K, V> {

    /**
     * Doubly linked list ordered by use: head is the most recently used entry, tail the next to be
     * evicted.
     */
    private Node<K, V> tail;
    private Node<K, V> head;
    private int size;
    private int capacity;

    /**
     * Instantiates a new cachePool.
     *
     * @param capacity
     *            the capacity
     */
    public CachePool(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Clears cachePool.
     */
    public synchronized void clear() {
        tail = null;
        head = null;
        size = 0;
    }

    /**
     * Gets value from cachePool
     * 
     * @param key
     *            the key
     * @return the object value
     */
    @SuppressWarnings("unchecked")
    public synchronized V get(K key) {
        Node<K, V> node = head;
        while (node != null) {
            // Stored keys are never null because put rejects them, so a null lookup key just finds
            // nothing.
            if (node.key.equals(key)) {
                break;
            }
            node = node.next;
        }

        if (node != null) {
            // A node already at head needs no move.
            if (node.previous != null) {
                if (node.next == null) {
                    // Move tail to previous one
                    node.previous.next = null;
                    // Here node is the tail, so tail.previous is node.previous.
                    tail = tail.previous;
                } else {
                    // Unlink node from its neighbours
                    node.previous.next = node.next;
                    node.next.previous = node.previous;
                }
                // Update node and head
                node.previous = null;
                node.next = head;
                head.previous = node;
                head = node;
            }

            return (V) node.value;
        }
        return null;
    }

    /**
     * Puts value to cachePool
     * 
     * @param key
     *            the key
     * @param value
     *            the object
     * @return put ok
     */
    public synchronized boolean put(K key, V value) {
        if (key == null || capacity <= 0) {
            return false;
        }

        // A key already cached is moved to the head by get and takes the new value there
        get(key);
        if (head != null && head.key.equals(key)) {
            head.cacheTime = System.currentTimeMillis();
            head.value = value;
            return true;
        }

        Node<K, V> node= null;
        // Garbage collect oldest entry if the capacity has reached the limit
        while (size >= capacity) {
            node = tail;
            tail = tail.previous;
            if (tail != null) {
                tail.next = null;
            } else {
                head = null;
            }
            --size;
        }

        if (node == null) {
            node = new Node<K, V>();
        }

        node.cacheTime = System.currentTimeMillis();
        node.key = key;
        node.value = value;
        node.previous = null;
        node.next = head;

        // In an empty list the new node is both head and tail.
        if (size == 0) {
            tail = node;
        } else {
            head.previous = node;
        }
        head = node;
        ++size;

        return true;
    }

    /**
     * Gets size of cachePool.
     *
     * @return the size of cache pool.
     */
    public int size() {
        return size;
    }

    /**
     * Removes all items that were cached before a specific time from cachePool
     * 
     * @param tm
     *            time
     */
    public synchronized void trimBeforeTime(long tm) {
        // With no capacity nothing was ever stored.
        if (capacity <= 0) {
            return;
        }

        Node<K, V> node= head;
        while (node != null) {
            // Entries cached strictly before tm are dropped; a node cached exactly at tm stays.
            if (node.cacheTime < tm) {
                if (node.previous != null) {
                    node.previous.next = node.next;
                }
                if (node.next != null) {
                    node.next.previous = node.previous;
                }
                if (node.equals(head)) {
                    head = head.next;
                }
                if (node.equals(tail)) {
                    tail = tail.previous;
                }
                --size;
            }
            // The unlinked node keeps its own next pointer, so the walk continues past it.
            node = node.next;
        }
    }

    private static class Node<K, V> {
        public K key;
        public V value;
        private long cacheTime;
        public Node<K, V> previous;
        public Node<K, V> next;
    }
}
