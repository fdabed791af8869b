package com.dallatro.visualrecognition.context;

import com.dallatro.androidtounity.CApplication;

/**
 * The app's Application (named in the manifest): fills AppContext before MainActivity starts, on
 * top of what CApplication keeps.
 */
public class VisualRecognitionApp extends CApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
