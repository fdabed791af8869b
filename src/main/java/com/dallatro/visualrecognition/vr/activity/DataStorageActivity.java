package com.dallatro.visualrecognition.vr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.databinding.ActivityDataStorageBinding;
import com.dallatro.visualrecognition.vr.base.activity.AppBaseActivity;

/**
 * Data storage settings: the folders data is saved in and the switches for saving iris images,
 * register data and match data. The layout binds both to the shared AppViewModel; a tap on a row
 * flips its switch.
 */
public class DataStorageActivity extends AppBaseActivity {
    private ActivityDataStorageBinding binding;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, DataStorageActivity.class));
    }

    /**
     * The settings work without the module.
     */
    @Override
    protected boolean shouldFinishOnDeviceLost() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_data_storage);
        binding.setViewModel(AppContext.viewModel);
        binding.setLifecycleOwner(this);
        bindClickListener(binding.ivBack);
    }
}
