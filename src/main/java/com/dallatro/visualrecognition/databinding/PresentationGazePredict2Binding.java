/*
 * Abstract binding base for the second gaze prediction layout, holding its gaze view and root
 * ConstraintLayout as final fields set once in the constructor.
 */
package com.dallatro.visualrecognition.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PresentationGazePredict2Binding extends ViewDataBinding {
    public final com.dallatro.visualrecognition.vr.view.GazePredictView gazePredictView;
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    protected PresentationGazePredict2Binding(Object bindingComponent, View root, int localFieldCount
        , com.dallatro.visualrecognition.vr.view.GazePredictView gazePredictView
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
    ) {
        // localFieldCount is the number of observables tracked; the Impl passes 0.
        super(bindingComponent, root, localFieldCount);
        this.gazePredictView = gazePredictView;
        this.rootLayout = rootLayout;
    }
}
