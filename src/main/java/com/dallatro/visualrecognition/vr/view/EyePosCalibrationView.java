/*
 * Draws an eye-position calibration overlay onto a non-opaque TextureView from one background
 * thread. Each setter stores its input (eye states, camera frame sources, distance values, flags)
 * and calls requestRedraw, which sets needsRedraw and submits renderTask to a single-thread
 * executor unless rendering is already set. The task calls drawFrame until the flag stays clear.
 * drawFrame locks the Surface made in onSurfaceTextureAvailable, optionally splits the view into
 * two side-by-side halves, and has drawEyes paint each half: two camera images with pupil markers,
 * a crosshair pair from the smoothed eye centres, and two distance labels.
 * onSurfaceTextureDestroyed clears the executor, paints and every input, so callers must set the
 * inputs again once a new surface arrives.
 */
package com.dallatro.visualrecognition.vr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.tracking.AlignUtil;
import com.dallatro.visualrecognition.gaze.TargetState;
import com.dallatro.visualrecognition.gaze.FourValueHolder;
import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 显示眼位校准信息
 */
public class EyePosCalibrationView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Wraps the SurfaceTexture. It is created in onSurfaceTextureAvailable, or in
     * onSurfaceTextureSizeChanged if it is still missing, and released and nulled in release().
     * drawFrame copies it to a local before checking it.
     */
    private Surface surface;
    /**
     * Set by both surface callbacks. drawFrame halves viewWidth for the repeated layout, and
     * setupPaints scales the stroke widths from it.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * 是否循环显示
     */
    private AtomicBoolean repeatEnabled = new AtomicBoolean(true);
    /**
     * When false, the camera bitmaps are skipped, but their padded backgrounds, rings, pupil
     * markers and boxes are still drawn.
     */
    private AtomicBoolean showImage = new AtomicBoolean(false);
    /**
     * 拾取完成
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * True from submit until the task's finally block. requestRedraw skips submitting while it is
     * set, and the finally block resubmits if needsRedraw was raised again in the meantime.
     */
    private AtomicBoolean rendering = new AtomicBoolean(false);

    /**
     * 是否需要重绘制
     */
    private AtomicBoolean needsRedraw = new AtomicBoolean(true);

    /**
     * Has one thread, so the drawFrame calls it runs never overlap. release() shuts it down and
     * nulls it, and startRendering creates a new one when it is null or terminated.
     */
    private ExecutorService renderExecutor = Executors.newSingleThreadExecutor();

    /**
     * Nulled in release(). After that, requestRedraw only sets needsRedraw and submits nothing.
     */
    private Runnable renderTask = null;

    /**
     * Created in setupPaints, so it exists only after the surface first becomes available. Drawing
     * changes its size and colour, and drawEyes sets the size again before each set of labels.
     */
    private Paint textPaint;

    /**
     * 背景色
     */
    private int bgColor = Color.TRANSPARENT;
    /**
     * On-screen rectangles of the camera images, reset every frame. Frame coordinates from the eye
     * states are scaled into them. release() nulls them and startRendering creates them again.
     */
    private RectF leftRect = new RectF();
    private RectF rightRect = new RectF();
    //瞳孔位置显示
    private Paint pointPaint = new Paint();
    //矩形框显示
    private Paint ringPaint = new Paint();

    /**
     * -1 means no valid value yet. drawEyes falls back to these only when both new values are ≤0
     * and both stored ones are >0.
     */
    private int lastDeviceDistance = -1;
    private int lastUserDistance = -1;

    /**
     * 增大图像中的文本显示
     */
    private float textScale = 1.0f;
    /**
     * Each drawEyes call acquires one frame from each source and releases it in its finally block.
     */
    private CameraFrameBuffer leftSource = null;
    private CameraFrameBuffer rightSource = null;

    /**
     * drawEyes, drawLeftIr and drawRightIr copy these into locals before use, so each method works
     * on a single object even if a setter replaces the field mid-frame.
     */
    private TargetState leftEye = null;
    private TargetState rightEye = null;

    //平滑处理
    private float smoothedLeftX = -1f;
    /**
     * -1 marks "no previous value". drawEyes then takes the raw centre directly instead of
     * blending.
     */
    private float smoothedLeftY = -1f;
    private float smoothedRightX = -1f;
    private float smoothedRightY = -1f;

    /**
     * 瞳距信息
     */
    private FourValueHolder distanceInfo = null;

    // 缓存上一次的图像尺寸，避免频繁创建背景
    private volatile float cachedBitmapWidth = 0;
    /**
     * Size key for overlayBitmap. The left and right paths share the key and the bitmap, so when
     * both images get the same drawn size the second path reuses what the first built. setFinish
     * zeroes it to force a rebuild.
     */
    private volatile float cachedBitmapHeight = 0;
    // 缓存上一次的背景 Bitmap，避免频繁创建
    private Bitmap overlayBitmap = null;
    private Bitmap backupBitmap = null;

    public EyePosCalibrationView(Context context) {
        this(context, null);
    }

    public EyePosCalibrationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EyePosCalibrationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);

    }

    /**
     * Every constructor chains here, and init() runs after the superclass is set up.
     */
    public EyePosCalibrationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Registers this view as its own SurfaceTextureListener, makes it non-opaque so cleared pixels
     * show whatever lies behind, and builds a first renderTask. startRendering replaces that task
     * when the surface arrives.
     */
    private void init() {
        lastDeviceDistance = -1;
        lastUserDistance = -1;

        setSurfaceTextureListener(this);
        setOpaque(false);
        setDrawingCacheEnabled(false);
        renderTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (renderExecutor == null || renderTask == null) {
                        return;
                    }
                    // drawFrame clears needsRedraw at the start of each pass, so the loop ends
                    // after a pass during which no setter asked again.
                    while (needsRedraw.get()) {
                        drawFrame();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    rendering.set(false);
                    // A request made after the loop's last check but before rendering was cleared
                    // would have been skipped by requestRedraw. Checking the flag here submits it.
                    if (needsRedraw.get()) {
                        requestRedraw();
                    }
                }
            }
        };
    }

    private void drawFrame() {
        Surface surface = this.surface;
        // Cleared once per pass, also a pass that returns early or fails, so the render loop
        // ends. Changes that arrive while this frame draws set the flag again, so the loop makes
        // one more pass.
        needsRedraw.set(false);
        if (surface == null) {
            return;
        }
        Canvas canvas = null;
        try {
            // isAvailable() is false once the SurfaceTexture is gone, so no lock is attempted on a
            // dead surface.
            if (!isAvailable()) {
                return;
            }
            if (!surface.isValid()) {
                return;
            }
            canvas = surface.lockCanvas(null);
            if (canvas != null) {
                // CLEAR mode wipes old pixels to fully transparent. A plain transparent drawColor
                // would blend over them and leave the previous frame visible.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (bgColor != Color.TRANSPARENT) {
                    canvas.drawColor(bgColor);
                }
                // Each half gets the same content. For a 1920x1080 view, w = 960, and drawEyes
                // runs for the regions starting at x = 0 and x = 960, each 960x1080.
                if (repeatEnabled.get()) {
                    float w = viewWidth / 2f;
                    float h = viewHeight;
                    // left half
                    drawEyes(canvas, 0, 0, w, h);
                    // right half
                    drawEyes(canvas, 1f * w, 0, w, h);
                } else {
                    drawEyes(canvas, 0, 0, viewWidth, viewHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The canvas is posted only if lockCanvas returned one. An early return before the
            // lock leaves canvas null and skips this.
            if (canvas != null) {
                try {
                    surface.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void drawEyes(Canvas canvas, float translateX, float translateY, float w, float h) {
        // Frames are acquired before the try block, so the finally block releases exactly the
        // frames that were obtained, even when drawing throws.
        CameraFrameBuffer.Frame leftFrame = (null == leftSource ? null : leftSource.acquireFrame());
        CameraFrameBuffer.Frame rightFrame = (null == rightSource ? null : rightSource.acquireFrame());
        try {
            Bitmap leftImage = (null == leftFrame ? null : leftFrame.getBitmap());
            Bitmap rightImage = (null == rightFrame ? null : rightFrame.getBitmap());

            if (leftImage != null) {
                drawLeftIr(canvas, translateX, translateY, w, h, leftImage);
            }
            if (rightImage != null) {
                drawRightIr(canvas, translateX, translateY, w, h, rightImage);
            }
            TargetState left = this.leftEye;
            TargetState right = this.rightEye;
            // The crosshair needs both eyes' rectangles, because the position and angle mix both
            // centres.
            if (left != null && left.hasRect()
                    && right != null && right.hasRect()) {
                float currentLeftX = left.getCenterX();
                float currentLeftY = left.getCenterY();
                float currentRightX = right.getCenterX();
                float currentRightY = right.getCenterY();
                // 指数平滑处理（保持刷新频率适中）
                float alpha = 0.5f; // 平滑系数
                // 当新数据与平滑值差异大于阈值时，直接使用新值
                if (smoothedLeftX < 0 || Math.abs(smoothedLeftX - currentLeftX) > 3) {
                    smoothedLeftX = currentLeftX;
                } else {
                    smoothedLeftX = (alpha * currentLeftX + (1 - alpha) * smoothedLeftX);
                }
                if (smoothedLeftY < 0 || Math.abs(smoothedLeftY - currentLeftY) > 3) {
                    smoothedLeftY = currentLeftY;
                } else {
                    smoothedLeftY = (alpha * currentLeftY + (1 - alpha) * smoothedLeftY);
                }

                if (smoothedRightX < 0 || Math.abs(smoothedRightX - currentRightX) > 3) {
                    smoothedRightX = currentRightX;
                } else {
                    smoothedRightX = (alpha * currentRightX + (1 - alpha) * smoothedRightX);
                }
                if (smoothedRightY < 0 || Math.abs(smoothedRightY - currentRightY) > 3) {
                    smoothedRightY = currentRightY;
                } else {
                    smoothedRightY = (alpha * currentRightY + (1 - alpha) * smoothedRightY);
                }

                // ratioY is the mean Y over the frame height: (200+220)/2/480 = 0.4375. For ratioX
                // with width 640, leftX 400 and rightX 240: |640-400| - 240 = 0, so ratioX = 0.5,
                // which is the centre of the region.
                float ratioY = ((smoothedLeftY + smoothedRightY) / 2f) / left.getFrameHeight();
                float ratioX = 0.5f - (Math.abs(left.getFrameWidth() - smoothedLeftX) - Math.abs(1f * smoothedRightX)) / left.getFrameWidth();
                // The horizontal run adds the right frame's width, as if the right frame sat just
                // right of the left one. Example: a dy of 10 over 640+240-400 = 480 gives atan2 ≈
                // 0.0208 rad.
                float angle = (float) Math.atan2(1f * smoothedRightY - smoothedLeftY,
                        1f * right.getFrameWidth() + smoothedRightX - 1f * smoothedLeftX);

                // Radians are converted to degrees and truncated toward zero, so 0.0208 rad (about
                // 1.19°) becomes 1.
                drawCrosshair(canvas, translateX, translateY, w, h, ratioX, ratioY, (int) (angle * (180 / Math.PI)));
            }
            if (this.distanceInfo != null) {

                StringBuilder mDisplayString = new StringBuilder();

                int devieValue = this.distanceInfo.getFirstValue();
                int userValue = this.distanceInfo.getSecondValue();

                // Set again here because drawLeftIr and drawRightIr earlier switched textPaint to
                // a size based on the ring. For 28dp at density 2 with scale 1.5, the size is 56 ×
                // 1.5 = 84 px.
                textPaint.setTextSize(AlignUtil.dpToPx(getContext(), 28f) * textScale);

                Rect rect = new Rect();

                float kjl = AlignUtil.dpToPx(getContext(), 20f);
                kjl = kjl * textScale;
                // Labels are centred on a point kjl left of the region centre. In a 960-wide half
                // with kjl = 40, offsetX = 440, and the first row sits a quarter of the way down.
                float offsetX = translateX + w * 0.5f - kjl;

                float offsetY = translateY + 0.25f * h;

                // When both values are ≤0, the last positive pair is shown instead. If only one of
                // them is ≤0, no fallback happens.
                if (devieValue <= 0 && userValue <= 0) {
                    if (lastDeviceDistance > 0 && lastUserDistance > 0) {// 数值无效时沿用上次的值
                        devieValue = lastDeviceDistance;
                        userValue = lastUserDistance;
                    }
                }
                // Zero passes this check and is stored and shown. Integer division drops the last
                // digit, so 635 is shown as 63mm.
                if (userValue >= 0) {
                    lastUserDistance = userValue;
                    mDisplayString.setLength(0);
                    String textFinish = "当前设备瞳距:";

                    mDisplayString.append(userValue / 10).append("mm");

                    textPaint.getTextBounds(textFinish, 0, textFinish.length(), rect);

                    int verticalAlign = rect.height() / 2;
                    Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
                    int mTextBaseX = (int) (offsetX - rect.width() / 2);
                    // The baseline is offsetY plus half the label's bounds height, minus the
                    // font's bottom-descent gap, which roughly centres the text on offsetY.
                    int mTextBaseY = (int) (offsetY + verticalAlign - (fontMetricsInt.bottom - fontMetricsInt.descent));
                    canvas.drawText(textFinish, mTextBaseX, mTextBaseY, textPaint);

                    mTextBaseX += rect.width();

                    String text_zz = mDisplayString.toString();
                    textPaint.getTextBounds(text_zz, 0, text_zz.length(), rect);

                    // The value starts kjl/2 after the label's measured width.
                    mTextBaseX = (int) (mTextBaseX + kjl / 2);

                    if (finished.get()) {
                        textPaint.setColor(0xFF11B8BE);
                    }

                    canvas.drawText(text_zz, mTextBaseX, mTextBaseY, textPaint);

                    // The colour is set back to white so later text does not inherit the finished
                    // colour. The next row moves down by 1.2 times the value's height.
                    textPaint.setColor(0xFFffffff);
                    offsetY += (rect.height() * 1.2f);
                }
                if (devieValue >= 0) {
                    lastDeviceDistance = devieValue;
                    mDisplayString.setLength(0);
                    String textFinish = "用户目标瞳距:";
                    // When finished and the user value is valid, this row shows the user value
                    // rather than the device value.
                    if (finished.get() && userValue >= 0) {
                        devieValue = userValue;
                    }
                    mDisplayString.append(devieValue / 10).append("mm");

                    textPaint.getTextBounds(textFinish, 0, textFinish.length(), rect);
                    Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
                    int mTextBaseX = (int) (offsetX - rect.width() / 2);
                    // Unlike the first row, this baseline is pushed down by an extra kjl/2, which
                    // adds space between the rows.
                    int mTextBaseY = (int) (offsetY + rect.height() / 2 - (fontMetricsInt.bottom - fontMetricsInt.descent) + kjl / 2);
                    canvas.drawText(textFinish, mTextBaseX, mTextBaseY, textPaint);

                    mTextBaseX += rect.width();

                    String text_zz = mDisplayString.toString();

                    textPaint.getTextBounds(text_zz, 0, text_zz.length(), rect);
                    textPaint.setColor(0xFF11B8BE);
                    canvas.drawText(text_zz, ((int) (mTextBaseX + kjl / 2)), mTextBaseY, textPaint);
                    textPaint.setColor(0xFFffffff);

                    offsetY += (rect.height());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (leftFrame != null) {
                leftFrame.release();
            }
            if (rightFrame != null) {
                rightFrame.release();
            }
        }
    }

    /**
     * Draws a fixed red cross at the region centre and a green cross at (ratioX, ratioY) of the
     * region, rotated by angle degrees. How far the green cross sits from the red one shows the
     * offset.
     */
    private void drawCrosshair(Canvas canvas, float translateX, float translateY, float w, float h,
                               float ratioX,
                               float ratioY,
                               int angle) {
        // Returns when either ratio is ≤0, for example when the ratioX formula puts the mark at or
        // left of the region's left edge.
        if (ratioX <= 0 || ratioY <= 0) {
            return;
        }
        // 十字的大小
        int crossSize = (int) (Math.min(w, h) / 8f);
        // 添加适当的间距值（单位与crossSize相同）
        // 红色十字
        final float offset = (pointPaint.getStrokeWidth() * 2); // 两条线的间距
        // The stroke widens by twice its own width for the red cross: 5.4 becomes 16.2. It is
        // narrowed by the same amount before the green cross, which restores the width set in
        // setupPaints.
        pointPaint.setStrokeWidth(pointPaint.getStrokeWidth() + offset);

        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE); // 填充样式
        pointPaint.setColor(Color.RED);
        float centerX = translateX + w / 2f;
        float centerY = translateY + h / 2f;
        // In a 960x1080 half, crossSize = 120, then 120 + 10.8 truncates to 130, so each red arm
        // spans 65 px from the centre.
        crossSize = (int) (crossSize + offset);
        // 水平线（调整宽度）
        canvas.drawLine(
                centerX - crossSize / 2f,
                centerY,
                centerX + crossSize / 2f,
                centerY,
                pointPaint);

        // 垂直线（调整高度）
        canvas.drawLine(
                centerX,
                centerY - crossSize / 2f,
                centerX,
                centerY + crossSize / 2f,
                pointPaint);

        // 绿色箭头
        pointPaint.setStrokeWidth(pointPaint.getStrokeWidth() - offset);

        // The stroke width was already restored above, so the green lines use the base width set
        // by setupPaints.
        pointPaint.setStyle(Paint.Style.FILL); // 填充样式
        pointPaint.setColor(Color.GREEN);
        float arrowX = translateX + w * ratioX;
        float arrowY = translateY + h * ratioY;
        // Translate and rotate are undone by restoreToCount, so the rotation does not affect text
        // or images drawn afterward.
        int saveCount = canvas.save();
        // Taking offset away again gives about the un-widened size: 130 - 10.8 truncates to 119.
        int lineLength = (int) (crossSize - offset);
        canvas.translate(arrowX, arrowY);
        canvas.rotate(angle);

        // 计算箭头点
        PointF[] points = new PointF[]{
                new PointF(-lineLength / 2f, 0),
                new PointF(lineLength / 2f, 0)
        };
        canvas.drawLine(points[0].x, points[0].y, points[1].x, points[1].y, pointPaint);
        points = new PointF[]{
                new PointF(0, -lineLength / 2f),
                new PointF(0, lineLength / 2f)
        };
        canvas.drawLine(points[0].x, points[0].y, points[1].x, points[1].y, pointPaint);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws the left camera image on a padded background just left of the region centre. It then
     * adds a centre ring, the pupil point joined to that ring, the pixel distance of the pupil
     * from the frame centre, and the eye box.
     */
    private void drawLeftIr(Canvas canvas, float translateX, float translateY, float w, float h, Bitmap bitmap) {
        float bmpAspect = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        // The image is a third of the region width with its aspect kept: w = 960 and a 640x480
        // bitmap give 320x240.
        float drawBitmapWidth = w / 3.0f;
        float drawBitmapHeight = drawBitmapWidth / bmpAspect;
        float kj = AlignUtil.dpToPx(getContext(), 10f);
        float leftTop = translateY + (h - drawBitmapHeight) / 2f;
        // The image's right edge sits 20 px left of the region centre. With translateX = 0 and w =
        // 960, leftLeft = 480 - 320 - 20 = 140.
        float leftLeft = translateX + (w / 2 - drawBitmapWidth) - 20f;

        // The overlay is rebuilt only when the drawn size changes. Because drawRightIr shares this
        // key, two images with different aspects make each side rebuild on every frame.
        if (cachedBitmapWidth != drawBitmapWidth || cachedBitmapHeight != drawBitmapHeight) {
            Log.i("EyePosCalibrationView", "dev add drawLeftIrImage 1" + " drawBitmapWidth=" + (drawBitmapWidth) + ", drawBitmapHeight=" + (drawBitmapHeight));
            // 更新缓存的尺寸
            cachedBitmapWidth = drawBitmapWidth;
            cachedBitmapHeight = drawBitmapHeight;

            // 释放之前的背景 Bitmap
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }

            // 加载 Drawable
            int currentWidth = (int) (cachedBitmapWidth + kj * 2);
            int currentHeight = (int) (cachedBitmapHeight + kj * 2);
            // The padded size adds kj on every side, for example 320 + 2×20 = 360 wide at density
            // 2. If the drawable cannot be loaded, the method returns before drawing the image or
            // its markers.
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_corners_10_solid_33000000_stroke_white_bk);
            // 检查 drawable 是否为空
            if (drawable == null) {
                Log.e("devtest", "Drawable 获取失败");
                return; // 强制检查，防止后续空指针
            }
            // After finish, the other background drawable is used. setFinish zeroes the size key
            // so this branch runs on the next frame.
            if(finished.get()){
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_corners_10_solid_33000000_stroke_white_bk1);
                if (drawable == null) {
                    Log.e("devtest", "Drawable 获取失败");
                    return; // 强制检查，防止后续空指针
                }

            }
            // 创建新的 Bitmap
            overlayBitmap = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(overlayBitmap);
            // 设置 Drawable 边界并绘制到 Canvas
            drawable.setBounds(0, 0, backgroundCanvas.getWidth(), backgroundCanvas.getHeight());
            drawable.draw(backgroundCanvas);

            // 再次检查 backgroundImage 是否为空
            if (overlayBitmap == null) {
                Log.e("devtest", "背景 Bitmap 为空，无法创建缩放图像");
                return; // 强制检查，防止后续空指针
            }
        }

        // 绘制背景（在绘制图像之前）
        if (overlayBitmap != null) {
            // The overlay is shifted up and left by kj, so it frames the image with kj of padding
            // on each side.
            canvas.drawBitmap(overlayBitmap, (leftLeft - kj), (leftTop - kj), null);
        } else {
            Log.e("devtest", "backgroundImage 为空，无法绘制");
        }

        // Pupil and box coordinates below are mapped into this rectangle, whether or not showImage
        // draws the bitmap.
        leftRect.set(leftLeft, leftTop, leftLeft + drawBitmapWidth, leftTop + drawBitmapHeight);
        if (showImage.get()) {
            canvas.drawBitmap(bitmap, null, leftRect, null);
        }

        float originalStrokeWidth = ringPaint.getStrokeWidth();

        // For a 320x240 image, ringRadius = 12 and the stroke is 2.4. The centre ring has radius
        // 12 and the pupil ring radius 6.
        float ringRadius = Math.min(leftRect.width(), leftRect.height()) / 20f;
        ringPaint.setStrokeWidth(ringRadius / 5f);
        canvas.drawOval(
                leftRect.centerX() - ringRadius,
                leftRect.centerY() - ringRadius,
                leftRect.centerX() + ringRadius,
                leftRect.centerY() + ringRadius,
                ringPaint);
        TargetState left = this.leftEye;
        if (left != null && left.isValid()) {

            // These map frame pixels to screen pixels. A 640-wide frame drawn 320 wide gives 0.5,
            // so pupil x 350 lands at leftRect.left + 175.
            float ratioX = leftRect.width() / left.getFrameWidth();
            float ratioY = leftRect.height() / left.getFrameHeight();
            if (left.hasPoint()) {
                float cx = leftRect.left + left.getPointX() * ratioX;
                float cy = leftRect.top + left.getPointY() * ratioY;
                canvas.drawOval(
                        cx - ringRadius / 2f,
                        cy - ringRadius / 2f,
                        cx + ringRadius / 2f,
                        cy + ringRadius / 2f,
                        ringPaint);
                canvas.drawLine(
                        leftRect.centerX(),
                        leftRect.centerY(),
                        cx,
                        cy,
                        ringPaint);
                String sResult = "";
                // Euclidean distance in frame pixels from the frame centre, truncated. In a
                // 640x480 frame, point (350, 260) gives dx = -30 and dy = -20, and sqrt(1300) ≈
                // 36.06 becomes 36.
                int distance = (int) Math.sqrt((left.getFrameWidth() / 2f - left.getPointX()) * (left.getFrameWidth() / 2f - left.getPointX()) +
                        (left.getFrameHeight() / 2f - left.getPointY()) * (left.getFrameHeight() / 2f - left.getPointY()));
                sResult = String.valueOf(distance) + "像素";
                // The text size follows the image size (radius 12 gives 36 px). drawEyes sets it
                // back before drawing its own labels.
                textPaint.setTextSize(ringRadius * 3);
                Rect pp = new Rect();
                textPaint.getTextBounds(sResult, 0, sResult.length(), pp);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // The text starts just right of the centre ring. The ascent/descent term moves the
                // baseline so the glyphs sit vertically centred on the ring centre.
                canvas.drawText(sResult, (int) (leftRect.centerX() + ringRadius * 1.1f), (int) (leftRect.centerY() + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent), textPaint);
            }
            // The eye box corners are scaled with the same ratios as the pupil point.
            if (left.hasRect()) {
                canvas.drawRect(
                        leftRect.left + left.getLeft() * ratioX,
                        leftRect.top + left.getTop() * ratioY,
                        leftRect.left + left.getRight() * ratioX,
                        leftRect.top + left.getBottom() * ratioY,
                        ringPaint);
            }
        }
        // The stroke width was changed for this image, so it is set back before the other image or
        // the next frame uses ringPaint.
        ringPaint.setStrokeWidth(originalStrokeWidth);
    }

    /**
     * Mirrors drawLeftIr for the right image, but the distance text sits in its own hasPoint block
     * and a failed background is not logged.
     */
    private void drawRightIr(Canvas canvas, float translateX, float translateY, float w, float h, Bitmap bitmap) {
        float bmpAspect = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        float drawBitmapWidth = w / 3.0f;
        float drawBitmapHeight = drawBitmapWidth / bmpAspect;

        float rightTop = translateY + (h - drawBitmapHeight) / 2f;
        // The image's left edge sits 20 px right of the region centre, mirroring the left image
        // with a 40 px gap between them.
        float rightLeft = translateX + w / 2f + 20f;
        float kjv = AlignUtil.dpToPx(getContext(), 10f);

        // Uses the same size key and overlayBitmap as drawLeftIr. When both images have the same
        // aspect, the bitmap the left side just built is reused here.
        if (cachedBitmapWidth != drawBitmapWidth || cachedBitmapHeight != drawBitmapHeight) {
            Log.i("EyePosCalibrationView", "dev add drawRightIrImage 1" + " drawBitmapWidth=" + (drawBitmapWidth) + ", drawBitmapHeight=" + (drawBitmapHeight));
            // 更新缓存的尺寸
            cachedBitmapWidth = drawBitmapWidth;
            cachedBitmapHeight = drawBitmapHeight;

            // 释放之前的背景 Bitmap
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }

            // 加载 Drawable
            int currentWidth = (int) (cachedBitmapWidth + kjv * 2);
            int currentHeight = (int) (cachedBitmapHeight + kjv * 2);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_corners_10_solid_33000000_stroke_white_bk);
            // 检查 drawable 是否为空
            if (drawable == null) {
                Log.e("devtest", "Drawable 获取失败");
                return; // 强制检查，防止后续空指针
            }
            if(finished.get()){
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_corners_10_solid_33000000_stroke_white_bk1);
                if (drawable == null) {
                    Log.e("devtest", "Drawable 获取失败");
                    return; // 强制检查，防止后续空指针
                }

            }
            // 创建新的 Bitmap
            overlayBitmap = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(overlayBitmap);
            // 设置 Drawable 边界并绘制到 Canvas
            drawable.setBounds(0, 0, backgroundCanvas.getWidth(), backgroundCanvas.getHeight());
            drawable.draw(backgroundCanvas);

            // 再次检查 backgroundImage 是否为空
            if (overlayBitmap == null) {
                Log.e("devtest", "背景 Bitmap 为空，无法创建缩放图像");
                return; // 强制检查，防止后续空指针
            }
        }

        // 绘制背景（在绘制图像之前）
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, (rightLeft - kjv), (rightTop - kjv), null);
        }

        rightRect.set(rightLeft, rightTop, rightLeft + drawBitmapWidth, rightTop + drawBitmapHeight);
        if (showImage.get()) {
            canvas.drawBitmap(bitmap, null, rightRect, null);
        }

        float originalStrokeWidth = ringPaint.getStrokeWidth();

        float ringRadius = Math.min(rightRect.width(), rightRect.height()) / 20f;
        ringPaint.setStrokeWidth(ringRadius / 5f);
        canvas.drawOval(
                rightRect.centerX() - ringRadius,
                rightRect.centerY() - ringRadius,
                rightRect.centerX() + ringRadius,
                rightRect.centerY() + ringRadius,
                ringPaint);
        TargetState right = this.rightEye;
        if (right != null && right.isValid()) {
            float ratioX = rightRect.width() / right.getFrameWidth();
            float ratioY = rightRect.height() / right.getFrameHeight();
            if (right.hasPoint()) {
                float cx = rightRect.left + right.getPointX() * ratioX;
                float cy = rightRect.top + right.getPointY() * ratioY;
                canvas.drawOval(
                        cx - ringRadius / 2f,
                        cy - ringRadius / 2f,
                        cx + ringRadius / 2f,
                        cy + ringRadius / 2f,
                        ringPaint);
                canvas.drawLine(
                        rightRect.centerX(),
                        rightRect.centerY(),
                        cx,
                        cy,
                        ringPaint);

            }
            // The distance label uses the same rules as on the left: frame pixels from the frame
            // centre, placed right of the centre ring.
            if (right.hasPoint()) {
                String sResult = "";
                int distance = (int) Math.sqrt((right.getFrameWidth() / 2f - right.getPointX()) * (right.getFrameWidth() / 2f - right.getPointX()) +
                        (right.getFrameHeight() / 2f - right.getPointY()) * (right.getFrameHeight() / 2f - right.getPointY()));
                sResult = String.valueOf(distance) + "像素";
                textPaint.setTextSize(ringRadius * 3);
                Rect pp = new Rect();
                textPaint.getTextBounds(sResult, 0, sResult.length(), pp);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                canvas.drawText(sResult, (int) (rightRect.centerX() + ringRadius * 1.1f), (int) (rightRect.centerY() + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent), textPaint);

            }

            if (right.hasRect()) {
                canvas.drawRect(
                        rightRect.left + right.getLeft() * ratioX,
                        rightRect.top + right.getTop() * ratioY,
                        rightRect.left + right.getRight() * ratioX,
                        rightRect.top + right.getBottom() * ratioY,
                        ringPaint);
            }
        }
        ringPaint.setStrokeWidth(originalStrokeWidth);
    }

    /**
     * Stroke widths scale with the view width. For 1080 px, the point stroke is 5.4 and the ring
     * stroke is 3.6. textPaint is created anew each call, which drops any colour or size set while
     * drawing.
     */
    private void setupPaints() {
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Color.RED);
        pointPaint.setStrokeWidth((viewWidth / 200f));
        pointPaint.setStyle(Paint.Style.FILL);

        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.RED);
        ringPaint.setStrokeWidth((viewWidth / 300f));
        ringPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(AlignUtil.dpToPx(getContext(), 28f));
        textPaint.setColor(0xFFffffff);
    }

    /**
     * Called when the surface becomes available. It rebuilds what release() nulled: the
     * rectangles, the render task, the executor if it is null or terminated, and the paints.
     */
    private void startRendering() {
        this.setDrawingCacheEnabled(true);
        leftRect = new RectF();
        rightRect = new RectF();

        // This task also returns if the executor has terminated, so a task already queued when a
        // shutdown finishes does nothing.
        renderTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (renderExecutor == null ||
                            renderExecutor.isTerminated() ||
                            renderTask == null) {
                        return;
                    }
                    while (needsRedraw.get()) {
                        drawFrame();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    rendering.set(false);
                    if (needsRedraw.get()) {
                        requestRedraw();
                    }
                }
            }
        };

        // release() sets the executor to null, so after a surface is destroyed and returns, a new
        // executor is always made here.
        if (renderExecutor == null ||
                renderExecutor.isTerminated()) {
            renderExecutor = Executors.newSingleThreadExecutor();
        }
        if (pointPaint == null) {
            pointPaint = new Paint();
        }
        if (ringPaint == null) {
            ringPaint = new Paint();
        }
        setupPaints();
    }

    /**
     * Tears down everything tied to the surface and drops all inputs. A render loop still running
     * finishes its current pass. Later passes stop when drawFrame finds surface null or a draw
     * method catches the null fields.
     */
    private void release() {
        this.setDrawingCacheEnabled(false);
        this.destroyDrawingCache();
        leftRect = null;
        rightRect = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }

        // shutdown() lets a task already submitted finish but accepts no new ones. Nulling the
        // field makes requestRedraw return early from now on.
        if (renderExecutor != null) {
            if (!renderExecutor.isTerminated() && !renderExecutor.isShutdown()) {
                renderExecutor.shutdown();
            }
            renderExecutor = null;
        }
        renderTask = null;
        pointPaint = null;
        ringPaint = null;
        textPaint = null;

        leftSource = null;
        rightSource = null;

        leftEye = null;
        rightEye = null;

        distanceInfo = null;
    }

    /**
     * Always sets the flag first. Even when no task is submitted, a running loop or its finally
     * block will see the flag and draw again.
     */
    private void requestRedraw() {
        needsRedraw.set(true);
        if (renderExecutor == null) {
            return;
        }
        if (renderTask == null) {
            return;
        }
        if (rendering.get()) {
            return;
        }
        rendering.set(true);
        renderExecutor.submit(renderTask);
    }

    /**
     * Each setter stores its value and calls requestRedraw, so any input change produces a new
     * frame on the render thread.
     */
    public void setLeftEye(TargetState v) {
        this.leftEye = v;
        requestRedraw();
    }

    public void setDistanceInfo(FourValueHolder v) {
        this.distanceInfo = v;
        requestRedraw();
    }

    public void setLeftSource(CameraFrameBuffer v) {
        this.leftSource = v;
        requestRedraw();
    }

    public void setShowImage(boolean v) {
        this.showImage.set(v);
        requestRedraw();
    }

    public void setRightEye(TargetState v) {
        this.rightEye = v;
        requestRedraw();
    }

    public void setRightSource(CameraFrameBuffer v) {
        this.rightSource = v;
        requestRedraw();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        // Size and surface are set before startRendering, because setupPaints reads viewWidth to
        // scale the stroke widths.
        this.viewWidth = width;
        this.viewHeight = height;
        this.surface = new Surface(surface);
        needsRedraw.set(true);
        startRendering();
        requestRedraw();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        release();
        // Returning true tells TextureView to release the SurfaceTexture itself. Only the
        // Surface wrapper is released in release().
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        // Only the flag is raised here, nothing is submitted. The new size is drawn when a running
        // loop sees the flag or the next setter calls requestRedraw. The paints are rebuilt for
        // the new width.
        this.viewWidth = width;
        this.viewHeight = height;
        if (this.surface == null) {
            this.surface = new Surface(surface);
        }
        needsRedraw.set(true);
        setupPaints();
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

    }

    public void setBgColor(int color) {
        // Any ARGB colour other than fully transparent is painted over the cleared surface before
        // the eyes are drawn.
        bgColor = color;
        requestRedraw();
    }

    /**
     * 拾取完成
     *
     * @param finish true or false
     */
    public void setFinish(boolean finish) {
        // Zeroing the size key makes the next image draw rebuild its background with the drawable
        // chosen by finished. No redraw is requested here, so it shows on the next frame another
        // change causes.
        this.finished.set(finish);
        cachedBitmapWidth = 0;
        cachedBitmapHeight = 0;
    }

    /**
     * 是否循环显示
     *
     * @param enable enable
     */
    public void setRepeatEnable(boolean enable) {
        // True draws the content twice, once in each half of the view. False draws it once across
        // the full view.
        this.repeatEnabled.set(enable);
        requestRedraw();
    }

    /**
     * set text scale
     *
     * @param scale scale
     */
    public void setTextScale(float scale) {
        // Multiplies the size of the distance labels and their spacing. It takes effect on the
        // next frame, because no redraw is requested.
        this.textScale = scale;
    }
}
