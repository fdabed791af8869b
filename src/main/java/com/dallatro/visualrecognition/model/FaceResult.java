/*
 * Pairs a FaceInfo with an integer index, both fixed at construction and exposed through getters.
 */
package com.dallatro.visualrecognition.model;

import com.arcsoft.face.FaceInfo;

public class FaceResult {
    private FaceInfo faceInfo;
    private int index;

    public FaceResult(FaceInfo faceInfo, int index){
        this.faceInfo = faceInfo;
        this.index = index;
    }

    public FaceInfo getFaceInfo(){
        return faceInfo;
    }

    public int getIndex(){
        return index;
    }
}
