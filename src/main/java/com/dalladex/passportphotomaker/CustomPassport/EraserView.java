/*
 * Keeps an editable ARGB copy of the cut-out, plus the original's pixels at the same size, and
 * changes the copy in place as the finger moves. A touch goes either to zoom(), which only changes
 * the display matrix, or to a stroke. startStroke() snapshots the whole image and inverts the
 * matrix. paint() edits each segment's bounding box in bitmap pixels and grows a dirty rectangle.
 * endStroke() turns that rectangle's before and after pixels into one Step, and undo() and redo()
 * move Steps between the two lists and write their pixels back into this bitmap.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Eraser view. It shows a copy of the cut-out bitmap and edits it by touch, with the brush drawn
 * OffsetDistance pixels above the finger. Mode 0 erases along the finger path (soft edge from
 * setSmoothness), mode 1 paints the original back, mode 2 erases the pixels under the brush whose
 * colour is within the threshold of the first pixel touched. UpdateCategoryBrush(false, false)
 * stops drawing. With zoomState on, one finger pans and two fingers pinch instead. Each stroke is
 * one undo step. Null bitmaps give an empty view that ignores touches.
 */
public class EraserView extends View {
    /**
     * zoomState, read through isZoomOn(), sends every touch to zoom() instead of the brush.
     */
    public boolean autoeraserState, eraserState, zoomState, repairState;
    /**
     * Steps are kept in the order their strokes ended, so the last one is the next to undo. A new
     * stroke empties RedoArray, so redo only replays steps undone since the last stroke.
     */
    public final ArrayList<Step> UndoArray;
    public final ArrayList<Step> RedoArray;

    private Bitmap bitmap;
    /**
     * Holds one int per bitmap pixel in row-major order, with a stride equal to the bitmap width,
     * so mode 1 reads it with the same index as the bitmap.
     */
    private int[] originalPixels;
    // The whole image as it was when the current stroke began.
    private int[] strokeStart;
    /**
     * matrix maps bitmap pixels to view coordinates. inverse is its inverse and is refreshed only
     * at each stroke start. zoomStart is matrix as it was when the current zoom gesture began.
     */
    private final Matrix matrix = new Matrix(), inverse = new Matrix(), zoomStart = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean manualBrush, autoBrush, drawing;
    /**
     * strokeWidth and smoothness are in view pixels and are turned into bitmap pixels through
     * inverse when painting. offset is in view pixels. threshold is doubled into a per-channel
     * tolerance for mode 2.
     */
    private int mode, strokeWidth = 38, offset = 100, threshold = 20, smoothness = 17;
    /**
     * The dirty rectangle is the union, in bitmap pixels, of every box paint() edited during the
     * current stroke, and it becomes the Step's bounds.
     */
    private int seedColor, dirtyLeft, dirtyTop, dirtyRight, dirtyBottom;
    private float lastX, lastY, brushX, brushY, startMidX, startMidY, startDistance;

    public EraserView(Context context, Bitmap eraseLayer, Bitmap original) {
        this(context, eraseLayer, original, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Lets the caller supply the undo and redo lists. The erase layer is copied when present,
     * otherwise the original. originalPixels comes from the original scaled to that copy's size,
     * so both share one pixel grid; with no original it comes from the copy itself, and repair
     * then restores the starting pixels. With neither bitmap, bitmap stays null, and
     * onSizeChanged, onDraw and onTouchEvent return early.
     */
    protected EraserView(Context context, Bitmap eraseLayer, Bitmap original, ArrayList<Step> undo, ArrayList<Step> redo) {
        super(context);
        UndoArray = undo;
        RedoArray = redo;
        Bitmap source = eraseLayer != null ? eraseLayer : original;
        if (source != null) {
            bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
            // Forces the copy to carry an alpha channel, so the alpha that erasing writes is kept
            // even when the source was opaque.
            bitmap.setHasAlpha(true);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            Bitmap from = original != null ? Bitmap.createScaledBitmap(original, w, h, true) : bitmap;
            originalPixels = new int[w * h];
            from.getPixels(originalPixels, 0, w, 0, 0, w, h);
        }
        // The brush circle is an outline only, so the pixels under it stay visible.
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3);
        brushPaint.setColor(Color.RED);
    }

    public void UpdateCategoryBrush(boolean manualBrush, boolean autoBrush) {
        this.manualBrush = manualBrush;
        this.autoBrush = autoBrush;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPaintStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void OffsetDistance(int distance) {
        offset = distance;
    }

    public void sethresoldSize(int size) {
        threshold = size;
    }

    public void setSmoothness(int value) {
        smoothness = value;
    }

    /** The edited image as a new mutable bitmap, or null when there is none. */
    public Bitmap getBitmap() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void undo() {
        if (UndoArray.isEmpty()) return;
        Step step = UndoArray.remove(UndoArray.size() - 1);
        // Restores the Step's box from its before pixels. The arrays are row-major with stride
        // step.w, the same layout endStroke used to fill them.
        bitmap.setPixels(step.before, 0, step.w, step.x, step.y, step.w, step.h);
        RedoArray.add(step);
        invalidate();
    }

    public void redo() {
        if (RedoArray.isEmpty()) return;
        Step step = RedoArray.remove(RedoArray.size() - 1);
        bitmap.setPixels(step.after, 0, step.w, step.x, step.y, step.w, step.h);
        UndoArray.add(step);
        invalidate();
    }

    protected boolean isZoomOn() {
        return zoomState;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A zero size or a missing bitmap leaves the matrix as it is; any other size change resets
        // the matrix and drops any zoom. Example: a 2000x1000 bitmap in a 1000x1000 view gets
        // scale 0.5 and is moved down 250, while a 500x500 bitmap keeps scale 1 and is moved 250
        // each way.
        if (bitmap == null || w == 0 || h == 0) return;
        // Fitted inside the view, never enlarged, and centred.
        float scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (drawing) canvas.drawCircle(brushX, brushY, strokeWidth / 2f, brushPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there is no bitmap or no brush lets the touch go to other views;
        // zoom mode and brush mode both consume it.
        if (bitmap == null) return false;
        if (isZoomOn()) {
            zoom(event);
            return true;
        }
        if (!manualBrush && !autoBrush) return false;
        brushX = event.getX();
        // The brush centre is offset view pixels above the finger, and this applies both to the
        // drawn circle and to the edit.
        brushY = event.getY() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startStroke();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only moves that follow a down which started a stroke paint, so a brush turned on
                // mid-gesture does nothing until the next down.
                if (drawing) {
                    float[] p = toBitmap(brushX, brushY);
                    paint(lastX, lastY, p[0], p[1]);
                    lastX = p[0];
                    lastY = p[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing) endStroke();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Maps a view point to bitmap pixels through inverse, which is only current after
     * startStroke() has inverted matrix.
     */
    private float[] toBitmap(float x, float y) {
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    /**
     * Snapshots the whole image before any change, so endStroke() can cut the before pixels out of
     * it and modes 0 and 2 can read pixels as they were when the stroke began. The buffer is
     * allocated once and reused. The seed colour is read at the brush centre clamped into the
     * bitmap: for example, a brush 20 pixels above the top edge samples row 0. The dirty rectangle
     * starts empty, with left past right, so the first paint() sets it. That first call is a
     * zero-length segment that stamps a single dot.
     */
    private void startStroke() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (strokeStart == null) strokeStart = new int[w * h];
        bitmap.getPixels(strokeStart, 0, w, 0, 0, w, h);
        matrix.invert(inverse);
        float[] p = toBitmap(brushX, brushY);
        int sx = Math.min(w - 1, Math.max(0, (int) p[0])), sy = Math.min(h - 1, Math.max(0, (int) p[1]));
        seedColor = strokeStart[sy * w + sx];
        dirtyLeft = w;
        dirtyTop = h;
        dirtyRight = -1;
        dirtyBottom = -1;
        drawing = true;
        lastX = p[0];
        lastY = p[1];
        paint(lastX, lastY, lastX, lastY);
    }

    /** Applies the brush along the segment (x0,y0)-(x1,y1), in bitmap pixels. */
    private void paint(float x0, float y0, float x1, float y1) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // r is the brush radius in bitmap pixels, at least 1. Example: strokeWidth 38 on a bitmap
        // shown at scale 0.5 gives r = 19 * 2 = 38.
        float r = Math.max(1f, inverse.mapRadius(strokeWidth / 2f));
        // The soft edge is at most half the radius, so the brush centre always clears fully.
        float soft = mode == 0 ? Math.min(r / 2f, inverse.mapRadius(smoothness / 2f)) : 0f;
        // The box covers the segment widened by r and is clipped to the bitmap. When the brush
        // lies wholly outside, the box is empty, and nothing is edited or added to the dirty
        // rectangle.
        int left = Math.max(0, (int) (Math.min(x0, x1) - r)), top = Math.max(0, (int) (Math.min(y0, y1) - r));
        int right = Math.min(w - 1, (int) (Math.max(x0, x1) + r)), bottom = Math.min(h - 1, (int) (Math.max(y0, y1) + r));
        if (left > right || top > bottom) return;
        int rw = right - left + 1, rh = bottom - top + 1;
        int[] px = new int[rw * rh];
        bitmap.getPixels(px, 0, rw, left, top, rw, rh);
        float dx = x1 - x0, dy = y1 - y0, len2 = dx * dx + dy * dy;
        int tolerance = threshold * 2;
        for (int j = 0; j < rh; j++) {
            for (int i = 0; i < rw; i++) {
                float cx = left + i + 0.5f, cy = top + j + 0.5f;
                // t is the pixel centre's projection onto the segment, clamped to its ends, and d
                // is the distance to the nearest point of the segment, so the stroke is a capsule
                // of radius r. Example: segment (0,0) to (10,0) and pixel centre (5.5,3.5) give t
                // = 0.55 and d = 3.5.
                float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((cx - x0) * dx + (cy - y0) * dy) / len2));
                float d = (float) Math.hypot(cx - x0 - t * dx, cy - y0 - t * dy);
                if (d > r) continue;
                int k = j * rw + i, g = (top + j) * w + left + i;
                // Repair copies the original pixel, alpha included. Mode 2 clears alpha but keeps
                // RGB when the pixel's colour at the stroke's start matches the seed. Any other
                // mode is the soft erase.
                if (mode == 1) {
                    px[k] = originalPixels[g];
                } else if (mode == 2) {
                    if (similar(strokeStart[g], seedColor, tolerance)) px[k] &= 0x00FFFFFF;
                } else {
                    // Alpha left at the edge: 0 inside r - soft, rising to 1 at r. Taken from the
                    // stroke's start so overlapping segments do not deepen the edge.
                    float keep = soft > 0 && d > r - soft ? (d - (r - soft)) / soft : 0f;
                    // Taking the minimum with the current alpha means a stroke never raises alpha.
                    // Example: r = 38 and soft = 17 put the ramp between 21 and 38. At d = 30,
                    // keep is 9/17, about 0.53, so an opaque start pixel is left with alpha 135
                    // unless it is already lower.
                    int a = Math.min(px[k] >>> 24, (int) ((strokeStart[g] >>> 24) * keep));
                    px[k] = (a << 24) | (px[k] & 0x00FFFFFF);
                }
            }
        }
        bitmap.setPixels(px, 0, rw, left, top, rw, rh);
        dirtyLeft = Math.min(dirtyLeft, left);
        dirtyTop = Math.min(dirtyTop, top);
        dirtyRight = Math.max(dirtyRight, right);
        dirtyBottom = Math.max(dirtyBottom, bottom);
    }

    private static boolean similar(int a, int b, int tolerance) {
        // Red, green and blue are compared separately, each must be within tolerance, and alpha is
        // ignored. With threshold 20 the tolerance is 40, so channel values 100 and 140 match but
        // 100 and 141 do not.
        return Math.abs(((a >> 16) & 255) - ((b >> 16) & 255)) <= tolerance
                && Math.abs(((a >> 8) & 255) - ((b >> 8) & 255)) <= tolerance
                && Math.abs((a & 255) - (b & 255)) <= tolerance;
    }

    private void endStroke() {
        drawing = false;
        // A stroke whose every segment fell outside the bitmap leaves the dirty rectangle empty
        // and adds no Step.
        if (dirtyRight < dirtyLeft || dirtyBottom < dirtyTop) return;
        int w = bitmap.getWidth(), rw = dirtyRight - dirtyLeft + 1, rh = dirtyBottom - dirtyTop + 1;
        int[] before = new int[rw * rh], after = new int[rw * rh];
        for (int j = 0; j < rh; j++) {
            // Copies the before pixels row by row out of the full-image snapshot into a compact
            // rw-wide array.
            System.arraycopy(strokeStart, (dirtyTop + j) * w + dirtyLeft, before, j * rw, rw);
        }
        bitmap.getPixels(after, 0, rw, dirtyLeft, dirtyTop, rw, rh);
        UndoArray.add(new Step(dirtyLeft, dirtyTop, rw, rh, before, after));
        // A new stroke empties the redo list, because those steps were recorded against pixels
        // that have now changed.
        RedoArray.clear();
    }

    private void zoom(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Each change in the number of fingers starts a new gesture from the current view.
                int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                float[] start = fingers(event, lifted);
                zoomStart.set(matrix);
                startMidX = start[0];
                startMidY = start[1];
                startDistance = start[2];
                break;
            case MotionEvent.ACTION_MOVE:
                float[] now = fingers(event, -1);
                matrix.set(zoomStart);
                // Scaling needs two fingers now and a start distance over 10 pixels, which keeps
                // the ratio from growing huge; the total scale is held between 0.5 and 10.
                // Example: a start scale of 8 with the fingers spread to twice their distance asks
                // for 16, is held at 10, and postScale gets 10 / 8 = 1.25.
                if (startDistance > 10 && now[2] > 0) {
                    float startScale = zoomStart.mapRadius(1f);
                    float scale = Math.max(0.5f, Math.min(10f, startScale * now[2] / startDistance)) / startScale;
                    matrix.postScale(scale, scale, startMidX, startMidY);
                }
                // The midpoint's movement pans the picture. With one finger the midpoint is that
                // finger, so this is a drag.
                matrix.postTranslate(now[0] - startMidX, now[1] - startMidY);
                invalidate();
                break;
        }
    }

    /** Midpoint and distance of the first two fingers, leaving out pointer index skip. */
    private static float[] fingers(MotionEvent event, int skip) {
        float[] xy = new float[4];
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i == skip) continue;
            xy[2 * n] = event.getX(i);
            xy[2 * n + 1] = event.getY(i);
            n++;
        }
        // With fewer than two fingers the result is the one finger's point, or 0,0 with none, and
        // a distance of 0.
        if (n < 2) return new float[]{xy[0], xy[1], 0f};
        return new float[]{(xy[0] + xy[2]) / 2f, (xy[1] + xy[3]) / 2f, (float) Math.hypot(xy[2] - xy[0], xy[3] - xy[1])};
    }

    /** One stroke: the pixels of its bounding box before and after it. */
    public static final class Step {
        final int x, y, w, h;
        final int[] before, after;

        Step(int x, int y, int w, int h, int[] before, int[] after) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.before = before;
            this.after = after;
        }
    }
}
