package com.dalladex.passportphotomaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap at its pixel size and records the outline the user traces over it with a
 * finger. The trace is kept in the static points list (bitmap pixels), which the crop screen reads
 * to cut the picture; lifting the finger closes the outline.
 */
public class FreeCropView extends View {

    // The traced outline, in bitmap pixels. Cleared by every new view and by every new trace.
    public static List<Point> points = new ArrayList<>();

    // True once the outline is closed; the crop then keeps the inside of it.
    private static boolean closed = false;

    private final Bitmap bitmap;
    private final Paint linePaint;
    private final Path path = new Path();

    public FreeCropView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        points.clear();
        closed = false;

        float density = context.getResources().getDisplayMetrics().density;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.WHITE);
        linePaint.setPathEffect(new DashPathEffect(new float[]{10 * density, 5 * density}, 0));
        linePaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * True keeps the pixels inside the traced outline, false those outside it. The inside is
     * kept once the outline has been closed by lifting the finger.
     */
    public static boolean GetValue() {
        return closed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = bitmap != null ? bitmap.getWidth() : 0;
        int h = bitmap != null ? bitmap.getHeight() : 0;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (closed) {
            path.close();
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = clamp((int) event.getX(), getWidth());
        int y = clamp((int) event.getY(), getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new trace replaces the old one.
                points.clear();
                closed = false;
                points.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(clamp((int) event.getHistoricalX(i), getWidth()),
                            clamp((int) event.getHistoricalY(i), getHeight()));
                }
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                addPoint(x, y);
                if (!points.isEmpty()) {
                    // Close the outline back to where it started.
                    Point first = points.get(0);
                    points.add(new Point(first.x, first.y));
                    closed = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                points.clear();
                closed = false;
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    private void addPoint(int x, int y) {
        if (!points.isEmpty()) {
            Point last = points.get(points.size() - 1);
            if (last.x == x && last.y == y) {
                return;
            }
        }
        points.add(new Point(x, y));
    }

    private static int clamp(int v, int size) {
        if (size <= 0) {
            return v;
        }
        return Math.max(0, Math.min(v, size - 1));
    }
}
