/*
 * A synchronized least-recently-used cache built on a doubly linked list with no hash index, so
 * every lookup walks the list. head is the most recently used node and tail the least; next points
 * toward head and prev toward tail. get moves a found node to the head, and put relies on that to
 * update existing keys, evicting from the tail once size reaches capacity.
 */
package com.dallatro.visualrecognition.tracking;

public class LruCache<K, V>
{
    private Node<K, V> tail;
    private Node<K, V> head;
    private int capacity;
    private int size;

    public LruCache(int capacity)
    {
        this.capacity = capacity;
    }

    public synchronized V get(K key)
    {
        Node<K, V> t = this.head;
        // Linear search from newest to oldest, calling equals on stored keys, which put never lets
        // be null.
        while ((t != null) && (!t.key.equals(key)))
        {
            t = t.prev;
        }
        if (t == null)
        {
            return null;
        }
        // A node with no next is already the head and stays put; otherwise it is unlinked, where a
        // null prev means it was the tail so tail advances, and then relinked above the old head.
        Node<K, V> n = t.next;
        if (n != null)
        {
            Node<K, V> p = t.prev;
            if (p == null)
            {
                n.prev = null;
                this.tail = this.tail.next;
            }
            else
            {
                n.prev = p;
                t.prev.next = n;
            }
            t.next = null;
            t.prev = this.head;
            this.head.next = t;
            this.head = t;
        }
        return t.value;
    }

    public synchronized boolean put(K key, V value)
    {
        if ((key == null) || (this.capacity <= 0))
        {
            return false;
        }
        // A key already cached is moved to the head by get and takes the new value there
        get(key);
        if ((this.head != null) && (this.head.key.equals(key)))
        {
            this.head.timestamp = System.currentTimeMillis();
            this.head.value = value;
            return true;
        }
        Node<K, V> node = null;
        // Evict from the tail until there is room; the evicted node is reused
        while (this.size >= this.capacity)
        {
            // One node is removed per pass; with size equal to capacity the loop runs once, and
            // the last node removed is the one reused.
            node = this.tail;
            this.tail = this.tail.next;
            if (this.tail != null) {
                this.tail.prev = null;
            } else {
                this.head = null;
            }
            this.size -= 1;
        }
        if (node == null)
        {
            node = new Node();
        }
        node.timestamp = System.currentTimeMillis();
        node.key = key;
        node.value = value;
        node.next = null;
        node.prev = this.head;
        // An empty list, including right after evicting the only node when capacity is 1, makes
        // the new node both tail and head.
        if (this.size == 0)
        {
            this.tail = node;
        }
        else
        {
            this.head.next = node;
        }
        this.head = node;
        this.size += 1;
        return true;
    }

    private static class Node<K, V>
    {
        private long timestamp;
        public K key;
        public V value;
        public Node<K, V> next;
        public Node<K, V> prev;
    }
}
