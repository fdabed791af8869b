/*
 * Draws a red guide marker and a green mapped marker onto a transparent TextureView from one
 * background render thread. Setters store the latest CircleShow or MappingPoint and call
 * requestDraw. requestDraw marks a frame pending and submits the render task only when none is
 * running, and that task keeps calling drawFrame while requests arrive. The SurfaceTexture
 * callbacks handle setup and teardown: availability records the size, wraps the texture in a
 * Surface, and starts the executor and paints. Destruction releases them, and requests are dropped
 * after that. Marker coordinates are fractions from 0 to 1, scaled to the whole view or to each
 * half.
 */
package com.dallatro.visualrecognition.vr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.dallatro.visualrecognition.gaze.CircleShow;
import com.dallatro.visualrecognition.gaze.MappingPoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class IrisRecognitionView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Atomic because setters change it on the caller's thread while drawFrame reads it on the
     * render thread; when true, the markers are drawn once in each half of the view.
     */
    private AtomicBoolean repeatEnabled = new AtomicBoolean(true); //是否在左右两半重复绘制
    /**
     * Set true when requestDraw submits the task and false in the task's finally block; while it
     * is true, new requests only raise drawPending and leave the running loop to pick them up.
     */
    private AtomicBoolean rendering = new AtomicBoolean(false); //是否正在绘制
    private AtomicBoolean drawPending = new AtomicBoolean(true); //请求绘制
    /**
     * 0 skips the fill and leaves the cleared surface transparent; any other ARGB value is painted
     * over the whole frame beneath the markers.
     */
    private int bgColor = 0x0; //背景色
    private Surface surface; //用于绘制的Surface
    private ExecutorService renderExecutor = null;  //执行绘制请求的线程池
    private Runnable renderTask = null; //绘制任务
    private CircleShow redPoints = null;  //指引点
    private MappingPoint greenPoints = null;
    private Paint dotPaint = null;  //绘制点的画笔
    private Paint crossPaint = null;  //绘制准星的画笔
    private Paint textPaint;
    private int viewWidth;
    private int viewHeight;

    public IrisRecognitionView(Context context) {
        this(context, null);
    }

    public IrisRecognitionView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IrisRecognitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public IrisRecognitionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSurface();
    }

    private void initSurface() {
        setSurfaceTextureListener(this);
        // Non-opaque so the pixels cleared to transparent in drawFrame show whatever lies behind
        // the view.
        setOpaque(false);
    }

    /**
     * Creates each paint once and reapplies its settings, so it can run again after a resize;
     * widths scale with viewWidth (1080 px gives 5.4 and 3.6), though the marker methods set their
     * own width before drawing.
     */
    private void initPaints() {

        //初始化点的画笔
        if (dotPaint == null) {
            dotPaint = new Paint();
        }
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.RED);
        dotPaint.setStrokeWidth(viewWidth / 200f);
        dotPaint.setStyle(Style.FILL);

        //初始化准星的画笔
        if (crossPaint == null) {
            crossPaint = new Paint();
        }
        crossPaint.setAntiAlias(true);
        crossPaint.setColor(Color.RED);
        crossPaint.setStrokeWidth(viewWidth / 300f);
        crossPaint.setStyle(Style.STROKE);


        if (textPaint == null) {
            textPaint = new Paint();
        }
        textPaint.setStyle(Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30);
        textPaint.setColor(Color.RED);
    }

    private void startRendering() {
        setDrawingCacheEnabled(true);    //开启getDrawingCache开关

        //初始化绘制任务
        renderTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (renderExecutor != null && !renderExecutor.isTerminated()) {
                        if (renderTask == null) {
                            return;
                        }

                        //如果存在挂起的绘制请求，则执行绘制任务
                        while (drawPending.get()) {
                            drawFrame();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    rendering.set(false);   //线程退出前重置任务的执行状态
                    // A request that arrived after the loop ended still gets a pass.
                    if (drawPending.get()) {
                        requestDraw();
                    }
                }
            }
        };

        //如果没有绘制线程池则创建一个
        if (renderExecutor == null || renderExecutor.isShutdown()) {
            renderExecutor = Executors.newSingleThreadExecutor();
        }

        initPaints();
    }

    //释放绘制资源
    private void releaseResources() {
        setDrawingCacheEnabled(false);   //关闭getDrawingCache开关
        destroyDrawingCache();

        //释放Surface对象
        if (surface != null) {
            surface.release();
            surface = null;
        }

        //释放绘制线程池
        if (renderExecutor != null && !renderExecutor.isTerminated() && !renderExecutor.isShutdown()) {
            renderExecutor.shutdown();
        }
        // With the task null, requestDraw returns before submitting and any queued run exits at
        // its null check.
        renderTask = null;

        //释放画笔资源
        dotPaint = null;
        crossPaint = null;
        textPaint = null;
    }



    //绘制红色指引点与绿色映射点
    private void drawMarkers(Canvas canvas, float startX, float startY, float mw, float mh) {
        drawRedMarker(canvas, startX, startY, mw, mh);
        drawGreenMarker(canvas, startX, startY, mw, mh);
    }


    //绘制红色指引点
    private void drawRedMarker(Canvas canvas, float startX, float startY, float mw, float mh) {

        if (redPoints == null) {
            return;
        }

        float x = redPoints.getPointX();
        float y = redPoints.getPointY();

        // Positions are fractions of the drawing area; a point outside 0..1 on either axis is not
        // drawn.
        if (x < 0f || x > 1f || y < 0f || y > 1f) {
            return;
        }

        Paint dotPaint = this.dotPaint;
        Paint crossPaint = this.crossPaint;

        // The cross is 15% of the shorter side, capped so its half-length reaches at most the
        // vertical middle (upper half) or the bottom edge (lower half); with mw = mh = 1000, y =
        // 0.45 gives 100, y = 0.9 gives 150, y = 0.97 gives 60.
        float len = 0.15f * Math.min(mw, mh);

        if(y < 0.5f) {
            len = Math.min(len, 2 * mh * (0.5f - y));
        } else {
            len = Math.min(len, 2 * mh * (1 - y));
        }

        // Stroke and dot diameter follow len: len 100 gives a 15 px cross stroke and a 60 px dot.
        float lineWidth = len * 0.15f;
        float dotSize = 0.6f * len;

        // Restoring to this count keeps the translation from shifting the next marker drawn on the
        // same canvas.
        int count = canvas.save();
        canvas.translate(startX + x * mw, startY + y * mh);

        //绘制点
        if(dotPaint != null) {
            dotPaint.setStrokeWidth(dotSize);
            dotPaint.setStyle(Style.FILL);
            dotPaint.setColor(Color.RED);

            canvas.drawOval(-dotSize / 2, -dotSize / 2, dotSize / 2, dotSize / 2, dotPaint);
        }

        //绘制准星
        if(crossPaint != null) {
            crossPaint.setStrokeWidth(lineWidth);
            crossPaint.setStyle(Style.FILL);
            crossPaint.setColor(Color.RED);

            canvas.drawLine(-len / 2, 0, len / 2, 0, crossPaint);
            canvas.drawLine(0, -len / 2, 0, len / 2, crossPaint);
        }

        canvas.restoreToCount(count);
    }


    //绘制绿色映射点
    private void drawGreenMarker(Canvas canvas, float startX, float startY, float mw, float mh) {

        if (greenPoints == null || !greenPoints.isValid()) {
            return;
        }

        float x = greenPoints.getX();
        float y = greenPoints.getY();
        float r = greenPoints.getAngle();

        if (x < 0f || x > 1f || y < 0f || y > 1f) {
            return;
        }

        Paint dotPaint = this.dotPaint;
        Paint crossPaint = this.crossPaint;

        // Same rule as the red marker with 12% and the cap scaled by 0.8: mw = mh = 1000 and y =
        // 0.45 give min(120, 80) = 80, a 12 px stroke and a 48 px dot.
        float len = 0.12f * Math.min(mw, mh);

        if(y < 0.5f) {
            len = Math.min(len, 2 * mh * (0.5f - y) * 0.8f);
        } else {
            len = Math.min(len, 2 * mh * (1-y) * 0.8f);
        }

        float lineWidth = len * 0.15f;
        float dotSize = 0.6f * len;

        int count = canvas.save();
        canvas.translate(startX + x * mw, startY + y * mh);
        // Rotating after the translation turns the dot and cross about the marker point, by
        // getAngle in degrees as Canvas.rotate expects.
        canvas.rotate(r);

        //绘制点
        if(dotPaint != null) {
            dotPaint.setStrokeWidth(dotSize);
            dotPaint.setStyle(Style.FILL);
            dotPaint.setColor(Color.GREEN);

            canvas.drawOval(-dotSize / 2, -dotSize / 2, dotSize / 2, dotSize / 2, dotPaint);
        }

        //绘制准星
        if(crossPaint != null)  {
            crossPaint.setStrokeWidth(lineWidth);
            crossPaint.setStyle(Style.FILL);
            crossPaint.setColor(Color.GREEN);

            canvas.drawLine(-len / 2, 0, len / 2, 0, crossPaint);
            canvas.drawLine(0, -len / 2, 0, len / 2, crossPaint);
        }
        canvas.restoreToCount(count);
    }


    //绘制画面
    private void drawFrame() {
        Canvas canvas = null;
        Surface surface = this.surface;
        try {
            // Cleared first so a request arriving during this frame is seen by the render loop and
            // triggers another frame.
            this.drawPending.set(false);

            //如果Surface为null，或是当前的TextureView视图不可用，则直接退出绘制方法
            if (surface == null) {
                return;
            }
            if (!isAvailable() || !surface.isValid()) {
                return;
            }

            canvas = surface.lockCanvas(null);
            if (canvas == null) {
                return;
            }

            // The locked buffer may still hold an earlier frame, so it is cleared to transparent
            // before anything is drawn.
            canvas.drawColor(0x0, PorterDuff.Mode.CLEAR); //初始透明色
            //如果设置了背景色，就绘制一层带背景色的矩形框

            if (bgColor != 0x0) {
                canvas.drawColor(bgColor);
            }

            // Both halves use the same fractions: in a 2000 px wide view, x = 0.25 lands at 250 px
            // and at 1250 px.
            if (repeatEnabled.get()) {
                float mw = viewWidth / 2.0f;
                float mh = viewHeight;
                drawMarkers(canvas, 0, 0, mw, mh);
                drawMarkers(canvas, mw * 1, 0, mw, mh);
            } else {
                drawMarkers(canvas, 0, 0, viewWidth, viewHeight);
            }

            try {
                if (surface.isValid()) {
                    surface.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If drawing failed after locking, the canvas is still posted so the surface is not
            // left locked for the next frame.
            if (canvas != null) {
                try {
                    if (surface.isValid()) {
                        surface.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }



    //请求绘制画面
    private void requestDraw() {
        // Set before any early return, so the request is remembered even when no task can be
        // submitted now.
        drawPending.set(true);

        ExecutorService executor = this.renderExecutor;
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            return;
        }
        if (renderTask == null) {
            return;
        }

        //如果当前没有正在执行绘制操作，则提交一个新的绘制任务
        //如果当前已经有绘制任务在执行，那么只需要设置drawPending的值（即调用drawPending.set(true)）
        //即可重复利用该线程循环检测该值的变化，而无需新提交任务
        if (!rendering.get()) {
            rendering.set(true);
            try {
                executor.submit(renderTask);
            } catch (Exception e) {
                e.printStackTrace();
                // submit throws if the executor was shut down after the check above; clearing the
                // flag lets a later request submit again.
                this.rendering.set(false);
            }
        }
    }

    //== 对外接口 ==
    public void setRedPoints(CircleShow pts){
        try {
            redPoints = pts;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            requestDraw();
        }
    }
    public void setGreenPoints(MappingPoint pts){
        try {
            greenPoints = pts;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            requestDraw();
        }

    }
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        requestDraw();
    }

    public void setRepeatEnable(boolean repeatEnabled) {
        this.repeatEnabled.set(repeatEnabled);
        requestDraw();
    }

    //== SurfaceTextureListener ==
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        // Size is stored before startRendering so initPaints scales the paints to this surface.
        viewWidth=width;
        viewHeight=height;
        this.surface = new Surface(surfaceTexture);
        drawPending.set(true);
        startRendering();
        requestDraw();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        viewWidth=width;
        viewHeight=height;
        if (this.surface == null) {
            this.surface = new Surface(surfaceTexture);
        }
        drawPending.set(true);
        initPaints();
        requestDraw();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The texture is released here, so false is returned to tell TextureView not to release it
        // again.
        if (!surfaceTexture.isReleased()) {
            surfaceTexture.release();
        }
        releaseResources();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

}
