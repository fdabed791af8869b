/*
 * Draws a calibration overlay onto a TextureView's surface from a background thread. The overlay
 * is a content rectangle split into left and right camera-frame halves, each with a centre line,
 * an optional red circle indicator and a rotated gaze ellipse, plus a red gaze crosshair, a green
 * rotatable pointer and a text label. Public setters store new state and call scheduleDraw, which
 * submits one render task to a single-thread executor; the task keeps calling drawFrame while the
 * keepRendering flag is set, so bursts of updates collapse into few redraws. The surface callbacks
 * create the Surface, size the paints from the view width and, on destruction, release the
 * surface, stop the executor and drop the stored references.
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.dallatro.visualrecognition.gaze.CameraFrameBuffer;
import com.dallatro.visualrecognition.gaze.CircleShow;
import com.dallatro.visualrecognition.gaze.MappingPoint;
import com.dallatro.visualrecognition.gaze.SevenFloatState;
import com.dallatro.visualrecognition.gaze.TimedValue;
import com.dallatro.visualrecognition.units.DensityUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements its own SurfaceTextureListener and registers itself in initView, so the surface
 * lifecycle and the rendering state live in one object.
 */
public class GazeCalibrationView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Wraps the SurfaceTexture handed to the listener; drawFrame reads it once into a local, so
     * the lock and unlock calls of one frame use the same Surface object.
     */
    private Surface surface;
    private Paint fillPaint = new Paint();
    /**
     * Outline paint shared by the frame border, centre lines, indicator circles and gaze markers;
     * each user that changes its width or colour puts the old values back afterwards.
     */
    private Paint strokePaint = new Paint();
    /**
     * Shared by drawGazePointer, which paints red, and drawIndicator, which paints green, so each
     * sets its own colour before drawing.
     */
    private Paint crosshairPaint;
    private Paint dotPaint;
    private Paint textPaint;
    /**
     * Passed to buildEllipsePath, which allocates a fresh Path when this is null.
     */
    private Path gazePath = null;
    /**
     * Surface size in pixels from the texture callbacks; the layout fractions in drawFrame and the
     * stroke widths in setupPaints are multiplied by these.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Frame sources for the two halves of the content rectangle; each draw acquires a frame and
     * releases it before drawContent returns.
     */
    private CameraFrameBuffer leftImage = null;
    private CameraFrameBuffer rightImage = null;
    /**
     * Gaze ellipse state for each half, drawn inside the matching fitted image by drawGazeMarker.
     */
    private SevenFloatState leftGazeMarker = null;
    private SevenFloatState rightGazeMarker = null;
    /**
     * Position as fractions of the content rectangle; setGazePoint updates it in place once it
     * exists.
     */
    private PointF gazePoint;
    private MappingPoint pointerIndicator = null;
    /**
     * When true, drawFrame draws the content and the label twice, once in each half of the view.
     */
    private AtomicBoolean repeatEnabled = new AtomicBoolean(true);
    /**
     * When false, the camera bitmaps, their centre lines and centre circles are skipped, but
     * indicators and gaze markers are still drawn.
     */
    private AtomicBoolean bitmapVisible = new AtomicBoolean(true);
    /**
     * Text source for the label band; it is drawn only while it reports valid, non-empty text.
     */
    private TimedValue labelSource = null;
    private CircleShow leftIndicator = null;
    private CircleShow rightIndicator = null;

    public GazeCalibrationView(Context context) {
        this(context, null);
    }

    public GazeCalibrationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GazeCalibrationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    /**
     * The shorter constructors pass null attributes and -1 style values down to here, so initView
     * runs once on every construction path.
     */
    public GazeCalibrationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Appends a closed 36-vertex polygon approximating an ellipse with semi-axes width/2 and
     * height/2, centred on (originX, originY) and rotated by rotate degrees; the given path is not
     * reset first. For each step, the screen angle i*10 degrees is shifted back by the rotation
     * and converted with atan2 to the ellipse's parametric angle, and then the parametric point is
     * rotated. Vertices therefore sit at even 10-degree steps of direction around the centre.
     * Example: width 100, height 50 and rotate 0 give (originX+50, originY) at i=0 and (originX,
     * originY+25) at i=9.
     */
    private Path buildEllipsePath(Path path, float originX, float originY, float width, float height, float rotate) {
        float a = width / 2;
        float b = height / 2;
        int start = 0;
        int segmentCount = 36;  // 点的数量
        // 360 / 36 is integer division and gives exactly 10 degrees; a segmentCount that does not
        // divide 360 evenly would truncate the step.
        float segment = 360 / segmentCount;
        if (path == null) {
            path = new Path();
        }
        double sinTheta, cosTheta, sinZ, cosZ;
        float rotationRadian = (float) (rotate * Math.PI / 180d);  // 旋转角度转换为弧度
        for (int i = 0; i < segmentCount; i++) {
            float totalAngle = (float) ((start + i * segment - rotate) * Math.PI / 180d);
            // Converting the direction angle to the parametric angle keeps vertex spacing even in
            // direction rather than in parameter; for a circle, where a equals b, theta equals
            // totalAngle.
            float theta = (float) (Math.atan2(a * Math.sin(totalAngle), b * Math.cos(totalAngle)));
            float x, y;
            sinTheta = Math.sin(theta);
            cosTheta = Math.cos(theta);
            sinZ = Math.sin(rotationRadian);
            cosZ = Math.cos(rotationRadian);
            // Rotates the parametric point (a·cosθ, b·sinθ) by the rotation angle, then translates
            // it to the origin.
            x = (float) (a * cosTheta * cosZ - b * sinTheta * sinZ + originX);
            y = (float) (a * cosTheta * sinZ + b * sinTheta * cosZ + originY);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    /**
     * Renders one frame on the render thread. It locks the whole surface canvas, clears it to
     * transparent and optionally fills bgColor, then lays out the content rectangle from the scale
     * and offset fractions and draws content and label once or twice. Example with a 1000x500
     * view, repeat on, scale 0.8 x 0.6 and offset 0.1 x 0.2: each copy is 400x300 at top 100, the
     * first at left 50 and the second at 550, and the label band is 70 high starting at y 65.
     */
    private void drawFrame() {
        Surface currentSurface = surface;
        // Clearing the flag here makes one loop pass handle one frame, including a pass that
        // returns early. A setter that calls scheduleDraw while this frame is being drawn sets it
        // back to true, so the loop in renderTask draws once more with the newer state instead of
        // a second task being queued.
        keepRendering.set(false);
        if (currentSurface == null) {
            return;
        }
        Canvas canvas = null;
        try {
            // Each early return happens before lockCanvas, so the finally block has no canvas to
            // post.
            if (!isAvailable()) return;
            if (!currentSurface.isValid()) {
                return;
            }
            canvas = currentSurface.lockCanvas(null);
            if (canvas == null) {
                return;
            }
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // A bgColor of 0 means no fill, leaving the cleared transparent surface showing
            // through the non-opaque view.
            if (bgColor != 0) {
                canvas.drawColor(bgColor);
            }
            float left;
            // offsetY is a fraction of the view height, and the label band's size is derived from
            // it, so an offset of 0 gives a zero-height label band.
            float top = viewHeight * offsetY;
            float width;
            float height;
            // the label band is centred on the content's top edge
            float labelHeight = top * 0.7f;
            float labelTop = top - labelHeight / 2f;
            float labelLeft = 0;
            float labelWidth = viewWidth;
            // With repeat on, scaleX and offsetX are fractions of half the view width, and the
            // first copy and its label are drawn here; the shared drawContent and drawLabel calls
            // below then draw the second copy in the right half.
            if (repeatEnabled.get()) {
                width = (viewWidth / 2f) * scaleX;
                height = viewHeight * scaleY;
                left = offsetX * (viewWidth / 2f);
                drawContent(canvas, left, top, width, height);
                drawLabel(canvas, 0, labelTop, viewWidth / 2f, labelHeight);
                left += viewWidth / 2f;
                labelLeft = viewWidth / 2f;
                labelWidth = viewWidth / 2f;
            } else {
                // Without repeat, the same fractions apply to the full width, and the label spans
                // the whole view.
                width = viewWidth * scaleX;
                height = viewHeight * scaleY;
                left = offsetX * (viewWidth);
            }

            drawContent(canvas, left, top, width, height);
            drawLabel(canvas, labelLeft, labelTop, labelWidth, labelHeight);
        } catch (Exception e) {
            e.printStackTrace();
            // Stops the loop in renderTask after a failed frame until the next scheduleDraw sets
            // the flag again.
            keepRendering.set(false);
        } finally {
            // Only a canvas that was actually locked is posted; doing it in finally hands the
            // buffer back even when drawing throws.
            if (null != canvas) {
                try {
                    currentSurface.unlockCanvasAndPost(canvas);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws a red crosshair and a filled dot centred at gazePoint, whose coordinates are fractions
     * of the content rectangle; zero or negative coordinates skip it. Sizes follow the shorter
     * side: with a 400x300 content rectangle, the cross is 45 long with 6.75-wide strokes, and the
     * dot is 27 across, because radius is used as the diameter.
     */
    private void drawGazePointer(Canvas canvas, float left, float top, float width, float height) {
        if (gazePoint == null || gazePoint.x <= 0 || gazePoint.y <= 0) {
            return;
        }
        float wh = Math.min(width, height);
        float holeWidth = wh * 0.15f;
        float border = holeWidth * 0.15f;
        // 外圆半径
        float radius = holeWidth * 0.6f;
        float pointX = left + width * (gazePoint.x);
        float pointY = top + height * (gazePoint.y);
        // Restoring to this saved count in finally undoes the translate even if drawing throws.
        int count = canvas.save();
        try {
            canvas.translate(pointX, pointY);
            if (crosshairPaint != null) {
                Paint paint = crosshairPaint;
                // The colour is set on every call because drawIndicator turns the same paint
                // green; dotPaint likewise loses its setup colour here.
                paint.setColor(Color.RED);
                paint.setStrokeWidth(border);
                canvas.drawLine(-holeWidth / 2f, 0, holeWidth / 2f, 0, paint);
                canvas.drawLine(0, -holeWidth / 2f, 0, holeWidth / 2f, paint);
            }
            if (dotPaint != null) {
                Paint paint = dotPaint;
                paint.setColor(Color.RED);
                canvas.drawOval(-radius / 2f, -radius / 2f, radius / 2f, radius / 2f, paint);
            }
        } catch (Exception ignored) {
        } finally {
            canvas.restoreToCount(count);
        }
    }

    /**
     * Fits the bitmap to the full slot width and centres it vertically, keeping its aspect ratio.
     * The horizontal margin is therefore always 0, and a bitmap taller than the slot extends above
     * and below it. Example: a 640x480 bitmap in a 200x300 slot is drawn 200x150, starting 75
     * below top. The circle indicator and the gaze marker use the same fitted rectangle, so their
     * fractions map onto the drawn image.
     */
    private void drawLeftImage(Canvas canvas, float left, float top, float width, float height, Bitmap bitmap) {
        float scale = bitmap.getWidth() * 1.0f / (bitmap.getHeight());
        float bitmapWidth = width * 1.0f;
        float bitmapHeight = bitmapWidth / scale;
        float pixelWidth = (width - bitmapWidth) / 2f;
        float pixelHeight = (height - bitmapHeight) / 2f;
        float strokeSize = Math.min(bitmapWidth, bitmapHeight);
        Paint paint = strokePaint;
        if (bitmapVisible.get()) {
            // bitmapRect is a shared scratch rectangle and is overwritten below with the centre
            // circle's bounds, so later steps recompute positions from pixelWidth and pixelHeight
            // instead of reading it.
            bitmapRect.set(left + pixelWidth, top + pixelHeight, left + pixelWidth + bitmapWidth,
                top + pixelHeight + bitmapHeight);
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
            if (paint != null) {
                float oldBorderWidth = paint.getStrokeWidth();
                int oldColor = paint.getColor();
                try {
                    // The line width and the centre circle's radius scale with the shorter side of
                    // the fitted image, at 1/80 and 1/40 of it.
                    paint.setStrokeWidth(strokeSize / 80f);
                    paint.setColor(Color.GREEN);
                    canvas.drawLine(bitmapRect.left, bitmapRect.centerY(), bitmapRect.right, bitmapRect.centerY(),
                        paint);

                    float indicatorRadius = strokeSize / 40f;
                    float x = bitmapRect.centerX();
                    float y = bitmapRect.centerY();
                    bitmapRect.set(x - indicatorRadius, y - indicatorRadius, x + indicatorRadius,
                        y + indicatorRadius);
                    canvas.drawOval(bitmapRect, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Restoring the width and colour keeps strokePaint's setup values for the gaze
                    // marker and the border of later frames.
                    paint.setStrokeWidth(oldBorderWidth);
                    paint.setColor(oldColor);
                }
            }
        }
        // The indicator is drawn whether or not the bitmap is visible. Its point is a fraction of
        // the fitted image, its radius is a fraction of the shorter side, and an inner circle is
        // one tenth that size.
        if (leftIndicator != null && leftIndicator.isVisible()) {
            if (paint != null) {
                float oldBorderWidth = paint.getStrokeWidth();
                int oldColor = paint.getColor();
                try {
                    float circleX = left + pixelWidth + leftIndicator.getPointX() * bitmapWidth;
                    float circleY = top + pixelHeight + leftIndicator.getPointY() * bitmapHeight;
                    paint.setStrokeWidth(strokeSize / 80f);
                    paint.setColor(Color.RED);
                    float indicatorRadius = strokeSize * leftIndicator.getRadius();
                    float radius = indicatorRadius / 10f;
                    bitmapRect.set(circleX - indicatorRadius, circleY - indicatorRadius, circleX + indicatorRadius,
                        circleY + indicatorRadius);
                    canvas.drawOval(bitmapRect, paint);
                    bitmapRect.set(circleX - radius, circleY - radius, circleX + radius, circleY + radius);
                    canvas.drawOval(bitmapRect, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    paint.setStrokeWidth(oldBorderWidth);
                    paint.setColor(oldColor);
                }
            }
        }

        // The marker is drawn last, so it sits on top of the image and the indicator.
        if (leftGazeMarker == null || !leftGazeMarker.isValid()) {
            return;
        }
        drawGazeMarker(canvas, left + pixelWidth, top + pixelHeight, bitmapWidth, bitmapHeight, leftGazeMarker);
    }

    /**
     * Uses the first two values as the width and height of a reference space, the third and fourth
     * as a centre and the fifth and sixth as ellipse sizes in that space, and the seventh as a
     * rotation in degrees. It scales them all into the given rectangle. Any of the first four at
     * zero or below returns early, which also keeps the divisions finite. Example: values 640,
     * 480, 320, 240, 100, 50, 30 in a 200x150 rectangle centre an ellipse 31.25 by 15.625, rotated
     * 30 degrees, with a small circle at its middle.
     */
    private void drawGazeMarker(Canvas canvas, float left, float top, float width, float height,
                                SevenFloatState gazeState) {
        if (gazeState.getFirstValue() <= 0 || gazeState.getSecondValue() <= 0 || gazeState.getThirdValue() <= 0
            || gazeState.getFourthValue() <= 0) {
            return;
        }
        Paint paint = strokePaint;
        float oldBorderWidth = paint.getStrokeWidth();
        float dw = width / gazeState.getFirstValue();
        float dh = height / gazeState.getSecondValue();
        // 外圆半径
        float iconSize = Math.min(width, height) / 10f;
        float leftPoint = left + (width) * (gazeState.getThirdValue() / gazeState.getFirstValue());
        float topPoint = top + height * (gazeState.getFourthValue() / gazeState.getSecondValue());
        float radius = iconSize / 6f;
        // Only the stroke width is changed and restored below; the colour stays whatever
        // strokePaint currently holds.
        paint.setStrokeWidth(iconSize / 10f);
        canvas.drawOval(leftPoint - radius, topPoint - radius, leftPoint + radius, topPoint + radius, paint);
        canvas.drawPath(
            buildEllipsePath(gazePath, leftPoint, topPoint, dw * gazeState.getFifthValue(),
                dh * gazeState.getSixthValue(), gazeState.getSeventhValue()), paint);
        paint.setStrokeWidth(oldBorderWidth);
    }

    /**
     * Draws a green filled dot with crossing lines at the mapping point, rotated by its angle in
     * degrees, using coordinates that are fractions of the content rectangle. Nothing is drawn
     * when the point is missing or invalid, when crosshairPaint is not yet created, or once the
     * point reports it is in position. Its size is 0.12 of the shorter side, against 0.15 for the
     * red gaze pointer.
     */
    private void drawIndicator(Canvas canvas, float left, float top, float width, float height) {
        // Copied to a local so that a setter replacing the field mid-frame cannot change which
        // point is drawn.
        MappingPoint indicator = pointerIndicator;
        if (indicator == null || !indicator.isValid()) {
            return;
        }
        Paint paint = crosshairPaint;
        if (paint == null) {
            return;
        }
        if (indicator.isInPosition()) {
            return;
        }
        // Leaves crosshairPaint green and filled; drawGazePointer resets the colour before its own
        // use.
        paint.setColor(Color.GREEN);
        float x = indicator.getX();
        float y = indicator.getY();
        float angle = indicator.getAngle();
        float wh = Math.min(width, height);
        float holeWidth = wh * 0.12f;
        float border = holeWidth * 0.15f;
        // 外圆半径
        float radius = holeWidth * 0.6f;
        paint.setStyle(Paint.Style.FILL);
        float pointX = left + width * x;
        float pointY = top + height * y;
        int count = canvas.save();
        try {
            canvas.translate(pointX, pointY);
            canvas.rotate(angle);
            paint.setStrokeWidth(radius);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(-radius / 2f, -radius / 2f, radius / 2f, radius / 2f, paint);
            paint.setStrokeWidth(border);
            canvas.drawLine(-holeWidth / 2f, 0, holeWidth / 2f, 0, paint);
            canvas.drawLine(0, -holeWidth / 2f, 0, holeWidth / 2f, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits after the catch, so the canvas is restored even when drawing throws.
        canvas.restoreToCount(count);
    }

    /**
     * Uses the same fitting and overlay steps as drawLeftImage, with rightIndicator and
     * rightGazeMarker; the two methods must be changed together to keep both halves alike.
     */
    private void drawRightImage(Canvas canvas, float left, float top, float width, float height, Bitmap bitmap) {
        float scale = bitmap.getWidth() * 1.0f / (bitmap.getHeight());
        float bitmapWidth = width * 1.0f;
        float bitmapHeight = bitmapWidth / scale;
        float pixelWidth = (width - bitmapWidth) / 2f;
        float pixelHeight = (height - bitmapHeight) / 2f;
        float strokeSize = Math.min(bitmapWidth, bitmapHeight);
        Paint paint = strokePaint;
        if (bitmapVisible.get()) {
            bitmapRect.set(left + pixelWidth, top + pixelHeight, left + pixelWidth + bitmapWidth,
                top + pixelHeight + bitmapHeight);
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
            if (paint != null) {
                float oldBorderWidth = paint.getStrokeWidth();
                int oldColor = paint.getColor();
                try {
                    paint.setStrokeWidth(strokeSize / 80f);
                    paint.setColor(Color.GREEN);
                    canvas.drawLine(bitmapRect.left, bitmapRect.centerY(), bitmapRect.right, bitmapRect.centerY(),
                        paint);

                    float indicatorRadius = strokeSize / 40f;
                    float x = bitmapRect.centerX();
                    float y = bitmapRect.centerY();
                    bitmapRect.set(x - indicatorRadius, y - indicatorRadius, x + indicatorRadius,
                        y + indicatorRadius);
                    canvas.drawOval(bitmapRect, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    paint.setStrokeWidth(oldBorderWidth);
                    paint.setColor(oldColor);
                }
            }
        }
        if (rightIndicator != null && rightIndicator.isVisible()) {
            if (paint != null) {
                float oldBorderWidth = paint.getStrokeWidth();
                int oldColor = paint.getColor();
                try {
                    float circleX = left + pixelWidth + rightIndicator.getPointX() * bitmapWidth;
                    float circleY = top + pixelHeight + rightIndicator.getPointY() * bitmapHeight;
                    paint.setStrokeWidth(strokeSize / 80f);
                    paint.setColor(Color.RED);
                    float indicatorRadius = strokeSize * rightIndicator.getRadius();
                    float radius = indicatorRadius / 10f;
                    bitmapRect.set(circleX - indicatorRadius, circleY - indicatorRadius, circleX + indicatorRadius,
                        circleY + indicatorRadius);
                    canvas.drawOval(bitmapRect, paint);
                    bitmapRect.set(circleX - radius, circleY - radius, circleX + radius, circleY + radius);
                    canvas.drawOval(bitmapRect, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    paint.setStrokeWidth(oldBorderWidth);
                    paint.setColor(oldColor);
                }
            }
        }
        if (rightGazeMarker == null || !rightGazeMarker.isValid()) {
            return;
        }

        drawGazeMarker(canvas, left + pixelWidth, top + pixelHeight, bitmapWidth, bitmapHeight, rightGazeMarker);
    }

    /**
     * Registers the texture listener, makes the view non-opaque so cleared pixels show through,
     * and creates a first render task. Setters submit this task before the surface exists, and
     * drawFrame then finds no surface and returns. When the surface becomes available, no frame is
     * drawn until some setter calls scheduleDraw.
     */
    private void initView() {
        setSurfaceTextureListener(this);
        setOpaque(false);
        setDrawingCacheEnabled(false);

        renderTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (renderExecutor == null) return;
                    if (renderTask == null) return;
                    // The method loops rather than drawing once, so state changed during a frame
                    // is picked up by the same task; drawFrame clears the flag on each pass.
                    while (keepRendering.get()) {
                        drawFrame();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Clearing drawing in finally lets the next scheduleDraw submit a new task,
                    // even after an exception.
                    drawing.set(false);
                }
            }
        };
    }

    /**
     * Outlines the content rectangle, then splits it into two equal halves side by side: the left
     * frame goes in the first and the right frame in the second. The gaze pointer and mapping
     * indicator are placed over the whole rectangle. Frames are acquired from each
     * CameraFrameBuffer for the duration of the draw and released in finally, even when a bitmap
     * is missing or drawing throws.
     */
    private void drawContent(Canvas canvas, float left, float top, float width, float height) {
        float x = left;
        float y = top;
        float bitmapWidth = width / 2f;
        float bitmapHeight = height;
        float pixelWidth = bitmapWidth;
        float strokeSize = Math.min(width, height);
        CameraFrameBuffer.Frame leftFrame = (leftImage == null ? null : leftImage.acquireFrame());
        CameraFrameBuffer.Frame rightFrame = (rightImage == null ? null : rightImage.acquireFrame());
        try {
            Bitmap leftBitmap = (leftFrame == null ? null : leftFrame.getBitmap());
            Bitmap rightBitmap = (rightFrame == null ? null : rightFrame.getBitmap());
            Paint paint = strokePaint;
            float oldWidth = paint.getStrokeWidth();
            // The border width is 1/100 of the shorter side and is restored right after, so the
            // image overlays start from the setup width.
            paint.setStrokeWidth(strokeSize / 100);
            bitmapRect.set(left, top, left + width, top + height);
            canvas.drawRect(bitmapRect, strokePaint);
            paint.setStrokeWidth(oldWidth);
            if (leftBitmap != null) {
                drawLeftImage(canvas, x, y, bitmapWidth, bitmapHeight, leftBitmap);
            }
            if (rightBitmap != null) {
                drawRightImage(canvas, x + pixelWidth, y, bitmapWidth, bitmapHeight, rightBitmap);
            }
            drawGazePointer(canvas, left, top, width, height);
            drawIndicator(canvas, left, top, width, height);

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
     * True from submit until the render task ends; scheduleDraw skips submitting while it is set.
     */
    private AtomicBoolean drawing = new AtomicBoolean(false);
    /**
     * Set by every scheduleDraw and cleared at the start of each drawFrame; the render loop runs
     * while it is true.
     */
    private AtomicBoolean keepRendering = new AtomicBoolean(true);
    /**
     * A single thread, so frames never overlap. releaseResources shuts it down and nulls the
     * field, and startRendering makes a new one.
     */
    private ExecutorService renderExecutor = Executors.newSingleThreadExecutor();
    private Runnable renderTask = null;

    private int bgColor = 0;
    /**
     * Scratch rectangle reused by every draw step on the render thread; releaseResources nulls it,
     * and startRendering recreates it.
     */
    private RectF bitmapRect = new RectF();

    /**
     * Prepares for drawing once the surface appears: it replaces the render task, recreates the
     * executor and paints that releaseResources dropped, and sizes the paints. It relies on
     * viewWidth already being set, because setupPaints derives stroke widths from it.
     */
    private void startRendering() {
        setDrawingCacheEnabled(true);
        bitmapRect = new RectF();
        renderTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (renderExecutor == null || renderExecutor.isTerminated()) {
                        return;
                    }
                    if (renderTask == null) return;
                    while (keepRendering.get()) {
                        drawFrame();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    drawing.set(false);
                }
            }
        };
        if (renderExecutor == null || renderExecutor.isTerminated()) {
            renderExecutor = Executors.newSingleThreadExecutor();
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
        }
        if (strokePaint == null) {
            strokePaint = new Paint();
        }
        setupPaints();
    }

    /**
     * Fill and stroke widths scale with the view width; for example, 1080 px gives 5.4 and 3.6.
     * The crosshair, dot and text paints are replaced with new objects on every call, which also
     * runs on each size change; drawLabel sets the text size per label, and drawGazePointer
     * recolours the dot.
     */
    private void setupPaints() {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.RED);
        fillPaint.setStrokeWidth(viewWidth / 200f);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(viewWidth / 300f);
        strokePaint.setStyle(Paint.Style.STROKE);

        crosshairPaint = new Paint();
        crosshairPaint.setStyle(Paint.Style.FILL);
        crosshairPaint.setAntiAlias(true);
        crosshairPaint.setStrokeWidth(10f);
        crosshairPaint.setColor(Color.RED);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(getResources().getColor(android.R.color.holo_red_light));

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30f);
        textPaint.setColor(Color.WHITE);
    }

    /**
     * Draws the label's current text centred horizontally in the band, starting near its top. The
     * first text size is a third of 95% of the band height minus padding; it then shrinks one unit
     * at a time until the text fits 95% of the width or reaches 10. Example: a band 70 high gives
     * labelHeight 66.5, padding 13.3 and a first size of about 17.7.
     */
    private void drawLabel(Canvas canvas, float left, float top, float width, float height) {
        Paint paint = textPaint;
        TimedValue label = labelSource;
        float labelHeight = height * 0.95f;
        float labelWidth = width * 0.95f;
        float labelPadding = labelHeight * 0.2f;
        float textSize = (labelHeight - labelPadding) / 3;
        float labelX = left + (width) * 0.5f;
        float labelY = top + labelPadding / 4;
        // A new Rect on each call receives the measured text bounds.
        Rect rect = new Rect();

        if (label == null || !label.isValid()) {
            return;
        }
        if (paint == null) {
            return;
        }
        String text = label.getValue();
        if (text == null || text.isEmpty()) {
            return;
        }
        paint.setTextSize(textSize);
        int txtLength = text.length();
        paint.getTextBounds(text, 0, txtLength, rect);
        // The size floor of 10 ends the loop for text that cannot fit, and that text is then drawn
        // wider than the band.
        while (rect.width() > labelWidth && paint.getTextSize() > 10) {
            textSize = paint.getTextSize() - 1;
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, txtLength, rect);
        }
        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
        int labelW = rect.width();
        int left1 = (int) (labelX - labelW / 2);
        // top1 is the intended vertical centre of the text. Adding half the font's full height and
        // subtracting its descent gives a baseline whose glyph box is centred on top1; the integer
        // halving truncates.
        float top1 = labelY + rect.height() / 2f;
        int bottom2 = (int) (top1 + (metricsInt.bottom - metricsInt.top) / 2 - metricsInt.bottom);
        canvas.drawText(text, left1, bottom2, paint);
    }

    /**
     * Tears everything down when the surface is destroyed. It releases the Surface, shuts the
     * executor down without waiting, and nulls the task, the paints and every reference passed to
     * the setters. Afterwards scheduleDraw returns early until a new surface starts rendering, and
     * callers must set images, markers, indicators, the label and the gaze point again to see
     * them. bgColor, scale, offsets, repeat and bitmap visibility keep their values.
     */
    private void releaseResources() {
        setDrawingCacheEnabled(false);
        destroyDrawingCache();
        bitmapRect = null;
        Surface tempSurface = surface;
        // The field is cleared before release, so a later drawFrame sees null and returns early.
        surface = null;
        if (tempSurface != null) {
            tempSurface.release();
        }
        ExecutorService executor = renderExecutor;
        renderExecutor = null;

        if (executor != null && !executor.isTerminated()) {
            if (!executor.isShutdown()) {
                // shutdown lets an already submitted task finish and does not interrupt a frame in
                // progress.
                executor.shutdown();
            }
        }
        renderTask = null;
        fillPaint = null;
        strokePaint = null;
        crosshairPaint = null;
        dotPaint = null;
        textPaint = null;
        gazePath = null;
        leftImage = null;
        rightImage = null;
        gazePoint = null;
        leftGazeMarker = null;
        rightGazeMarker = null;
        leftIndicator = null;
        rightIndicator = null;
        pointerIndicator = null;
        labelSource = null;
    }

    /**
     * Requests a redraw from any thread. The flag is set before the checks, so a task that is
     * already looping draws again with the new state instead of a second task being queued.
     * Nothing is submitted once releaseResources has nulled the executor and task.
     */
    private void scheduleDraw() {
        keepRendering.set(true);
        ExecutorService executor = renderExecutor;
        if (executor == null) {
            return;
        }
        Runnable task = renderTask;
        if (task == null) {
            return;
        }
        if (drawing.get()) {
            return;
        }
        drawing.set(true);
        executor.submit(task);
    }

    /**
     * Content size as fractions of the view height and of the full width, or of half the width
     * when repeat is on.
     */
    private volatile float scaleX = 1.0f;
    private volatile float scaleY = 1.0f;
    /**
     * Content position as fractions of the same extents; offsetY also sets the height of the label
     * band.
     */
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    public void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
        scheduleDraw();
    }

    public void setLeftIndicator(CircleShow info) {
        leftIndicator = info;
        scheduleDraw();
    }

    public void setLeftGazeMarker(SevenFloatState gaze) {
        leftGazeMarker = gaze;
        scheduleDraw();
    }

    /**
     * The buffer is read on the render thread, acquiring and releasing one frame per draw, so the
     * view holds no frame between draws.
     */
    public void setLeftImage(CameraFrameBuffer image) {
        leftImage = image;
        scheduleDraw();
    }

    public void setPointerIndicator(MappingPoint mappingPoint) {
        pointerIndicator = mappingPoint;
        scheduleDraw();
    }

    public void setLabel(TimedValue value) {
        labelSource = value;
        scheduleDraw();
    }

    /**
     * Hiding keeps indicators and gaze markers but drops the images with their centre lines and
     * centre circles.
     */
    public void setBitmapVisible(boolean visible) {
        bitmapVisible.set(visible);
        scheduleDraw();
    }

    /**
     * Coordinates are fractions of the content rectangle. A negative value clears the point
     * without scheduling a redraw, so the pointer leaves the screen only at the next frame another
     * call triggers; zero is stored, but drawGazePointer skips it.
     */
    public void setGazePoint(float x, float y) {
        if (x < 0 || y < 0) {
            gazePoint = null;
        } else {
            if (gazePoint == null) {
                gazePoint = new PointF(x, y);
            } else {
                gazePoint.x = x;
                gazePoint.y = y;
            }
            scheduleDraw();
        }
    }

    public void setRightIndicator(CircleShow info) {
        rightIndicator = info;
        scheduleDraw();
    }

    public void setRightGazeMarker(SevenFloatState gaze) {
        rightGazeMarker = gaze;
        scheduleDraw();
    }

    public void setRightImage(CameraFrameBuffer mat) {
        rightImage = mat;
        scheduleDraw();
    }

    /**
     * Stores the size before startRendering because setupPaints reads viewWidth. keepRendering is
     * set, but no task is submitted here.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        this.surface = new Surface(surface);
        keepRendering.set(true);
        Log.d("ttt", "GazeCalibrationView viewWidth:" + viewWidth + ",viewHeight:" + viewHeight);
        startRendering();
    }

    /**
     * Returning false leaves the release of the SurfaceTexture to this listener, which does it
     * first and then drops the view's own resources.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (!surface.isReleased()) {
            surface.release();
        }
        releaseResources();
        return false;
    }

    /**
     * Updates the size and rebuilds the paints so stroke widths follow the new width, keeping the
     * existing Surface if there is one. Nothing is submitted, so the resized layout appears on the
     * next scheduleDraw.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (this.surface == null) {
            this.surface = new Surface(surface);
        }
        keepRendering.set(true);
        setupPaints();
    }

    /**
     * Drawing is driven by the setters, not by texture updates, so this does nothing.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * 0 turns the background fill off.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        scheduleDraw();
    }

    public void setOffsetX(float v) {
        offsetX = v;
        scheduleDraw();
    }

    public void setOffsetY(float v) {
        offsetY = v;
        scheduleDraw();
    }

    /**
     * Switches between one full-width copy and two half-width copies; the scale and offset
     * fractions are then applied to the new width.
     */
    public void setRepeatEnable(boolean repeat) {
        repeatEnabled.set(repeat);
        scheduleDraw();
    }
}
