/*
 * An AndroidViewModel with no state; its constructor only calls initState, whose body is empty.
 */
package com.dallatro.visualrecognition.vr.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class IrisRecognitionViewModel extends AndroidViewModel {
    public IrisRecognitionViewModel(@NonNull Application application) {
        super(application);
        initState();

    }

    private void initState() {
    }
}
