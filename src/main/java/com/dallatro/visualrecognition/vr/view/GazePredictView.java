/*
 * Draws a gaze-calibration overlay into a TextureView's Surface from a single background thread.
 * It shows two eye camera frames with fitted pupil ellipses, a 5x5 target grid, gaze markers, an
 * indicator cross and a text label. Setters store new data and call requestDraw. requestDraw
 * raises the needsRedraw flag and submits at most one drawTask at a time; the task keeps calling
 * renderFrame until the flag stays clear. renderFrame lays out one content area, or two side by
 * side when repeat is on, and drawContent draws each layer in a fixed order. Surface callbacks
 * create the Surface and paints, and destroy them again.
 */
package com.dallatro.visualrecognition.vr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.dallatro.visualrecognition.config.MergeMode;
import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;
import com.dallatro.visualrecognition.gaze.MappingPoint;
import com.dallatro.visualrecognition.gaze.SevenFloatState;
import com.dallatro.visualrecognition.gaze.TimedValue;
import com.dallatro.visualrecognition.units.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GazePredictView extends TextureView implements TextureView.SurfaceTextureListener {
    private int viewWidth;
    private int viewHeight;
    /**
     * Message `what` codes that resetGaze matches to clear the left or right gaze point.
     */
    private final int leftResetMsg = 10000005;
    private final int rightResetMsg = 10000006;
    /**
     * Wraps the SurfaceTexture from onSurfaceTextureAvailable; renderFrame reads it once into a
     * local, because releaseResources can null it on another thread.
     */
    private Surface surface;
    //是否重复画面
    private AtomicBoolean repeatEnable = new AtomicBoolean(true);
    //显示眼睛图片
    private AtomicBoolean showImage = new AtomicBoolean(true);
    //预测显示类型,默认合并
    private AtomicInteger predictShowType = new AtomicInteger(MergeMode.MERGE.getValue());
    // 缩放相关变量（volatile保证多线程可见性）
    private volatile float scaleX = 1.0f;
    private volatile float scaleY = 1.0f;
    /**
     * Fractions of the view size (width or half-width for X, height for Y) that renderFrame turns
     * into pixel offsets for the content area.
     */
    private float offsetX = 0f;
    private float offsetY = 0f;
    /**
     * True while drawTask is submitted or running, so requestDraw never puts a second copy on the
     * executor.
     */
    private AtomicBoolean taskQueued = new AtomicBoolean(false);
    /**
     * Set by every requestDraw and cleared by renderFrame before it draws; if it is set again
     * during a frame, drawTask loops and draws once more.
     */
    private AtomicBoolean needsRedraw = new AtomicBoolean(true);
    /**
     * A single thread, so frames are drawn one after another and never overlap on the Surface.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Runnable drawTask = null;
    /**
     * Zero means no background fill; the cleared canvas stays transparent because the view is
     * non-opaque.
     */
    private int bgColor = 0;
    private RectF dstRect = new RectF();
    private Paint pointPaint = new Paint();
    private Paint ellipsePaint = new Paint();
    private Paint gridPaint;
    private Paint textPaint;
    private Paint markerPaint;
    private Path ellipsePath = null;
    private CameraFrameBuffer leftImage = null;
    private CameraFrameBuffer rightImage = null;
    /**
     * Grid targets in normalized 0..1 content coordinates, filled column by column (outer loop is
     * x).
     */
    private List<PointF> gridPoints = new ArrayList<>();
    private SevenFloatState leftEllipse = null;
    private SevenFloatState rightEllipse = null;
    /**
     * (-1, -1) is the "no gaze" sentinel; drawGaze skips the clamp for exactly -1 and draws
     * nothing for it.
     */
    private PointF leftGaze = new PointF(-1f, -1f);
    private PointF rightGaze = new PointF(-1f, -1f);
    private MappingPoint indicator = null;
    private TimedValue label = null;
    /**
     * Bound to the looper of the constructing thread; its messages reach resetGaze, and
     * releaseResources removes them.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                resetGaze(msg);
            }
        }
    };

    public GazePredictView(Context context) {
        this(context, null);
    }

    public GazePredictView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GazePredictView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    /**
     * All shorter constructors funnel here with -1 defaults, so initialize runs exactly once per
     * instance.
     */
    public GazePredictView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Builds a closed 36-segment polygon approximating an ellipse with full axes a and b, rotated
     * angleDeg degrees about (centerX, centerY). It appends to the given path, or to a new one
     * when null. Example: a=100, b=60 gives radii 50 and 30, with a vertex every 10 degrees.
     */
    private Path buildEllipsePath(Path path, float centerX, float centerY, float a, float b, float angleDeg) {
        float radiusA = a / 2.0f;
        float radiusB = b / 2.0f;
        float step = 360.0f / 36;

        Path result = path;
        if (result == null) {
            result = new Path();
        }

        float angleRad = (float) Math.toRadians(angleDeg);

        for (int i = 0; i < 36; i++) {
            // The step angle, minus the rotation, is mapped through atan2 to the ellipse's
            // parametric angle. The point (radiusA*cos, radiusB*sin) is then rotated by angleRad
            // and shifted to the center.
            float t = (float) ((i * step - angleDeg) * Math.PI / 180.0);
            double eqAngle = (float) Math.atan2(radiusA * Math.sin(t), radiusB * Math.cos(t));
            double x = radiusA * Math.cos(eqAngle) * Math.cos(angleRad) - radiusB * Math.sin(eqAngle) * Math.sin(angleRad) + centerX;
            double y = radiusA * Math.cos(eqAngle) * Math.sin(angleRad) + radiusB * Math.sin(eqAngle) * Math.cos(angleRad) + centerY;

            if (i == 0) {
                result.moveTo((float) x, (float) y);
            } else {
                result.lineTo((float) x, (float) y);
            }
        }
        result.close();
        return result;
    }

    /**
     * Draws one full frame: clear, optional background, then content and label once, or twice when
     * repeatEnable is set. Exceptions are printed and the Surface is always unlocked if it was
     * locked. It returns quietly when the Surface is missing, invalid or cannot be locked.
     */
    private void renderFrame() {
        Surface localSurface = surface;
        // Cleared before any early return so a missing Surface cannot make drawTask spin forever
        // in its while loop.
        needsRedraw.set(false);
        if (localSurface == null) {
            return;
        }
        Canvas canvas = null;
        try {
            if (!isAvailable() || !localSurface.isValid()) {
                return;
            }
            canvas = localSurface.lockCanvas(null);
            if (canvas == null) {
                return;
            }

            needsRedraw.set(false);
            // CLEAR mode wipes the previous frame to transparent pixels; plain drawColor would
            // blend over old content.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            int bgColor = this.bgColor;
            if (bgColor != 0) {
                canvas.drawColor(bgColor);
            }

            float offsetX = this.offsetX;
            float offsetY = this.offsetY;
            float labelX = 0f;
            float labelW = viewWidth;
            // The label band is 70% of the top offset and centered on the content's top edge.
            // Example: viewHeight 600 and offsetY 0.2 give a content top of 120, a band height of
            // 84 and a band top of 78.
            float adjustedOffsetY = viewHeight * offsetY;
            float labelH = adjustedOffsetY * 0.7f;
            float locationY = adjustedOffsetY - labelH / 2;
            float adjustedOffsetX;
            float w;
            float h = viewHeight * scaleY;
            // With repeat on, each copy gets half the view width. Example: viewWidth 1200, offsetX
            // 0.1, scaleX 1 give w=600 with copies starting at x=60 and x=660, and labels over
            // [0,600] and [600,1200].
            if (repeatEnable.get()) {
                float halfWidth = viewWidth / 2.0f;
                w = halfWidth * scaleX;

                // 左侧绘制
                adjustedOffsetX = offsetX * halfWidth;
                drawContent(canvas, adjustedOffsetX, adjustedOffsetY, w, h);
                drawLabel(canvas, 0f, locationY, halfWidth, labelH);
                // 右侧绘制
                adjustedOffsetX += halfWidth;
                labelX = halfWidth;
                labelW = halfWidth;
            } else {
                w = viewWidth * scaleX;
                // 单次绘制使用调整后的偏移
                adjustedOffsetX = offsetX * viewWidth;
            }
            // Draws the single copy, or the right-hand copy when repeating; labelX and labelW then
            // describe the matching label slot.
            drawContent(canvas, adjustedOffsetX, adjustedOffsetY, w, h);
            drawLabel(canvas, labelX, locationY, labelW, labelH);

        } catch (Exception e) {
            e.printStackTrace();
            needsRedraw.set(false);
        } finally {
            // The canvas is posted only if lockCanvas succeeded; unlocking an unlocked Surface
            // would throw.
            if (canvas != null) {
                try {
                    localSurface.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws the indicator as a filled green disc with a cross, at the indicator's normalized
     * position and rotated by its angle in degrees. It borrows gridPaint and puts its color back
     * afterwards.
     */
    private void drawIndicator(Canvas canvas, float offsetX, float offsetY, float contentWidth, float contentHeight) {
        MappingPoint indicator = this.indicator;
        if (indicator == null || !indicator.isValid()) return;
        Paint gridPaint = this.gridPaint;
        if (gridPaint == null) return;

        int originalColor = gridPaint.getColor();
        gridPaint.setColor(Color.GREEN);
        // 获取并尺寸适配坐标
        float x = indicator.getX();
        float y = indicator.getY();
        float angle = indicator.getAngle();

        // 动态计算基础尺寸
        float baseSize = Math.min(contentWidth, contentHeight) * 0.12f; // 取最小维度
        // Example: content 1000x800 gives baseSize 96, arm stroke 14.4, disc radius 28.8 and arm
        // half-length 48.
        float armWidth = baseSize * 0.15f;
        float ringWidth = baseSize * 0.6f;
        gridPaint.setStyle(Paint.Style.FILL);
        // 计算屏幕坐标
        float screenX = offsetX + contentWidth * x;
        float screenY = offsetY + contentHeight * y;
        // Saving the canvas lets translate and rotate be undone by restoreToCount, even after an
        // exception.
        int state = canvas.save();
        try {
            // 执行变换序列
            canvas.translate(screenX, screenY);
            canvas.rotate(angle);

            // 绘制外环
            gridPaint.setStrokeWidth(ringWidth);
            final float ringRadius = ringWidth / 2f;
            canvas.drawOval(-ringRadius, -ringRadius, ringRadius, ringRadius, gridPaint);
            // 绘制十字
            gridPaint.setStrokeWidth(armWidth);
            final float armLength = baseSize / 2f;
            canvas.drawLine(-armLength, 0, armLength, 0, gridPaint); // 水平线
            canvas.drawLine(0, -armLength, 0, armLength, gridPaint);   // 垂直线

        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restoreToCount(state);
        gridPaint.setColor(originalColor);
    }

    /**
     * Fits the bitmap to the full slot width and derives the height from its aspect ratio,
     * centered vertically. Example: slot 300x600 and a 640x480 frame give 300x225 at top
     * offsetY+187.5. The left ellipse is drawn in that image rect even when showImage hides the
     * bitmap.
     */
    private void drawLeftImage(Canvas canvas, float offsetX, float offsetY, float contentWidth, float contentHeight, Bitmap bitmap) {
        float imgAspect = 1.0f * bitmap.getWidth() / bitmap.getHeight();

        float destWidth = contentWidth * 1;
        float destHeight = destWidth / imgAspect;

        float left = offsetX + (contentWidth - destWidth) / 2;
        final float top = offsetY + (contentHeight - destHeight) / 2;

        if (showImage.get()) {
            dstRect.set(left, top, left + destWidth, top + destHeight);
            canvas.drawBitmap(bitmap, null, dstRect, null);
        }
        SevenFloatState ellipse = leftEllipse;
        // The ellipse is mapped into the drawn image rectangle, not the whole slot, so it lines up
        // with the frame pixels.
        if (ellipse != null && ellipse.isValid()) {
            drawEllipse(canvas, left, top, destWidth, destHeight, ellipse);
        }
    }

    /**
     * Draws the ellipse center as a small ring plus the rotated outline. Values one and two are
     * the reference width and height. Values three and four are the center in that reference
     * space, five and six are the axes, and seven is the angle in degrees. The stroke width is
     * restored at the end.
     */
    private void drawEllipse(Canvas canvas, float offsetX, float offsetY, float contentWidth, float contentHeight, SevenFloatState ellipse) {
        float originalWidth = ellipsePaint.getStrokeWidth();
        // Per-axis scale from reference units to pixels. Example: reference width 640 drawn 300
        // wide gives 0.46875, so an axis of 100 becomes about 46.9 px.
        float whSca = contentWidth / ellipse.getFirstValue();
        float hhSca = contentHeight / ellipse.getSecondValue();
        float size = Math.min(contentWidth, contentHeight) / 10f;
        // Example: reference 640x480 with a center at (320,240) lands in the exact middle of the
        // image rectangle.
        float x = offsetX + ellipse.getThirdValue() / ellipse.getFirstValue() * contentWidth;
        float y = offsetY + ellipse.getFourthValue() / ellipse.getSecondValue() * contentHeight;
        //画中心点
        float inHalfSize = size / 6;
        ellipsePaint.setStrokeWidth(size / 10f);
        canvas.drawOval(x - inHalfSize, y - inHalfSize, x + inHalfSize, y + inHalfSize, ellipsePaint);

        float a = ellipse.getFifthValue() * whSca;
        float b = ellipse.getSixthValue() * hhSca;
        float d = ellipse.getSeventhValue();
        Path path = buildEllipsePath(ellipsePath, x, y, a, b, d);
        canvas.drawPath(path, ellipsePaint);
        ellipsePaint.setStrokeWidth(originalWidth);
    }

    /**
     * Puts one eye's gaze back to the (-1, -1) sentinel and redraws. Messages with other codes are
     * ignored, with no redraw.
     */
    private void resetGaze(Message msg) {
        if (msg.what == leftResetMsg) {
            if (leftGaze != null) {
                leftGaze.set(-1f, -1f);
            }
        } else if (msg.what == rightResetMsg) {
            if (rightGaze != null) {
                rightGaze.set(-1f, -1f);
            }
        } else {
            return;
        }
        requestDraw();
    }

    /**
     * Runs once from the constructor to register the Surface listener, make the view non-opaque
     * and build the grid and draw loop. The executor already exists from the field initializer, so
     * requestDraw can submit before the Surface is ready; renderFrame then simply returns.
     */
    private void initialize() {
        this.setSurfaceTextureListener(this);
        this.setOpaque(false);
        this.setDrawingCacheEnabled(false);
        // 初始化网格点（5x5）
        float step = (0.9f - 0.1f) / (5 - 1);
        gridPoints.clear();
        // step is 0.2, so grid coordinates are 0.1, 0.3, 0.5, 0.7 and 0.9 on each axis, giving 25
        // points.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                gridPoints.add(new PointF(i * step + 0.1f, 0.1f + j * step));
            }
        }
        // The draw loop: it renders until needsRedraw stays false. In finally it clears taskQueued
        // and resubmits if a request slipped in after the last check, so no request is lost.
        drawTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (executor == null || drawTask == null) {
                        return;
                    }

                    while (needsRedraw.get()) {
                        renderFrame();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    taskQueued.set(false);
                    if (needsRedraw.get()) {
                        requestDraw();
                    }
                }
            }
        };
    }

    /**
     * Draws gaze markers according to predictShowType. In LEFT or RIGHT mode it draws only that
     * eye; any other non-MERGE mode draws both eyes separately. MERGE draws one combined point.
     * Each drawn marker also gets a line to the nearest grid target and their distance as text.
     */
    private void drawGaze(Canvas canvas, float offsetX, float offsetY, float contentWidth, float contentHeight) {
        float leftPx = -1f, leftPy = -1f;
        float rightPx = -1f, rightPy = -1f;
        PointF leftPoint = leftGaze;
        if (leftPoint != null) {
            leftPx = leftPoint.x;
            leftPy = leftPoint.y;
            // Coordinates are clamped into [0,1] but the exact -1 sentinel is kept. A clamped 0
            // still fails the later "> 0" tests, so it is not drawn.
            if (leftPx != -1) {
                if (leftPx < 0) {
                    leftPx = 0f;
                } else if (leftPx > 1) {
                    leftPx = 1f;
                }
            }
            if (leftPy != -1) {
                if (leftPy < 0) {
                    leftPy = 0f;
                } else if (leftPy > 1) {
                    leftPy = 1f;
                }
            }
        }
        PointF rightPoint = rightGaze;
        if (rightPoint != null) {
            rightPx = rightPoint.x;
            rightPy = rightPoint.y;
            if (rightPx != -1) {
                if (rightPx < 0) {
                    rightPx = 0f;
                } else if (rightPx > 1) {
                    rightPx = 1f;
                }
            }
            if (rightPy != -1) {
                if (rightPy < 0) {
                    rightPy = 0f;
                } else if (rightPy > 1) {
                    rightPy = 1f;
                }
            }
        }
        // Marker diameter is 1/23 of the smaller content side. Example: 600 px gives about 26.1 px
        // with a stroke of about 2.6 px.
        float baseSize = Math.min(contentWidth, contentHeight) / 23f; // 取最小维度
        // 保存原始paint属性
        float originalWidth = markerPaint.getStrokeWidth();
        //设置画笔宽度
        markerPaint.setStrokeWidth(baseSize / 10f);
        markerPaint.setStyle(Paint.Style.STROKE);

        //开始画点
        float leftSx = 0f, leftSy = 0f;
        float rightSx = 0f, rightSy = 0f;
        int mType = predictShowType.get();
        Rect bounds = new Rect();
        // Non-MERGE modes mark each eye with its own character label; MERGE draws one unlabeled
        // marker.
        if (mType != MergeMode.MERGE.getValue()) {
            boolean isDraw = false;
            boolean isLDraw = false;
            textPaint.setColor(Color.RED);
            if (mType == MergeMode.LEFT.getValue()) {
                isDraw = true;
            } else if (mType == MergeMode.RIGHT.getValue()) {//只有右侧数据
                isLDraw = true;
            } else {
                isDraw = true;
                isLDraw = true;
            }
            // 绘制左眼内容（如果能拿到左眼数据）
            if (isDraw && (leftPx > 0 && leftPy > 0)) {
                // Both coordinates must be strictly positive; the sentinel and points clamped to 0
                // are skipped.
                leftSx = offsetX + leftPx * contentWidth;
                leftSy = offsetY + leftPy * contentHeight;
                float radius = baseSize / 2f;
                canvas.drawOval(leftSx - radius, leftSy - radius, leftSx + radius, leftSy + radius, markerPaint);
                // 计算文字尺寸
                textPaint.setTextSize(baseSize * 0.8f);
                String leftText = "左";
                textPaint.getTextBounds(leftText, 0, 1, bounds);
                Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                int textX = (int) (leftSx - bounds.width() / 2);
                // The baseline is placed so the glyph sits just above the marker's center.
                int textY = (int) (leftSy - bounds.height() - (fm.bottom - fm.descent));
                canvas.drawText(leftText, textX, textY, textPaint);

                PointF bestPoint = findNearestGrid(leftPx, leftPy);
                if (null != bestPoint) {
                    float offsetXs = bestPoint.x - leftPx;
                    float offsetYs = bestPoint.y - leftPy;
                    // The distance is in normalized content units, not pixels, so it is not a true
                    // screen distance when content width and height differ.
                    double distance = Math.sqrt(offsetXs * offsetXs + offsetYs * offsetYs);
                    float x = offsetX + bestPoint.x * contentWidth;
                    float y = offsetY + bestPoint.y * contentHeight;
                    canvas.drawLine(x, y, leftSx, leftSy, markerPaint);
                    String distanceStr = String.format("%.4f", distance);
                    // 计算文字尺寸
                    textPaint.setTextSize(baseSize * 0.6f);
                    textPaint.getTextBounds(distanceStr, 0, distanceStr.length(), bounds);
                    fm = textPaint.getFontMetricsInt();
                    // Left-eye distance text ends just left of the circle (0.58 of baseSize
                    // against a radius of 0.5). Its baseline is set so the text is vertically
                    // centered on the marker.
                    textX = (int) (leftSx - baseSize * 0.58f - bounds.width());
                    textY = (int) (leftSy + (fm.descent - fm.ascent) / 2.0f - fm.descent);
                    canvas.drawText(distanceStr, textX, textY, textPaint);
                }
            }
            // 绘制右眼内容（如果能拿到右眼数据）
            if (isLDraw && (rightPx > 0 && rightPy > 0)) {
                rightSx = offsetX + rightPx * contentWidth;
                rightSy = offsetY + rightPy * contentHeight;
                float radius = baseSize / 2f;
                canvas.drawOval(rightSx - radius, rightSy - radius, rightSx + radius, rightSy + radius, markerPaint);
                // 计算文字尺寸
                textPaint.setTextSize(baseSize * 0.8f);
                String rightText = "右";
                textPaint.getTextBounds(rightText, 0, 1, bounds);
                Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                int textX = (int) (rightSx - bounds.width() / 2);
                int textY = (int) (rightSy - bounds.height() - (fm.bottom - fm.descent));
                canvas.drawText(rightText, textX, textY, textPaint);

                PointF bestPoint = findNearestGrid(rightPx, rightPy);
                if (null != bestPoint) {
                    float offsetXs = bestPoint.x - rightPx;
                    float offsetYs = bestPoint.y - rightPy;
                    double distance = Math.sqrt(offsetXs * offsetXs + offsetYs * offsetYs);
                    float x = offsetX + bestPoint.x * contentWidth;
                    float y = offsetY + bestPoint.y * contentHeight;
                    canvas.drawLine(x, y, rightSx, rightSy, markerPaint);
                    String distanceStr = String.format("%.4f", distance);
                    // 计算文字尺寸
                    textPaint.setTextSize(baseSize * 0.6f);
                    textPaint.getTextBounds(distanceStr, 0, distanceStr.length(), bounds);
                    fm = textPaint.getFontMetricsInt();
                    // Right-eye distance text starts just right of the circle, so the two eyes'
                    // numbers do not overlap.
                    textX = (int) (rightSx + baseSize * 0.58f);
                    textY = (int) (rightSy + (fm.descent - fm.ascent) / 2.0f - fm.descent);
                    canvas.drawText(distanceStr, textX, textY, textPaint);
                }
            }
        } else {
            // Each axis is merged separately: the average when both eyes are in (0,1], otherwise
            // whichever one is valid, otherwise -1. Example: left x 0.3 and right x 0.5 give 0.4;
            // left x -1 and right x 0.5 give 0.5.
            float mergedX;
            if (leftPx > 0 && leftPx <= 1) {
                mergedX = leftPx;
            } else {
                mergedX = -1;
            }
            float mergedY = -1;
            if (leftPy > 0 && leftPy <= 1) {
                mergedY = leftPy;
            }

            // 双眼数据都有效时取平均值，否则使用左眼数据
            if (rightPx > 0 && rightPx <= 1) {
                if (mergedX > 0) {
                    rightPx = (mergedX + rightPx) / 2;
                }
            } else {
                rightPx = mergedX;
            }

            if (rightPy > 0 && rightPy <= 1) {
                if (mergedY > 0) {
                    rightPy = (mergedY + rightPy) / 2;
                }
            } else {
                rightPy = mergedY;
            }

            // The merged result is held in rightPx/rightPy and drawn only when both axes are
            // valid.
            if (rightPx > 0 && rightPy > 0) {
                rightSx = offsetX + rightPx * contentWidth;
                rightSy = offsetY + rightPy * contentHeight;
                float radius = baseSize / 2f;
                canvas.drawOval(rightSx - radius, rightSy - radius, rightSx + radius, rightSy + radius, markerPaint);
                PointF bestPoint = findNearestGrid(rightPx, rightPy);
                if (null != bestPoint) {
                    float offsetXs = bestPoint.x - rightPx;
                    float offsetYs = bestPoint.y - rightPy;
                    double distance = Math.sqrt(offsetXs * offsetXs + offsetYs * offsetYs);
                    float x = offsetX + bestPoint.x * contentWidth;
                    float y = offsetY + bestPoint.y * contentHeight;
                    canvas.drawLine(x, y, rightSx, rightSy, markerPaint);
                    String distanceStr = String.format("%.4f", distance);
                    // 计算文字尺寸
                    textPaint.setTextSize(baseSize * 0.6f);
                    textPaint.getTextBounds(distanceStr, 0, distanceStr.length(), bounds);
                    Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
                    // Merged distance text sits left of the marker, like the left eye's.
                    int textX = (int) (rightSx - baseSize * 0.58f - bounds.width());
                    int textY = (int) (rightSy + (fm.descent - fm.ascent) / 2.0f - fm.descent);
                    canvas.drawText(distanceStr, textX, textY, textPaint);
                }
            }
        }
        //恢复画笔宽度
        markerPaint.setStrokeWidth(originalWidth);
        // FILL must come back here because drawGrid, which runs before this in the next frame,
        // fills its holes with markerPaint.
        markerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Linear scan for the closest grid target in normalized units; it returns null when the list
     * is empty or the closest one is more than 0.15 away.
     */
    private PointF findNearestGrid(float x, float y) {
        if (gridPoints == null || gridPoints.size() == 0) {
            return null;
        }
        PointF bestPoint = null;
        double minDist = 0;
        for (PointF gp : gridPoints) {
            float dx = gp.x - x;
            float dy = gp.y - y;
            double dist = Math.sqrt(dx * dx + dy * dy);
            // The strict "<" keeps the first point on ties. Example: (0.2, 0.2) is about 0.1414
            // from four targets and returns (0.1, 0.1), the first in list order.
            if (bestPoint == null || dist < minDist) {
                minDist = dist;
                bestPoint = gp;
            }
        }
        // Inside the unit square no point is farther than about 0.1414 from a target, so this cut
        // only rejects points outside [0,1].
        if (minDist > 0.15) {
            return null;
        }
        return bestPoint;
    }

    /**
     * Same fit-to-width layout as drawLeftImage, drawn in the right half of the content with the
     * right ellipse.
     */
    private void drawRightImage(Canvas canvas, float offsetX, float offsetY, float contentWidth, float contentHeight, Bitmap bitmap) {
        float imgAspect = 1.0f * bitmap.getWidth() / bitmap.getHeight();

        float destWidth = contentWidth * 1;
        float destHeight = destWidth / imgAspect;

        float leftPx = offsetX + (contentWidth - destWidth) / 2;
        final float top = offsetY + (contentHeight - destHeight) / 2;

        if (showImage.get()) {
            dstRect.set(leftPx, top, leftPx + destWidth, top + destHeight);
            canvas.drawBitmap(bitmap, null, dstRect, null);
        }
        SevenFloatState ellipse = rightEllipse;
        if (ellipse != null && ellipse.isValid()) {
            drawEllipse(canvas, leftPx, top, destWidth, destHeight, ellipse);
        }
    }

    /**
     * Sets up every paint. Stroke widths for the point and ellipse paints scale with viewWidth, so
     * this is called again whenever the Surface size changes. gridPaint, textPaint and markerPaint
     * are replaced with new objects each time.
     */
    private void configurePaints() {
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Color.RED);
        pointPaint.setStrokeWidth(viewWidth / 200f);
        pointPaint.setStyle(Paint.Style.FILL);

        ellipsePaint.setAntiAlias(true);
        ellipsePaint.setColor(Color.RED);
        ellipsePaint.setStrokeWidth(viewWidth / 300f);
        ellipsePaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(10);
        gridPaint.setColor(Color.RED);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30);
        textPaint.setColor(Color.RED);

        markerPaint = new Paint();
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setAntiAlias(true);
        // android.R.color.holo_red_light is a platform resource, so this needs a Context with
        // resources available.
        markerPaint.setColor(getResources().getColor(android.R.color.holo_red_light));
    }

    /**
     * Draws each grid target as a cross of baseSize length with a filled hole of radius
     * baseSize/4. Example: a 600 px side gives a 40 px cross with 4 px strokes and a 10 px hole.
     */
    private void drawGrid(Canvas canvas, float offsetX, float offsetY, float contentWidth, float contentHeight) {
        if (gridPoints == null || gridPoints.isEmpty()) {
            return;
        }
        float baseSize = Math.min(contentWidth, contentHeight) / 15f; // 取最小维度
        float halfBaseSize = baseSize / 2;
        float originalWidth = gridPaint.getStrokeWidth();
        // 修改基础画笔参数
        gridPaint.setStrokeWidth(baseSize / 10f);
        for (PointF p : gridPoints) {
            float sx = p.x * contentWidth;
            float sy = p.y * contentHeight;
            float screenX = offsetX + sx;
            float screenY = offsetY + sy;

            //绘制十字
            canvas.drawLine(screenX - halfBaseSize, screenY, screenX + halfBaseSize, screenY, gridPaint);
            canvas.drawLine(screenX, screenY - halfBaseSize, screenX, screenY + halfBaseSize, gridPaint);
            //绘制一个孔
            float fh = halfBaseSize / 2;
            // Uses markerPaint, so the hole is filled only while that paint is in FILL style.
            canvas.drawOval(screenX - fh, screenY - fh, screenX + fh, screenY + fh, markerPaint);
        }
        // 恢复原始画笔
        gridPaint.setStrokeWidth(originalWidth);
    }

    /**
     * Rebuilds what releaseResources nulled (draw rect, grid, draw task, executor and paints), so
     * the view can render again when a new Surface arrives after one was destroyed.
     */
    private void startRendering() {
        this.setDrawingCacheEnabled(true);
        dstRect = new RectF();
        // 初始化网格点（5x5）
        float step = (0.9f - 0.1f) / (5 - 1);
        gridPoints.clear();
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                gridPoints.add(new PointF(i * step + 0.1f, 0.1f + j * step));
            }
        }

        drawTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // isTerminated is also checked, so a task left over after executor shutdown
                    // does no drawing.
                    if (executor == null || executor.isTerminated() || drawTask == null) {
                        return;
                    }

                    while (needsRedraw.get()) {
                        renderFrame();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    taskQueued.set(false);
                    if (needsRedraw.get()) {
                        requestDraw();
                    }
                }
            }
        };

        // A released view has a null executor, and a shut-down one cannot accept new tasks, so a
        // fresh single thread is created in either case.
        if (executor == null || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (pointPaint == null) pointPaint = new Paint();
        if (ellipsePaint == null) ellipsePaint = new Paint();
        configurePaints();
    }

    /**
     * Draws one content area: a red border, the left and right camera frames in its two halves,
     * then the grid, gaze markers and indicator across the whole area, in that layering order.
     * Frames are acquired once per call and released in finally.
     */
    private void drawContent(Canvas canvas, float offsetX, float offsetY, float contentWidth, float contentHeight) {
        float lx = offsetX * 1;
        float ty = offsetY * 1;
        float halfWidth = contentWidth / 2;
        float imageHeight = contentHeight * 1;
        float rx = offsetX + halfWidth;
        CameraFrameBuffer leftBuffer = leftImage;
        // acquireFrame may return null; that eye's image is then skipped while the rest still
        // draws.
        CameraFrameBuffer.Frame leftFrame = leftBuffer == null ? null : leftBuffer.acquireFrame();
        CameraFrameBuffer rightBuffer = rightImage;
        CameraFrameBuffer.Frame rightFrame = rightBuffer == null ? null : rightBuffer.acquireFrame();
        Bitmap leftBmp = leftFrame == null ? null : leftFrame.getBitmap();
        Bitmap rightBmp = rightFrame == null ? null : rightFrame.getBitmap();
        try {
            float originalWidth = ellipsePaint.getStrokeWidth();
            ellipsePaint.setStrokeWidth(Math.min(contentWidth, contentHeight) / 100f); // 取最小维度

            // The border stroke is 1/100 of the smaller side, and the previous width is put back
            // so the ellipse drawing keeps its own width.
            dstRect.set(offsetX, offsetY, offsetX + contentWidth, offsetY + contentHeight);
            canvas.drawRect(dstRect, ellipsePaint);

            ellipsePaint.setStrokeWidth(originalWidth);

            if (leftBmp != null) {
                drawLeftImage(canvas, lx, ty, halfWidth, imageHeight, leftBmp);
            }
            if (rightBmp != null) {
                drawRightImage(canvas, rx, ty, halfWidth, imageHeight, rightBmp);
            }
            drawGrid(canvas, offsetX, offsetY, contentWidth, contentHeight);
            drawGaze(canvas, offsetX, offsetY, contentWidth, contentHeight);
            drawIndicator(canvas, offsetX, offsetY, contentWidth, contentHeight);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releasing in finally hands frames back to their buffers even when drawing threw.
            if (leftFrame != null) {
                leftFrame.release();
            }
            if (rightFrame != null) {
                rightFrame.release();
            }
        }
    }

    /**
     * Runs when the Surface is destroyed. It releases the Surface, shuts down the executor, drops
     * pending handler messages and nulls all drawing state. After this, requestDraw returns early
     * until startRendering runs again.
     */
    private void releaseResources() {
        this.setDrawingCacheEnabled(false);
        this.destroyDrawingCache();
        // 释放缓存资源
        dstRect = null;
        // 释放Surface资源
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // 关闭线程池
        if (executor != null) {
            // shutdown lets a task that is already queued run. It finds surface null and returns
            // without drawing.
            if (!executor.isTerminated() && !executor.isShutdown()) {
                executor.shutdown();
            }
            executor = null;
        }

        // 清理Handler资源
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // 置空引用
        drawTask = null;
        leftImage = null;
        rightImage = null;
        leftEllipse = null;
        rightEllipse = null;
        leftGaze = null;
        rightGaze = null;
        label = null;
        pointPaint = null;
        ellipsePaint = null;
        gridPaint = null;
        markerPaint = null;
        ellipsePath = null;
    }


    /**
     * Draws the label's text centered in its band, shrinking the font by 1 px steps until it fits
     * 95% of the width or reaches 10. The loop runs at most once; its breaks serve as early exits
     * for a null, invalid or empty label.
     */
    private void drawLabel(Canvas canvas, float offsetX, float offsetY, float contentWidth, float contentHeight) {
        Paint paint = textPaint;
        TimedValue tabel = label;
        float availableHeight = contentHeight * 0.95f;
        float availableWidth = contentWidth * 0.95f;
        float maxTextHeight = availableHeight * 0.2f;

        // Example: band height 100 gives available height 95, reserve 19, starting size about 25.3
        // and a top inset of 4.75.
        float baseTextSize = (availableHeight - maxTextHeight) / 3;
        float centerX = offsetX + contentWidth * 0.5f;
        float adjustedTop = offsetY + maxTextHeight / 4;
        // 自适应文本尺寸
        Rect bound = new Rect();
        while (tabel != null && tabel.isValid() && paint != null) {
            String value = tabel.getValue();
            if (value == null || value.isEmpty()) {
                break;
            }
            paint.setTextSize(baseTextSize);
            paint.getTextBounds(value, 0, value.length(), bound); // 使用全文测量
            // 动态缩小文字
            while (bound.width() > availableWidth && paint.getTextSize() > 10) {
                paint.setTextSize(paint.getTextSize() - 1);
                paint.getTextBounds(value, 0, value.length(), bound);
            }

            // 精确对齐计算
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            float textX = centerX - bound.width() / 2;
            // The baseline is computed from the text bounds and font metrics to center the glyphs
            // vertically near the adjusted top.
            float textY = adjustedTop + bound.height() / 2.0f + (fm.bottom - fm.top) / 2 - fm.bottom;
            canvas.drawText(value, (int) (textX), (int) (textY), paint);
            break;
        }
    }

    /**
     * Marks the view dirty and submits drawTask unless it is already queued or the view is
     * released. Bursts of setter calls therefore collapse into as few frames as the draw loop
     * needs.
     */
    private void requestDraw() {
        needsRedraw.set(true);
        if (executor == null) {
            return;
        }
        if (drawTask == null) {
            return;
        }
        // 若线程池已有任务，跳过重复提交
        if (taskQueued.get()) {
            return;
        }
        // The flag is set before submit so that concurrent callers see it and skip; drawTask
        // clears it in its finally.
        taskQueued.set(true);
        executor.submit(drawTask);
    }

    public void setLeftEllipse(SevenFloatState ellipse) {
        this.leftEllipse = ellipse;
        requestDraw();
    }

    /**
     * Only the buffer reference is stored; frames are pulled from it on each draw, so later frames
     * need new requestDraw calls to appear.
     */
    public void setLeftImage(CameraFrameBuffer leftImage) {
        this.leftImage = leftImage;
        requestDraw();
    }

    public void setIndicator(MappingPoint indicator) {
        this.indicator = indicator;
        requestDraw();
    }

    public void setShowImage(boolean showImage) {
        this.showImage.set(showImage);
        requestDraw();
    }

    public void setRightEllipse(SevenFloatState ellipse) {
        this.rightEllipse = ellipse;
        requestDraw();
    }

    public void setRightImage(CameraFrameBuffer rightImage) {
        this.rightImage = rightImage;
        requestDraw();
    }

    /**
     * Records the size, wraps the texture in a Surface and starts rendering. needsRedraw is set,
     * but no draw is submitted here; the first frame waits for the next requestDraw.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        this.surface = new Surface(surface);
        needsRedraw.set(true);
        Log.d("ttt", "GazePredictView viewWidth:" + viewWidth + ",viewHeight:" + viewHeight);
        startRendering();
    }

    /**
     * Updates the size and rescales the paints. It sets needsRedraw without submitting, so the new
     * layout appears on the next requestDraw.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (this.surface == null) {
            this.surface = new Surface(surface);
        }
        needsRedraw.set(true);
        configurePaints();
    }

    /**
     * Returning true tells TextureView that the SurfaceTexture can be released now, since no more
     * drawing will happen on it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseResources();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * 设置背景颜色
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        requestDraw();
    }

    /**
     * 设置水平偏移
     *
     * @param offset 相对宽度的比例
     */
    public void setOffsetX(float offset) {
        this.offsetX = offset;
        requestDraw();
    }

    /**
     * 设置垂直偏移
     *
     * @param offset 相对高度的比例
     */
    public void setOffsetY(float offset) {
        this.offsetY = offset;
        requestDraw();
    }

    /**
     * The mode is only stored, with no requestDraw, so it shows up on the next frame drawn for
     * another reason.
     */
    public void setPredictShowType(MergeMode showType) {
        predictShowType.set(showType.getValue());
    }

    /**
     * Switches between one full-width copy and two half-width copies; see renderFrame.
     */
    public void setRepeatEnable(boolean repeatEnable) {
        this.repeatEnable.set(repeatEnable);
        requestDraw();
    }
}
