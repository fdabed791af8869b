/*
 * Full-screen dialog with one text field plus clear and submit buttons. Submit reads the text,
 * empties the field, hands the text to RegisterCallback and dismisses. Listeners are attached in
 * onCreate, after the binding inflated in the constructor has been installed as content.
 */
package com.dallatro.visualrecognition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.databinding.DialogRegisterInputBinding;

public class RegisterInputDialog extends Dialog {

    private RegisterCallback callback;
    private DialogRegisterInputBinding binding;

    public RegisterInputDialog(@NonNull Context context) {
        super(context);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_register_input, null, false);
    }

    private void setupListeners() {
        binding.btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInput();
            }
        });
        binding.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before clearInput runs; reading it afterwards would pass an
                // empty string.
                String inputText = binding.etInput.getText().toString();
                clearInput();
                if (callback != null){
                    callback.onRegister(inputText);
                }
                // The callback runs while the dialog is still showing; dismissal follows even when
                // no callback is set.
                dismiss();
            }
        });

    }

    public void setCallback(RegisterCallback callback) {
        this.callback = callback;
    }

    private void clearInput() {
        binding.etInput.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features cannot be added after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(binding.getRoot());
        setupListeners();
    }

    public interface RegisterCallback {
        void onRegister(String inputStr);
    }
}
