/*
 * Settings list screen: back finishes, the first row opens the iris settings and the second the
 * data storage settings. The layout is bound to the shared AppViewModel, and unlike the function
 * menu this screen stays open when the eye module goes away.
 */
package com.dallatro.visualrecognition.vr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.databinding.ActivitySettingBinding;
import com.dallatro.visualrecognition.vr.base.activity.AppBaseActivity;

/**
 * Settings list: iris settings and data storage settings.
 */
public class SettingActivity extends AppBaseActivity {
    private ActivitySettingBinding binding;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, SettingActivity.class));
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
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Ids other than these three fall through with no action.
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.layout_item1) {
            IrisActivity.start(this);
        } else if (id == R.id.layout_item2) {
            DataStorageActivity.start(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting);
        binding.setViewModel(AppContext.viewModel);
        // Data binding observes LiveData in the layout only once a lifecycle owner is set, so
        // without this line the bound values would not refresh.
        binding.setLifecycleOwner(this);
        bindClickListener(binding.ivBack);
        bindClickListener(binding.layoutItem1);
        bindClickListener(binding.layoutItem2);
    }
}
