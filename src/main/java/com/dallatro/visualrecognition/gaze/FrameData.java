/*
 * Carries a frame type and byte data in one of two forms: a single primary array, or secondary and
 * tertiary arrays that can be held together.
 */
package com.dallatro.visualrecognition.gaze;

public class FrameData {
    private int frameType;
    private byte[] primaryBytes = null;
    private byte[] secondaryBytes = null;
    private byte[] tertiaryBytes = null;

    public FrameData(int frameType) {
        this.frameType = frameType;
    }

    public void setFrameType(int type) {
        this.frameType = type;
    }

    /**
     * Setting primary clears both others, and setting secondary or tertiary clears primary. So
     * primary is never held alongside either of the other two.
     */
    public void setPrimaryBytes(byte[] bytes) {
        this.primaryBytes = bytes;
        this.secondaryBytes = null;
        this.tertiaryBytes = null;
    }

    public byte[] getPrimaryBytes() {
        return this.primaryBytes;
    }

    public int getFrameType() {
        return this.frameType;
    }

    public void setSecondaryBytes(byte[] bytes) {
        this.secondaryBytes = bytes;
        this.primaryBytes = null;
    }

    public void setTertiaryBytes(byte[] bytes) {
        this.tertiaryBytes = bytes;
        this.primaryBytes = null;
    }

    public byte[] getSecondaryBytes() {
        return this.secondaryBytes;
    }

    public byte[] getTertiaryBytes() {
        return this.tertiaryBytes;
    }
}
