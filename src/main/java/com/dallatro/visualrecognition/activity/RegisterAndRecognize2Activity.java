package com.dallatro.visualrecognition.activity;

/**
 * The face detection screen opened on leaving the face engine test screen.
 */
public class RegisterAndRecognize2Activity extends RegisterAndRecognizePaddleActivity {
}
