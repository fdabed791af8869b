/*
 * Shows a full-screen, transparent, untitled dialog holding a loading layout with an optional tip
 * line. Every show stores the tip and writes it into the views. After each layout pass, the layout
 * is clipped to rounded corners sized from its measured dimensions.
 */
package com.dallatro.visualrecognition.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallatro.visualrecognition.R;

public class LoadingDialog extends Dialog {
    /**
     * Its radius starts at 0 and is reset after each show once the layout has a size.
     */
    private com.dallatro.visualrecognition.vr.view.RoundOutlineProvider roundOutlineProvider;
    private CharSequence tipText;

    public LoadingDialog(Context context) {
        super(context);
        this.roundOutlineProvider = new com.dallatro.visualrecognition.vr.view.RoundOutlineProvider(0f);
        this.tipText = null;
    }

    /**
     * Returns while the loading layout cannot be found. The tip is white (-1 is 0xFFFFFFFF), and
     * the text view is GONE (8) for null or empty text and VISIBLE (0) otherwise.
     */
    private void updateLoadingViews() {
        final View loadingLayout = findViewById(R.id.layout_loading);
        if (loadingLayout == null) {
            return;
        }
        TextView textView = (TextView) findViewById(R.id.tv_loading_tip);
        if (textView != null) {
            textView.setTextColor(-1);
            textView.setText(this.tipText == null ? "" : this.tipText);
            textView.setVisibility(TextUtils.isEmpty(this.tipText) ? 8 : 0);
        }
        // post defers the work until after layout, so width and height are measured rather than 0.
        loadingLayout.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // Rounded corners sized relative to the layout, applied once it has been measured
                int i = Math.min(loadingLayout.getWidth(), loadingLayout.getHeight()) / 15;
                // For a 600x300 layout, min is 300 and 300/15 gives a radius of 20 px.
                LoadingDialog.this.roundOutlineProvider.setRadius(i);
                loadingLayout.setOutlineProvider(LoadingDialog.this.roundOutlineProvider);
                loadingLayout.setClipToOutline(true);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
        requestWindowFeature(1);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // -1 is MATCH_PARENT for both dimensions, and 1024 is FLAG_FULLSCREEN, which hides the
            // status bar.
            window.setLayout(-1, -1);
            window.setFlags(1024, 1024);
        }
        setContentView(R.layout.dialog_loading);
        // On the first show, onCreate runs inside super.show, so the tip already stored by
        // showWithTip is applied here.
        updateLoadingViews();
    }

    /**
     * Overrides the MATCH_PARENT height with a pixel value.
     */
    public void setDialogHeight(int i) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = i;
        window.setAttributes(attributes);
    }

    public void setDialogWidth(int i) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = i;
        window.setAttributes(attributes);
    }

    @Override // android.app.Dialog
    public void show() {
        // Falls back to a fixed default tip text.
        showWithTip("加载中，请稍后...");
    }

    /**
     * The tip is stored before super.show so that a first-time onCreate sees it. Calling
     * updateLoadingViews afterwards applies it on later shows, where onCreate does not run again.
     */
    public void showWithTip(CharSequence charSequence) {
        isShowing();
        this.tipText = charSequence;
        super.show();
        updateLoadingViews();
    }
}
