// Stand-in for the CircleButton library (at.markushi.ui): an ImageView drawn as a filled circle in
// its colour. In XML the colour is app:cb_color; in code it is setColor. The view's background
// stays free (callers use it for a selection ring), so the circle is drawn a little inside it.
package at.markushi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    /** Share of the radius left free around the circle, so a background ring shows. */
    private static final float INSET = 0.15f;

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(Color.BLACK);
        setClickable(true);
        setFocusable(true);
        if (attrs != null) {
            int colorRes = attrs.getAttributeResourceValue(APP_NS, "cb_color", 0);
            if (colorRes != 0) {
                fill.setColor(context.getColor(colorRes));
            } else {
                String color = attrs.getAttributeValue(APP_NS, "cb_color");
                if (color != null) {
                    fill.setColor(Color.parseColor(color));
                }
            }
        }
    }

    public void setColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f * (1f - INSET);
        canvas.drawCircle(cx, cy, radius, fill);
        super.onDraw(canvas);
    }
}
