/*
 * Small popup showing a status line on a colored panel, a close icon and an optional confirm
 * button whose label image reads either retry or yes. The status flag, status text, button
 * visibility, message and button listener are kept in fields, and setStatus and setContent store
 * them and refresh the views. The binding is only inflated in onCreate, so until then the refresh
 * methods return early, and a Runnable posted in onCreate applies the stored values. Public
 * listener setters only record the caller's listener, and wrappers installed in onCreate forward
 * to it.
 */
package com.dallatro.visualrecognition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.databinding.DialogTipsBinding;

public class TipsDialog extends Dialog {

    private boolean success = true;
    private boolean buttonVisible = false;
    private CharSequence statusText;
    private CharSequence message;
    private DialogTipsBinding binding;

    private DialogInterface.OnDismissListener dismissListener = null;
    private DialogInterface.OnShowListener showListener = null;
    private DialogInterface.OnCancelListener cancelListener = null;
    /**
     * Created lazily with double-checked locking; volatile makes the finished listener visible to
     * other threads, and one instance serves both the close icon and the confirm button.
     */
    private volatile View.OnClickListener clickListener = null;
    private View.OnClickListener buttonListener = null;

    public TipsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        showListener = listener;
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    private View.OnClickListener getClickListener() {
        if (clickListener == null) {
            synchronized (this) {
                if (clickListener == null) {
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onButtonClick(v);
                        }
                    };
                }
            }
        }
        return clickListener;
    }

    /**
     * The returned dialog closes on a back press and on touches outside its window.
     */
    public static TipsDialog create(Context context) {
        TipsDialog dialog = new TipsDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void bindClickListener(View v) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(getClickListener());
    }

    private void updateImage() {
        if (binding == null) {
            return;
        }
        binding.btnSure.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
        if (message != null) {
            String confirm = message.toString();
            // A message containing the Chinese or the English word for retry gets the retry label
            // image; any other message gets the yes image.
            if (confirm.contains("重试") || confirm.contains("retry")) {
                binding.ivBtnText.setImageResource(R.drawable.font_retry);
            } else {
                binding.ivBtnText.setImageResource(R.drawable.font_yes);
            }
        }
    }

    public void onDismissed(DialogInterface dialog) {
        reset();
    }

    public void setStatus(boolean isSuccess, CharSequence status) {
        success = isSuccess;
        statusText = status;
        updateStatus();
    }

    private void updateStatus() {
        if (binding == null) {
            return;
        }
        binding.tvTips.setText(statusText);
        // Success gives a green panel with white text; anything else gives a blue panel with black
        // text.
        if (success) {
            binding.layoutContent.setBackgroundResource(R.drawable.bg_normal_green);
            binding.tvTips.setTextColor(Color.WHITE);
        } else {
            binding.layoutContent.setBackgroundResource(R.drawable.bg_tips_dialog_blue);
            binding.tvTips.setTextColor(Color.BLACK);
        }
    }

    public void setContent(boolean isShowBtn, CharSequence confirmText, View.OnClickListener listener) {
        buttonVisible = isShowBtn;
        message = confirmText;
        buttonListener = listener;
        updateImage();
    }

    /**
     * Runs on every dismissal through onDismissed; the button listener is kept, so only the
     * status, visibility and message must be set again before the next showing.
     */
    public void reset() {
        this.success = false;
        this.buttonVisible = false;
        this.statusText = null;
        // The message falls back to the confirm string rather than null, so updateImage can still
        // choose a label.
        this.message = getContext().getString(R.string.confirm);
    }

    public void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.btn_sure) {
            // With no listener set, tapping the confirm button does nothing and the dialog stays
            // open.
            if (buttonListener != null) {
                buttonListener.onClick(v);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        if (win != null) {
            win.setBackgroundDrawableResource(android.R.color.transparent);
            win.getDecorView().setPadding(0, 0, 0, 0);
            win.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            win.setDimAmount(0.6f);
        }
        // Inflated here rather than in the constructor, so setters called before the first show
        // only store their values.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_tips, null, false);
        setContentView(binding.getRoot());
        // super is used because this class's setters only record the caller's listener; the
        // wrapper owns the framework slot, resets the state, then forwards.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissed(dialog);
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });

        super.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showListener != null) {
                    showListener.onShow(dialog);
                }
            }
        });

        super.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        });
        // A default message is needed so updateImage can choose a label even if setContent was
        // never called.
        if (message == null) {
            message = getContext().getString(R.string.confirm);
        }

        if (binding != null) {
            bindClickListener(binding.ivClose);
            bindClickListener(binding.btnSure);
            // Posting delays the refresh until the view is attached and the queue reaches it; if
            // the dialog was dismissed first, isShowing is false and nothing is applied.
            binding.getRoot().post(new Runnable() {
                @Override
                public void run() {
                    if (!isShowing()) {
                        return;
                    }
                    updateStatus();
                    updateImage();
                }
            });
        }
    }
}
