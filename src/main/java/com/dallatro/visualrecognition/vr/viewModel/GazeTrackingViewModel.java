/*
 * Holds LiveData for a gaze-tracking toggle, a calibration flag, the tracking state and a loading
 * flag. The constructor sets the first three, taking the state from the GazeTrackingManager
 * singleton, and onToggleClick inverts the toggle.
 */
package com.dallatro.visualrecognition.vr.viewModel;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zalsario.module.vr.fun.gazetracking.state.GazeTrackingState;
import com.dallatro.visualrecognition.gaze2.GazeTrackingManager;

public class GazeTrackingViewModel extends AndroidViewModel {

    public final MutableLiveData<Boolean> gazeEnabled = new MutableLiveData<>();
    public final MutableLiveData<Boolean> calibrated = new MutableLiveData<>();
    public final MutableLiveData<GazeTrackingState> gazeState = new MutableLiveData<>();


    /**
     * Gets no initial value, so observers see nothing until it is set.
     */
    public final MutableLiveData<Boolean> loadingVisible = new MutableLiveData<>();
    public GazeTrackingViewModel(@NonNull Application application) {
        super(application);
        initDefaults();
    }

    private void initDefaults() {
        gazeEnabled.setValue(true);
        calibrated.setValue(false);
        gazeState.setValue(GazeTrackingManager.getInstance().getTrackingState());
    }

    public String getText(int resId) {
        return getApplication().getString(resId);
    }

    public void onToggleClick(View v) {
        // Relies on initDefaults having set a value; unboxing a null here would throw.
        gazeEnabled.setValue(!gazeEnabled.getValue());
    }

}
