/*
 * Full-screen transparent dialog with an optional title, one text field, a close icon and a submit
 * button; it hands the typed text to an InputCallback. Title, text and input type are kept in
 * fields. Their setters store the value and push it to the views at once, and onCreate pushes
 * every stored value again, so settings made before or after creation both take effect. In
 * onCreate, wrappers fill the framework's dismiss, show and cancel slots and forward to whatever
 * listener the public setters recorded. Dismissing empties the field and forgets the stored text.
 */
package com.dallatro.visualrecognition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.databinding.DialogInputBinding;

public class InputDialog extends Dialog {

    private CharSequence title = null;
    private CharSequence inputText = null;
    /**
     * Null means applyFilters leaves the field's filters and input type untouched.
     */
    private InputFilter[] filters = null;
    /**
     * A negative value means no input type was chosen, and applyInputType then leaves the field as
     * it is.
     */
    private int inputType = -1;
    private OnDismissListener dismissListener = null;
    private OnShowListener showListener = null;
    private OnCancelListener cancelListener = null;
    private InputCallback callback = null;
    private DialogInputBinding binding;

    public InputDialog(@NonNull Context context) {
        this(context, R.style.BaseDialogTheme);
    }

    public InputDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_input, null, false);
    }

    private void updateText() {
        if (binding == null) {
            return;
        }
        if (TextUtils.isEmpty(inputText)) {
            binding.etInput.setText("");
            // The cursor goes to the end of the text, for example position 5 for "hello", or to 0
            // when the text is empty.
            binding.etInput.setSelection(0);
        } else {
            binding.etInput.setText(inputText);
            binding.etInput.setSelection(inputText.length());
        }
    }

    private void applyFilters() {
        if (binding == null) {
            return;
        }
        if (filters == null) {
            return;
        }
        // Setting filters also resets the input type to plain text; onCreate calls applyInputType
        // afterwards, so a chosen type still wins.
        binding.etInput.setInputType(InputType.TYPE_CLASS_TEXT);
        binding.etInput.setFilters(filters);
    }

    private void applyInputType() {
        if (binding == null) {
            return;
        }
        if (inputType < 0) {
            return;
        }
        binding.etInput.setInputType(inputType);
    }

    private void updateTitle() {
        if (binding == null) {
            return;
        }
        CharSequence tempTitle = title;
        AppCompatTextView tv = binding.tvTitle;
        if (tempTitle == null) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            binding.tvTitle.setText(title);
        }
    }

    private void submit() {
        String value = null;
        if (binding != null) {
            Editable editable = binding.etInput.getText();
            if (editable != null) {
                value = editable.toString();
            }
        }
        InputCallback callback = this.callback;
        if (callback == null) {
            return;
        }
        // If the view has no text, the callback receives the empty string; submitting does not
        // dismiss, so closing is left to the callback.
        callback.onInput(value == null ? "" : value);
    }

    public void handleClick(View v) {
        int id = v.getId();
        // Both buttons share one listener, so the view id picks the action: the close icon
        // dismisses and the submit button delivers the text.
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.btn_submit) {
            submit();
        }
    }

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    public void setText(String str) {
        this.inputText = str;
        updateText();
    }

    public void setInputType(int type) {
        this.inputType = type;
        applyInputType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        if (win != null) {
            win.setBackgroundDrawableResource(android.R.color.transparent);
            win.getDecorView().setPadding(0, 0, 0, 0);
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(binding.getRoot());
        // super is called because this class's own setOnDismissListener only records the caller's
        // listener; the wrapper keeps the framework slot and forwards to that listener.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing here means the next showing starts empty unless setText is called
                // again.
                binding.etInput.setText("");
                inputText = null;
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

        if (binding != null) {
            View.OnClickListener click_listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(v);
                }
            };
            binding.ivClose.setOnClickListener(click_listener);
            binding.btnSubmit.setOnClickListener(click_listener);
            // Stored settings are applied again now that the views are in the window; filters come
            // before the input type so the chosen type is not overwritten.
            updateTitle();
            applyFilters();
            applyInputType();
            updateText();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        updateTitle();
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void setOnShowListener(@Nullable OnShowListener listener) {
        this.showListener = listener;
    }

    public interface InputCallback {
        void onInput(String text);
    }
}
