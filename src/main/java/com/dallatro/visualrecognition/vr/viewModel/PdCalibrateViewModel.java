/*
 * Holds two LiveData flags, measuring and calibrated, which the constructor sets to true and
 * false; onToggleClick inverts measuring and getText resolves a string resource through the
 * Application.
 */
package com.dallatro.visualrecognition.vr.viewModel;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class PdCalibrateViewModel extends AndroidViewModel {

    public final MutableLiveData<Boolean> measuring = new MutableLiveData<>();
    public final MutableLiveData<Boolean> calibrated = new MutableLiveData<>();

    public PdCalibrateViewModel(@NonNull Application application) {
        super(application);
        initDefaults();
    }

    private void initDefaults() {
        measuring.setValue(true);
        calibrated.setValue(false);
    }

    public String getText(int resId) {
        return getApplication().getString(resId);
    }

    public void onToggleClick(View v) {
        // Depends on initDefaults having set measuring; a null value would throw when unboxed.
        measuring.setValue(!measuring.getValue());
    }

}
