/*
 * Keeps the Application and one shared AppViewModel in static fields, for code that has no Context
 * of its own. init stores the application and builds the view model through
 * AndroidViewModelFactory only while none exists. It calls refreshAll on every call.
 */
package com.dallatro.visualrecognition.context;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import com.dallatro.visualrecognition.vr.viewModel.AppViewModel;

public class AppContext {
    private static Application application;
    public static AppViewModel viewModel;

    public static Application getApplication() {
        return application;
    }

    public static void init(Application application) {
        AppContext.application = application;
        if (viewModel == null) {
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
            viewModel = factory.create(AppViewModel.class);
        }
        viewModel.refreshAll();
    }
}
