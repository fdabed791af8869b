/*
 * Shows iris recognition or registration progress on a secondary display, copying one panel layout
 * into a primary and a secondary container so that both show the same content. Public setters push
 * images, result frames, hint text, calibration points and match logs into whichever panel
 * bindings exist, and calibration points are also cached for replay in onCreate. Layout is chained
 * through layout-change listeners: a container resize places its panel, a spacer resize fits the
 * two result images to the SDK iris resolution, and a result-image resize makes the overlay images
 * match it. Two indicator views spin in opposite directions while the dialog is started.
 */
package com.dallatro.visualrecognition.calibration;

import android.animation.ObjectAnimator;
import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalsario.module.bean.Resolution;
import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.adapter.MatchLogAdapter;
import com.dallatro.visualrecognition.databinding.IrisRecognitionPresentationShowBinding;
import com.dallatro.visualrecognition.databinding.PresentationIrisRecognitionBinding;
import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;
import com.dallatro.visualrecognition.gaze.CaptureRecord;
import com.dallatro.visualrecognition.gaze.CircleShow;
import com.dallatro.visualrecognition.gaze.MappingPoint;
import com.dallatro.visualrecognition.gaze.TargetState;
import com.dallatro.visualrecognition.gaze.TimedValue;
import com.dallatro.visualrecognition.hardware.sdk.SdkFunction;
import com.dallatro.visualrecognition.units.DensityUtils;

import java.util.List;

public class IrisPresentation extends Presentation {

    private final static String logTag = "IrisPresentation";

    private PresentationIrisRecognitionBinding binding;

    /**
     * Static and volatile, so one value is shared by every instance and a write from another
     * thread is seen. It is read only in onCreate, so setMode must run before the dialog is first
     * shown to take effect.
     */
    private static volatile int mode;

    public IrisPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    /**
     * Set to the content layout's size once the runnable posted in onCreate runs; zero before
     * that.
     */
    private int containerWidth = 0,containerHeight = 0;

    /**
     * Both panels are inflated from the same layout in onCreate and stay null until then, which is
     * why each setter checks them one by one.
     */
    private IrisRecognitionPresentationShowBinding primaryBinding = null;
    private IrisRecognitionPresentationShowBinding secondaryBinding = null;
    private MatchLogAdapter primaryAdapter = null;
    private MatchLogAdapter secondaryAdapter = null;

    /**
     * Created and started in onCreate, restarted in onStart and cancelled in onStop.
     */
    private ObjectAnimator primaryRotator = null,secondaryRotator = null;

    private TargetState primaryListener = null,secondaryListener = null;

    /**
     * Last calibration points received, replayed onto both panels in onCreate so that values set
     * before the panels exist are not lost.
     */
    private CircleShow pendingInfo = null;
    private MappingPoint pendingOverlay = null;

    /**
     * Runs when the left result image changes size and gives the left and right overlay images
     * exactly that width and height.
     */
    private void syncOverlaySize(IrisRecognitionPresentationShowBinding showBind) {
        // Posted so that the size read is the one from the layout pass that has just finished.
        showBind.leftResultImageView.post(new Runnable() {
            @Override
            public void run() {
                int imgW = showBind.leftResultImageView.getWidth();
                int imgH = showBind.leftResultImageView.getHeight();
                // A zero width or height, such as before any layout, hides the overlays and their
                // id texts instead of sizing them to zero.
                if (imgW > 0 && imgH > 0) {
                    showBind.leftImageView.setVisibility(View.VISIBLE);
                    showBind.rightImageView.setVisibility(View.VISIBLE);
                    showBind.leftIdText.setVisibility(View.VISIBLE);
                    showBind.rightIdText.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams layoutParamsLeft = (ConstraintLayout.LayoutParams) showBind.leftImageView.getLayoutParams();
                    layoutParamsLeft.width = imgW;
                    layoutParamsLeft.height = imgH;
                    showBind.leftImageView.setLayoutParams(layoutParamsLeft);
                    ConstraintLayout.LayoutParams layoutParamsRight = (ConstraintLayout.LayoutParams) showBind.rightImageView.getLayoutParams();
                    layoutParamsRight.width = imgW;
                    layoutParamsRight.height = imgH;
                    showBind.rightImageView.setLayoutParams(layoutParamsRight);
                } else {
                    showBind.leftImageView.setVisibility(View.GONE);
                    showBind.rightImageView.setVisibility(View.GONE);
                    showBind.leftIdText.setVisibility(View.GONE);
                    showBind.rightIdText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Places a panel in its container at 55% of the container's width and height.
     */
    private void layoutShowArea(IrisRecognitionPresentationShowBinding showBind,FrameLayout fl) {
        fl.post(new Runnable() {
            @Override
            public void run() {
                int w = fl.getWidth();
                int h = fl.getHeight();
                Log.i(logTag,"updateIrisRecognitionContentShow containerWidth:"+w+",containerHeight:"+h);
                // Since 0.225 + 0.55 + 0.225 = 1, the margins centre the panel: a 1000x800
                // container gives a 550x440 panel at left 225 and top 180.
                int showWidth = (int) (w*0.55f);
                int showHeight = (int) (h*0.55f);
                int showX = (int) (w*0.225f);
                int showY = (int) (h*0.225f);
                Log.i(logTag,"updateIrisRecognitionContentShow showWidth:"+showWidth+",showHeight:"+showHeight+",showOffsetX:"+showX+",showOffsetY:"+showY);
                // The cast holds because onCreate inflates each panel with its FrameLayout
                // container as parent, which gives the panel root FrameLayout params.
                FrameLayout.LayoutParams showLayoutParams = (FrameLayout.LayoutParams) showBind.getRoot().getLayoutParams();
                showLayoutParams.width = showWidth;
                showLayoutParams.height = showHeight;
                showLayoutParams.leftMargin = showX;
                showLayoutParams.topMargin = showY;
                showBind.getRoot().setLayoutParams(showLayoutParams);
            }
        });
    }

    /**
     * Fits the left and right result images inside the panel's spacer view, keeping the aspect
     * ratio of the SDK's second iris resolution.
     */
    private void updateIrisView(IrisRecognitionPresentationShowBinding showBind) {
        showBind.spaceView.post(new Runnable() {
            @Override
            public void run() {
                int spaceWidth = showBind.spaceView.getWidth();
                int spaceHeight = showBind.spaceView.getHeight();
                Log.i(logTag,"updateImageViewShow spaceWidth:"+spaceWidth+",spaceHeight:"+spaceHeight);
                int irisWidth = 0;
                int irisHeight = 0;
                // If the SDK reports no resolution, both sizes stay 0, the scales stay 0 and the
                // result images end up hidden.
                Resolution secondIris = SdkFunction.getInstance().getIrisResolution2();
                int paddingX = DensityUtils.dpToPxInt(20f);
                int paddingY = DensityUtils.dpToPxInt(20f);
                if (secondIris!=null) {
                    irisWidth = secondIris.getWidth();
                    irisHeight = secondIris.getHeight();
                }
                Log.i(logTag,"updateImageViewShow irisWidth:"+irisWidth+",irisHeight:"+irisHeight);
                float widthScale = 0;
                float heightScale = 0;
                // two images side by side share the width
                float space = (spaceWidth - paddingX) / 2.0f;
                if (irisWidth > 0 && irisHeight > 0) {
                    widthScale = space / irisWidth;
                    // Height is not split because the two images sit in one row; the vertical
                    // padding is taken off once.
                    heightScale = (spaceHeight - paddingY) / (float)irisHeight;
                }
                int irisShowWidth = 0;
                int irisShowHeight = 0;
                if (widthScale>0&&heightScale>0) {

                    // The smaller scale wins so that the image fits both ways. Example with 20 px
                    // paddings: a 1000x600 spacer gives space 490, and a 640x480 iris gives
                    // widthScale 490/640 = 0.766 and heightScale 580/480 = 1.208, so each image is
                    // 490x367.
                    if (widthScale > heightScale) {
                        irisShowWidth = (int) (irisWidth * heightScale);
                        irisShowHeight = (int) (irisHeight * heightScale);
                    } else {
                        irisShowHeight = (int) (irisHeight * widthScale);
                        irisShowWidth = (int) (irisWidth * widthScale);
                    }
                }
                Log.i(logTag,"updateImageViewShow irisShowWidth:"+irisShowWidth+",irisShowHeight:"+irisShowHeight);
                // Any zero size hides both result images. That includes a missing or zero
                // resolution, and a spacer no wider or taller than its padding, which makes a
                // scale zero or negative.
                if (irisShowWidth > 0 && irisShowHeight > 0) {
                    showBind.leftResultImageView.setVisibility(View.VISIBLE);
                    showBind.rightResultImageView.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) showBind.leftResultImageView.getLayoutParams();
                    layoutParams.width = irisShowWidth;
                    layoutParams.height = irisShowHeight;
                    showBind.leftResultImageView.setLayoutParams(layoutParams);
                    // right
                    ConstraintLayout.LayoutParams layoutParamsOne = (ConstraintLayout.LayoutParams) showBind.rightResultImageView.getLayoutParams();
                    layoutParamsOne.width = irisShowWidth;
                    layoutParamsOne.height = irisShowHeight;
                    showBind.rightResultImageView.setLayoutParams(layoutParamsOne);
                } else {
                    showBind.leftResultImageView.setVisibility(View.GONE);
                    showBind.rightResultImageView.setVisibility(View.GONE);
                }
            }
        });
    }


    public void setBgColor(int val) {
        if (primaryBinding!=null) primaryBinding.backgroundLayout.setBackgroundColor(val);
        if (secondaryBinding!=null) secondaryBinding.backgroundLayout.setBackgroundColor(val);
    }


    public void setLeftImage(Bitmap bm,int logoId) {
        // A negative logoId shows no id text. A null bitmap clears the image instead of keeping
        // the previous one, and the same Bitmap object is set on both panels.
        String logoText = logoId>=0?String.valueOf(logoId):"";
        if (primaryBinding!=null) {
            AppCompatImageView img = primaryBinding.leftImageView;
            if (bm!=null) img.setImageBitmap(bm);
            else img.setImageDrawable(null);
            primaryBinding.leftIdText.setText(logoText);
        }
        if (secondaryBinding!=null) {
            if (bm!=null) secondaryBinding.leftImageView.setImageBitmap(bm);
            else secondaryBinding.leftImageView.setImageDrawable(null);
            secondaryBinding.leftIdText.setText(logoText);
        }
    }

    public void setInfo(CircleShow val) {
        // Cached before the null checks so that onCreate can replay it; the points are drawn as
        // the view's red points.
        pendingInfo = val;
        if (primaryBinding!=null) primaryBinding.calibrationView.setRedPoints(val);
        if (secondaryBinding!=null) secondaryBinding.calibrationView.setRedPoints(val);
    }

    public void setPrimaryListener(TargetState val) {
        primaryListener = val;
    }

    public void showLeftResult(CameraFrameBuffer val,TimedValue msg) {
        // acquireFrame runs before the try, so val must not be null. Once a frame is acquired, the
        // finally block releases it even if setting the views throws.
        CameraFrameBuffer.Frame f = val.acquireFrame(false);
        try {
            // A null frame or bitmap clears both the image and the text. msg is shown only with a
            // bitmap, and a null msg shows as empty text.
            Bitmap bm = f==null?null: f.getBitmap();
            if (primaryBinding!=null) {
                if (bm!=null) {
                    primaryBinding.leftResultImageView.setImageBitmap(bm);
                    primaryBinding.leftResultText.setText(msg==null?"":msg.getValue());
                } else {
                    primaryBinding.leftResultImageView.setImageDrawable(null);
                    primaryBinding.leftResultText.setText("");
                }
            }
            if (secondaryBinding!=null) {
                if (bm!=null) {
                    secondaryBinding.leftResultImageView.setImageBitmap(bm);
                    secondaryBinding.leftResultText.setText(msg==null?"":msg.getValue());
                } else {
                    secondaryBinding.leftResultImageView.setImageDrawable(null);
                    secondaryBinding.leftResultText.setText("");
                }
            }
        } catch (Exception e) {
            // Exceptions while updating the views are printed and not rethrown.
            e.printStackTrace();
        } finally {
            if (f!=null) f.release();
        }
    }

    public void setOverlay(MappingPoint val) {
        // Cached like setInfo, and drawn as the view's green points.
        pendingOverlay = val;
        if (primaryBinding!=null) primaryBinding.calibrationView.setGreenPoints(val);
        if (secondaryBinding!=null) secondaryBinding.calibrationView.setGreenPoints(val);
    }

    public void setHintText(String val) {
        // A null hint is shown as empty text on both panels.
        String hint = val==null?"":val;
        if (primaryBinding!=null) primaryBinding.hintText.setText(hint);
        if (secondaryBinding!=null) secondaryBinding.hintText.setText(hint);
    }

    public void setRightImage(Bitmap bm,int logoId) {
        // Mirror of setLeftImage for the right overlay image and its id text.
        String logoText = logoId>=0?String.valueOf(logoId):"";
        if (primaryBinding!=null) {
            AppCompatImageView img = primaryBinding.rightImageView;
            if (bm!=null) img.setImageBitmap(bm);
            else img.setImageDrawable(null);
            primaryBinding.rightIdText.setText(logoText);
        }
        if (secondaryBinding!=null) {
            if (bm!=null) secondaryBinding.rightImageView.setImageBitmap(bm);
            else secondaryBinding.rightImageView.setImageDrawable(null);
            secondaryBinding.rightIdText.setText(logoText);
        }
    }

    /**
     * Hands the match records to both panels' logs; before onCreate they are dropped.
     */
    public void setLogs(List<CaptureRecord> logs) {
        if (primaryAdapter!=null) primaryAdapter.setLogs(logs);
        if (secondaryAdapter!=null) secondaryAdapter.setLogs(logs);
    }

    public void setSecondaryListener(TargetState val) {
        secondaryListener = val;
    }

    public void showRightResult(CameraFrameBuffer val,TimedValue msg) {
        // Same steps as showLeftResult, applied to the right result image and text.
        CameraFrameBuffer.Frame f = val.acquireFrame(false);
        try {
            Bitmap bm = f==null?null: f.getBitmap();
            if (primaryBinding!=null) {
                if (bm!=null) {
                    primaryBinding.rightResultImageView.setImageBitmap(bm);
                    primaryBinding.rightResultText.setText(msg==null?"":msg.getValue());
                } else {
                    primaryBinding.rightResultImageView.setImageDrawable(null);
                    primaryBinding.rightResultText.setText("");
                }
            }
            if (secondaryBinding!=null) {
                if (bm!=null) {
                    secondaryBinding.rightResultImageView.setImageBitmap(bm);
                    secondaryBinding.rightResultText.setText(msg==null?"":msg.getValue());
                } else {
                    secondaryBinding.rightResultImageView.setImageDrawable(null);
                    secondaryBinding.rightResultText.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (f!=null) f.release();
        }
    }

    public static void setMode(int val) {
        mode = val;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.presentation_iris_recognition, null, false);
        View rootView = binding.getRoot();
        // Passing the container as parent with attachToRoot false gives the panel root FrameLayout
        // params, which layoutShowArea later edits; the roots are added to the containers further
        // down.
        primaryBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.iris_recognition_presentation_show, binding.primaryContainer, false);
        secondaryBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.iris_recognition_presentation_show, binding.secondaryContainer, false);

        setContentView(rootView);
        primaryBinding.calibrationView.setRepeatEnable(false);
        secondaryBinding.calibrationView.setRepeatEnable(false);
        // Posted so that the content layout has been laid out before its size is read.
        binding.contentLayout.post(new Runnable() {
            @Override
            public void run() {
                binding.contentLayout.measure(0,0);
                containerWidth = binding.contentLayout.getWidth();
                containerHeight = binding.contentLayout.getHeight();
            }
        });

        // Each turn takes 2000 ms, at constant speed with no end; the second view turns the other
        // way, from 0 to -360.
        primaryRotator = ObjectAnimator.ofFloat(binding.rotateViewOne, "rotation", 0, 360);
        primaryRotator.setDuration(2000);
        // A LinearInterpolator keeps no state, so one instance can serve both animators.
        LinearInterpolator interpolator = new LinearInterpolator();
        primaryRotator.setInterpolator(interpolator);
        primaryRotator.setRepeatCount(ObjectAnimator.INFINITE);
        primaryRotator.start();

        secondaryRotator = ObjectAnimator.ofFloat(binding.rotateViewTwo, "rotation", 0, -360);
        secondaryRotator.setDuration(2000);
        secondaryRotator.setInterpolator(interpolator);
        secondaryRotator.setRepeatCount(ObjectAnimator.INFINITE);
        secondaryRotator.start();

        // mode 1 picks the first status text; any other value, including the default 0, picks the
        // second.
        if (mode==1) {
            binding.textViewStatus.setText("虹膜识别中");
        } else {
            binding.textViewStatus.setText("虹膜注册中");
        }

        Log.i(logTag,"hqq add rotation......");

        // Each panel gets its own adapter and vertical list, and setLogs hands the same list to
        // both adapters.
        primaryAdapter = new MatchLogAdapter();
        secondaryAdapter = new MatchLogAdapter();
        primaryBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        primaryBinding.recyclerView.setAdapter(primaryAdapter);
        secondaryBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        secondaryBinding.recyclerView.setAdapter(secondaryAdapter);

        // re-layout only when the view size actually changed
        primaryBinding.spaceView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if ((oldRight - oldLeft != right - left) || (oldBottom - oldTop != bottom - top)) {
                updateIrisView(primaryBinding);
            }
        });
        // updateIrisView resizes leftResultImageView, which fires this listener, so
        // syncOverlaySize then matches the overlays to the new result size.
        primaryBinding.leftResultImageView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if ((oldRight - oldLeft != right - left) || (oldBottom - oldTop != bottom - top)) {
                syncOverlaySize(primaryBinding);
            }
        });
        secondaryBinding.spaceView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if ((oldRight - oldLeft != right - left) || (oldBottom - oldTop != bottom - top)) {
                updateIrisView(secondaryBinding);
            }
        });
        secondaryBinding.leftResultImageView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if ((oldRight - oldLeft != right - left) || (oldBottom - oldTop != bottom - top)) {
                syncOverlaySize(secondaryBinding);
            }
        });

        // The spacer and result-image listeners are in place before the panels are attached, so
        // the first layout, a change from zero size, already runs updateIrisView and
        // syncOverlaySize.
        binding.primaryContainer.addView(primaryBinding.getRoot());
        binding.secondaryContainer.addView(secondaryBinding.getRoot());

        // Each container resize reruns layoutShowArea, which gives the panel root a new size and
        // margins.
        binding.primaryContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if ((oldRight - oldLeft != right - left) || (oldBottom - oldTop != bottom - top)) {
                layoutShowArea(primaryBinding,binding.primaryContainer);
            }
        });

        binding.secondaryContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if ((oldRight - oldLeft != right - left) || (oldBottom - oldTop != bottom - top)) {
                layoutShowArea(secondaryBinding,binding.secondaryContainer);
            }
        });

        // Replays calibration points that setInfo and setOverlay cached before the panels existed.
        if (pendingInfo!=null) {
            if (primaryBinding!=null) primaryBinding.calibrationView.setRedPoints(pendingInfo);
            if (secondaryBinding!=null) secondaryBinding.calibrationView.setRedPoints(pendingInfo);
        }

        if (pendingOverlay!=null) {
            if (primaryBinding!=null) primaryBinding.calibrationView.setGreenPoints(pendingOverlay);
            if (secondaryBinding!=null) secondaryBinding.calibrationView.setGreenPoints(pendingOverlay);
        }

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate already starts the rotators, so the isStarted checks keep the first onStart
        // from restarting them. After onStop has cancelled them, they start again from the
        // beginning.
        if (primaryRotator!=null && !primaryRotator.isStarted()) primaryRotator.start();
        if (secondaryRotator!=null && !secondaryRotator.isStarted()) secondaryRotator.start();
    }

    @Override
    protected void onStop() {
        // Cancelled before super.onStop so that the endless animations stop while the dialog is
        // not started.
        if (primaryRotator!=null) primaryRotator.cancel();
        if (secondaryRotator!=null) secondaryRotator.cancel();
        super.onStop();
    }
}
