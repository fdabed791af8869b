/*
 * Shows an image, given as encoded bytes, in a full-screen dialog with no title. The binding is
 * inflated in the constructor, so showImage can reach the photo view even before onCreate has run;
 * onCreate later installs that root as the content. Cancelling clears the view's drawable, so the
 * view no longer holds the decoded bitmap.
 */
package com.dallatro.visualrecognition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.databinding.DialogShowBigImageBinding;

public class BigImageDialog extends Dialog {
    private DialogShowBigImageBinding binding;

    public BigImageDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView(){
        binding = DataBindingUtil.inflate(getLayoutInflater(),R.layout.dialog_show_big_image,null,false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                binding.photoView.setImageDrawable(null);
            }
        });

    }

    public void showImage(byte[] bytes){
        // Null or empty input returns at once, so the dialog is not shown.
        if (bytes == null || bytes.length == 0){
            return;
        }
        // Decoding runs on a new thread; show() below does not wait for it. The bitmap is set on
        // the view's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
              Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
              binding.photoView.post(() -> binding.photoView.setImageBitmap(bitmap));
            }
        }).start();

        this.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView below, because the framework
        // rejects window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        if (win != null) {
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(binding.getRoot());
    }

}
