/*
 * Keeps arrays of one length in two bounded queues of maxSize each, giving a combined capacity of
 * twice maxSize. offer goes to B when both queues are empty, to A when only A is empty, and
 * otherwise to B. poll drains A first. For example, offering x, y and z sends x to B, y to A and z
 * to B, and the next poll returns y.
 */
package com.zalsario.pools.array;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 使用两个队列缓存同长度的byte[]
 *             如果A队列不为空时,从A中取,否则从B中取
 *             如果两个队列都为空时,放到B中
 */
public class ByteArrayQueue {
    private final ArrayBlockingQueue<byte[]> queueA;
    private final ArrayBlockingQueue<byte[]> queueB;
    public ByteArrayQueue(int maxSize) {
        queueA = new ArrayBlockingQueue<byte[]>(maxSize);
        queueB = new ArrayBlockingQueue<byte[]>(maxSize);
    }

    /**
     * 获取Poll的队列
     */
    private  ArrayBlockingQueue<byte[]> pollQueue() {
        // With both queues empty, A is returned only so that poll finds it empty and gives null.
        if (queueA.isEmpty() && queueB.isEmpty()){
            return queueA;
        }
        if (!queueA.isEmpty()) {
            return queueA;
        }
        return queueB;
    }

    /**
     * 获取Offer的队列
     */
    private  ArrayBlockingQueue<byte[]> offerQueue() {
        if (queueA.isEmpty() && queueB.isEmpty())
            return queueB;
        if (queueA.isEmpty()) {
            return queueA;
        }
        return queueB;
    }
    public byte[] poll() {
        ArrayBlockingQueue<byte[]> queue = pollQueue();
        if (queue.isEmpty()) return null;
        return queue.poll();
    }
    public boolean contains(byte[] byteData) {
        if (queueA.contains(byteData)) return true;
        return queueB.contains(byteData);
    }

    public boolean offer( byte[] byteData) {
        // A null is refused here because ArrayBlockingQueue.offer throws on null.
        if (byteData == null) return false;
        return offerQueue().offer(byteData);
    }
}
