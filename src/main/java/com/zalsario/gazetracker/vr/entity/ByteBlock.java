/*
 * Holds either a byte array, with size left 0, or a size, with the array left null, depending on
 * which constructor built the block.
 */
package com.zalsario.gazetracker.vr.entity;

public class ByteBlock {

    private final int size;
    private byte[] data;

    public ByteBlock(byte[] data) {
        this.size = 0;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return size;
    }

    public ByteBlock(int size) {
        this.size = size;
    }
}
