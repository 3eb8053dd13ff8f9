/*
 * Draws its picture with a matrix built from two parts: a base placement computed from the chosen
 * scale type and the view size, and zoomMatrix, which holds the user's zoom and pan in view
 * coordinates. Pinches go through a ScaleGestureDetector and one-finger moves through
 * onTouchEvent; both change zoomMatrix and call applyMatrix(). applyMatrix() also runs on every
 * new image, size change and scale type change. It first shifts zoomMatrix so the picture stays
 * over the view or centred, then sets base followed by zoomMatrix as the image matrix.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers and pan with one. The scale type chosen in code
 * or XML places the picture at zoom 1; zooming never goes below that, and panning keeps the
 * picture over the view.
 */
public class TouchImageView extends ImageView {

    /**
     * This is the upper bound for zoom; the lower bound is 1, the base placement.
     */
    private static final float MAX_ZOOM = 5f;

    // Scale type that places the picture at zoom 1. The view itself always draws with MATRIX.
    private ScaleType baseScaleType;
    /**
     * Holds the user's zoom and pan, applied after the base placement. It stays null until the
     * constructor body runs, so earlier calls to applyMatrix(), setZoom() and resetZoom() do
     * nothing.
     */
    private Matrix zoomMatrix;
    /**
     * The zoom factor zoomMatrix currently holds, kept between 1 and MAX_ZOOM; onScale divides by
     * it to get the step to apply.
     */
    private float zoom;
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    /**
     * Pointer id followed for panning, -1 between gestures.
     */
    private int activePointerId = -1;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A scale type set from XML by the super constructor is kept; otherwise the placement
        // defaults to FIT_CENTER.
        if (baseScaleType == null) {
            baseScaleType = ScaleType.FIT_CENTER;
        }
        zoomMatrix = new Matrix();
        zoom = 1f;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running zoom and applies only the step needed to reach it, about the
                // pinch focus. Example: at zoom 4 a factor of 1.5 targets 6, is held at 5, and
                // scales by 1.25. At zoom 1 a shrinking pinch gives factor 1 and changes nothing.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                zoom = target;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        // The view always draws through the image matrix, while the requested type lives in
        // baseScaleType.
        super.setScaleType(ScaleType.MATRIX);
        applyMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Called by the super constructor too, before the fields above are set.
        if (scaleType != ScaleType.MATRIX) {
            baseScaleType = scaleType;
        }
        super.setScaleType(ScaleType.MATRIX);
        applyMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        // Reports the requested type rather than MATRIX, so callers see what they set.
        return baseScaleType != null ? baseScaleType : super.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    /**
     * Zooms to the given factor (1 = the scale type's placement) about the view's centre.
     */
    public void setZoom(float scale) {
        if (zoomMatrix == null) {
            return;
        }
        // Replaces any pan: the zoom is rebuilt from scratch about the view centre, and then
        // applyMatrix() pulls it into place. A request of 8 gives 5, and a request of 0.5 gives 1.
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        zoomMatrix.reset();
        zoomMatrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    /**
     * Back to zoom 1 with no panning.
     */
    public void resetZoom() {
        if (zoomMatrix == null) {
            return;
        }
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch can start while this method tracks the
        // pan finger.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a parent from intercepting the rest of the gesture while panning or
                    // zooming.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Follow another finger when the one being tracked lifts.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // The other finger is index 1 when index 0 lifted, and index 0 otherwise.
                    int other = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(other);
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // There is no pan while a pinch runs, but the last point is still updated, so the
                // picture does not jump when the pinch ends.
                if (!scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
        }
        return true;
    }

    /**
     * Combines the scale type's placement with the user's zoom and pan, after pulling the pan back
     * so that no gap opens where the picture could cover the view (a picture smaller than the
     * view is centred).
     */
    private void applyMatrix() {
        // Returns early while construction is unfinished, or before layout and a drawable with a
        // size exist; the next size or image change applies the matrix.
        if (zoomMatrix == null || baseScaleType == null) {
            return;
        }
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix base = baseMatrix(d.getIntrinsicWidth(), d.getIntrinsicHeight(), vw, vh);

        Matrix m = new Matrix(base);
        m.postConcat(zoomMatrix);
        // Maps the picture's bounds through base and zoom to find how far it sits off the view.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(r);
        // The correction goes into zoomMatrix itself, so later pans start from the corrected
        // position.
        zoomMatrix.postTranslate(fix(r.left, r.right, vw), fix(r.top, r.bottom, vh));

        m = new Matrix(base);
        m.postConcat(zoomMatrix);
        setImageMatrix(m);
    }

    /**
     * Returns the shift along one axis. A picture no longer than the view is centred; a longer one
     * is moved only to close a gap at either edge. Examples with a view 1000 wide: a 600-wide
     * picture at 100 gets 100 and sits at 200, a 2000-wide one starting at 50 gets -50, and one
     * from -1500 to 500 gets 500.
     */
    private static float fix(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * Builds the placement ImageView's scale types give, mapping the drawable's size onto the
     * padded view size. FIT_CENTER, and any type without its own case, use the default branch.
     * CENTER, CENTER_CROP and CENTER_INSIDE round their offsets to whole pixels. Example:
     * CENTER_CROP of 200x100 into 300x300 scales by 3 and moves left 150.
     */
    private Matrix baseMatrix(int dw, int dh, int vw, int vh) {
        Matrix m = new Matrix();
        RectF src = new RectF(0, 0, dw, dh);
        RectF dst = new RectF(0, 0, vw, vh);
        float scale;
        switch (baseScaleType) {
            case CENTER:
                m.setTranslate(Math.round((vw - dw) / 2f), Math.round((vh - dh) / 2f));
                break;
            case CENTER_CROP:
                scale = Math.max((float) vw / dw, (float) vh / dh);
                m.setScale(scale, scale);
                m.postTranslate(Math.round((vw - dw * scale) / 2f), Math.round((vh - dh * scale) / 2f));
                break;
            case CENTER_INSIDE:
                scale = Math.min(1f, Math.min((float) vw / dw, (float) vh / dh));
                m.setScale(scale, scale);
                m.postTranslate(Math.round((vw - dw * scale) / 2f), Math.round((vh - dh * scale) / 2f));
                break;
            case FIT_XY:
                m.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                m.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                m.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            default:
                m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
        return m;
    }
}
