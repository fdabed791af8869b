/*
 * Holds one detected box as an android Rect together with a track id, width, height, integer type
 * and label. Every value is set in the constructor and only read back through getters.
 */
package com.dallatro.visualrecognition.model;

import android.graphics.Rect;

public class DetectionBox {
    private Rect box;
    private int trackId;
    private int width;
    private int height;
    private int type;
    private String label;

    public DetectionBox(Rect box,int trackId,int width,int height,int type,String label){
        this.box = box;
        this.trackId = trackId;
        this.width = width;
        this.height = height;
        this.type = type;
        this.label = label;
    }

    public int getWidth() {
        return width;
    }

    public int getType(){
        return type;
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }

    public Rect getBox() {
        return box;
    }

    public int getTrackId() {
        return trackId;
    }
}
