/*
 * The placement (centerX, centerY, scale, rotation) is turned into one Matrix by updateMatrix, and
 * drawing, the corner positions and the hit test on the picture all go through that matrix.
 * place() sets the first placement once both a bitmap and a non-zero view size exist; it runs from
 * onSizeChanged and again from onDraw, whichever comes first. A touch gesture picks a mode on
 * ACTION_DOWN from what was hit, later events act by that mode, and it returns to none on lift or
 * cancel. Pinch and handle gestures measure from values saved when they start, not from the
 * previous event.
 */
package com.dalladex.passportphotomaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture laid over the photo (a hairstyle) that the user moves with one finger, and scales and
 * rotates with two fingers or with the handle at its bottom-right corner. In edit mode it shows
 * a frame, a delete handle (top-left) and the scale/rotate handle; out of edit mode it draws only
 * the picture. Touches outside the picture are left to the views below.
 */
public class StickerView1 extends View {

    /**
     * Told about what the user does with the sticker.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView1 stickerView);

        void onTop(StickerView1 stickerView);
    }

    /**
     * Set on ACTION_DOWN, switched between DRAG and PINCH as a second finger comes and goes, and
     * reset to MODE_NONE on ACTION_UP or ACTION_CANCEL.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;
    private static final int MODE_HANDLE = 3;
    private static final int MODE_DELETE = 4;

    /**
     * Applied only by the pinch and handle gestures; place() and changeBitmap set scale without
     * this range.
     */
    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 8f;

    private Bitmap bitmap;
    private OperationListener operationListener;
    private boolean inEdit = true;

    // Placement: the picture's centre in view pixels, its scale and its rotation in degrees.
    private boolean placed = false;
    private float centerX, centerY, scale = 1f, rotation = 0f;
    private final Matrix matrix = new Matrix();

    private final float handleRadius;
    private final Paint framePaint;
    private final Paint handlePaint;
    private final Paint iconPaint;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * Snapshots from the start of a pinch; each move computes scale and rotation from them, so
     * small errors do not build up from event to event.
     */
    private float startSpan, startAngle, startScale, startRotation;
    /**
     * Distance and angle from the picture centre to the finger when the handle gesture starts.
     */
    private float startDistance, startHandleAngle;

    public StickerView1(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Touches count as on a handle within 1.5 times this, e.g. at density 2 the disc is 24 px
        // and the reach 36 px.
        handleRadius = 12 * density;

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(2 * density);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setColor(Color.WHITE);
    }

    public void setImageResource(int resId) {
        bitmap = decode(resId);
        // Clearing placed makes the next onSizeChanged or onDraw centre and size the new picture
        // afresh.
        placed = false;
        invalidate();
    }

    /**
     * Swaps the picture, keeping its place, its rotation and its on-screen width.
     */
    public void changeBitmap(int resId) {
        Bitmap next = decode(resId);
        if (next == null) {
            return;
        }
        if (placed && bitmap != null && bitmap.getWidth() > 0) {
            // Keeps the on-screen width: an old bitmap 200 px wide at scale 0.5 shows 100 px; a
            // new one 400 px wide gets 0.5 * 200 / 400 = 0.25, still 100 px.
            scale = scale * bitmap.getWidth() / next.getWidth();
        }
        bitmap = next;
        updateMatrix();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    private Bitmap decode(int resId) {
        // decodeResource gives null for resources that are not bitmap files, which sends them to
        // the drawable path below.
        Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
        if (b != null) {
            return b;
        }
        // Not a bitmap file (for example a vector): draw it.
        Drawable d = getContext().getDrawable(resId);
        if (d == null) {
            return null;
        }
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // Intrinsic sizes can be -1 for drawables with no size, so each side is at least 1 px.
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, w, h);
        d.draw(c);
        return b;
    }

    /**
     * First placement: centred, half as wide as the view (never larger than it was made).
     */
    private void place() {
        // Leaves the placement alone once set, so later size changes do not move a sticker the
        // user has placed.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // Fits within half the width and half the height: a 1000x800 view and a 400x200 bitmap
        // give min(1.25, 2.0) = 1.25, a 500x250 picture.
        scale = Math.min(getWidth() * 0.5f / bitmap.getWidth(), getHeight() * 0.5f / bitmap.getHeight());
        rotation = 0f;
        placed = true;
        updateMatrix();
    }

    private void updateMatrix() {
        if (bitmap == null) {
            return;
        }
        // The order matters: moving the bitmap centre to the origin first makes scaling and
        // rotation pivot on the picture centre, and the last translate puts that centre at
        // centerX, centerY.
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        place();
        if (!placed) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) {
            return;
        }
        // corners() lists the four corners in order round the picture, and j wraps 3 back to 0, so
        // the last line closes the frame.
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], framePaint);
        }
        // Delete handle at the top-left corner: a red disc with a cross.
        float x = c[0], y = c[1], r = handleRadius, a = handleRadius * 0.4f;
        handlePaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawCircle(x, y, r, handlePaint);
        canvas.drawLine(x - a, y - a, x + a, y + a, iconPaint);
        canvas.drawLine(x - a, y + a, x + a, y - a, iconPaint);
        // Scale/rotate handle at the bottom-right corner: a blue disc with a diagonal arrow.
        x = c[4];
        y = c[5];
        handlePaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawCircle(x, y, r, handlePaint);
        canvas.drawLine(x - a, y - a, x + a, y + a, iconPaint);
        // The two short strokes at each end of the diagonal form its arrowheads.
        canvas.drawLine(x + a, y + a, x + a * 0.2f, y + a, iconPaint);
        canvas.drawLine(x + a, y + a, x + a, y + a * 0.2f, iconPaint);
        canvas.drawLine(x - a, y - a, x - a * 0.2f, y - a, iconPaint);
        canvas.drawLine(x - a, y - a, x - a, y - a * 0.2f, iconPaint);
    }

    /**
     * The picture's corners on screen: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        // Mapping the bitmap corners through the matrix gives a rotated frame, not the
        // axis-aligned bounds.
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    private boolean insidePicture(float x, float y) {
        // Maps the touch back into bitmap pixels, so the test follows the rotated and scaled
        // picture exactly; it fails only when the matrix cannot be inverted.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    private boolean nearCorner(float x, float y, float[] c, int corner) {
        float dx = x - c[2 * corner], dy = y - c[2 * corner + 1];
        // Compares squared distances, which avoids a square root.
        float reach = handleRadius * 1.5f;
        return dx * dx + dy * dy <= reach * reach;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before the first placement lets every touch pass to the views below.
        if (bitmap == null || !placed) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                // Corners are tested before the body, so a touch on a handle that overlaps the
                // picture acts on the handle; handles count only in edit mode.
                if (inEdit && nearCorner(x, y, c, 0)) {
                    mode = MODE_DELETE;
                } else if (inEdit && nearCorner(x, y, c, 2)) {
                    mode = MODE_HANDLE;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startHandleAngle = angle(centerX, centerY, x, y);
                    startScale = scale;
                    startRotation = rotation;
                } else if (insidePicture(x, y)) {
                    mode = MODE_DRAG;
                    lastX = x;
                    lastY = y;
                    // With a listener the sticker is raised (onTop) before edit is requested;
                    // without one it just turns its own edit mode on.
                    if (operationListener != null) {
                        operationListener.onTop(this);
                        operationListener.onEdit(this);
                    } else {
                        setInEdit(true);
                    }
                } else {
                    // Not on the sticker: let the views below have the gesture.
                    mode = MODE_NONE;
                    // Refusing ACTION_DOWN means the rest of this gesture is not delivered here.
                    return false;
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns only a drag into a pinch; handle and delete gestures
                // ignore extra fingers. Pointers 0 and 1 are the pair used.
                if ((mode == MODE_DRAG || mode == MODE_PINCH) && event.getPointerCount() >= 2) {
                    mode = MODE_PINCH;
                    startSpan = span(event);
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startScale = scale;
                    startRotation = rotation;
                    // lastX, lastY become the midpoint of the two fingers, so the move step pans
                    // by how far the midpoint travels.
                    lastX = (event.getX(0) + event.getX(1)) / 2f;
                    lastY = (event.getY(0) + event.getY(1)) / 2f;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_PINCH) {
                    // Carry on dragging with a finger that stays.
                    int stay = event.getActionIndex() == 0 ? 1 : 0;
                    mode = MODE_DRAG;
                    lastX = event.getX(stay);
                    lastY = event.getY(stay);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float fx = (event.getX(0) + event.getX(1)) / 2f;
                    float fy = (event.getY(0) + event.getY(1)) / 2f;
                    centerX += fx - lastX;
                    centerY += fy - lastY;
                    lastX = fx;
                    lastY = fy;
                    // Spans of 10 px or less at the start are skipped to avoid huge ratios;
                    // otherwise a span growing from 200 to 300 takes startScale 0.5 to 0.75.
                    if (startSpan > 10f) {
                        scale = clampScale(startScale * span(event) / startSpan);
                    }
                    // Adds how far the line between the two fingers has turned since the pinch
                    // began; the angle is not wrapped and may run past 360.
                    rotation = startRotation
                            + angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle;
                } else if (mode == MODE_HANDLE) {
                    // Scales by the finger's distance from the centre: from 100 px to 150 px takes
                    // startScale 0.4 to 0.6.
                    if (startDistance > 1f) {
                        scale = clampScale(startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance);
                    }
                    rotation = startRotation + angle(centerX, centerY, x, y) - startHandleAngle;
                } else {
                    // DELETE and NONE make no change; the event counts as handled only while some
                    // gesture is active.
                    return mode != MODE_NONE;
                }
                updateMatrix();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Delete fires only if the finger lifts still within reach of the delete corner,
                // so sliding off cancels it.
                if (mode == MODE_DELETE && nearCorner(x, y, corners(), 0) && operationListener != null) {
                    operationListener.onDeleteClick();
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                // Other actions are claimed only while a gesture is in progress.
                return mode != MODE_NONE;
        }
    }

    private static float clampScale(float s) {
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, s));
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // atan2 gives -180..180 degrees; with screen y pointing down, a positive change turns the
        // picture clockwise.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
