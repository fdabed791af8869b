package com.dallatro.visualrecognition.calibration;

import android.app.Presentation;

public class PresentationBase extends Presentation {

    protected PresentationBase() {
        super(null, null);
    }
}
