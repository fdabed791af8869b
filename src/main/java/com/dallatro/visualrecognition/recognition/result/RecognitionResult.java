/*
 * Holds one match outcome (success flag, score, matched PersonInfo and capture records). The
 * values are set only in the constructor and exposed through getters.
 */
package com.dallatro.visualrecognition.recognition.result;

import com.dallatro.visualrecognition.gaze.CaptureRecord;
import com.dallatro.visualrecognition.vr.room.PersonInfo;

import java.util.List;

/**
 * 认证结果
 */
public class RecognitionResult {
    private float score;
    private boolean success;
    private PersonInfo room;
    private List<CaptureRecord> captures;

    /**
     * The capture list is stored by reference, so later changes the caller makes to it show
     * through getCaptures.
     */
    public RecognitionResult(boolean success, float score, PersonInfo room, List<CaptureRecord> captures) {
        this.success = success;
        this.score = score;
        this.room = room;
        this.captures = captures;
    }

    public float getScore() {
        return score;
    }

    public PersonInfo getRoom() {
        return room;
    }

    public boolean isSuccess() {
        return success;
    }


    public List<CaptureRecord> getCaptures() {
        return captures;
    }
}
