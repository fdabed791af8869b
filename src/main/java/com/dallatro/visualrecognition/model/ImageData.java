/*
 * Pairs a byte array with a text label, both fixed at construction.
 */
package com.dallatro.visualrecognition.model;

public class ImageData {
    private byte[] bytes;
    private String label;

    public ImageData(byte[] bytes, String label) {
        this.bytes = bytes;
        this.label = label;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getLabel() {
        return label;
    }
}
