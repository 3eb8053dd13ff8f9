// Stand-in for the StepView library (com.shuhart.stepview): a row of numbered step circles joined
// by lines, with the current step marked. Settings are made through getState()...commit().
package com.shuhart.stepview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class StepView extends View {

    /** The animationType value that turns animation off (0, the callers' value, animates). */
    private static final int ANIMATION_NONE = 3;

    public interface OnStepClickListener {
        void onStepClick(int step);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final int doneTextColor = Color.WHITE;
    private final int undoneColor = Color.LTGRAY;
    private final State state = new State();

    private int animationType;
    private int stepsNumber = 1;
    private int animationDuration = 300;
    private boolean nextStepCircleEnabled;
    private int nextStepCircleColor = Color.GRAY;

    private int currentStep;
    /** Where the progress line ends, in steps; it follows currentStep, animated or not. */
    private float progress;
    private ValueAnimator animator;
    private OnStepClickListener onStepClickListener;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        // No sv_ attribute from the layout is read here, only the theme accent for the selected
        // colour. StepView takes its colours, sizes, step count and animation type from its sv_
        // layout attributes.
        super(context, attrs);
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            selectedColor = value.data;
        } else {
            selectedColor = 0xFF2196F3;
        }
    }

    public State getState() {
        return state;
    }

    public void setOnStepClickListener(OnStepClickListener listener) {
        onStepClickListener = listener;
    }

    /** Moves the mark to step (0-based, clamped to the steps there are). */
    public void go(int step, boolean animate) {
        int target = Math.max(0, Math.min(step, stepsNumber - 1));
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        currentStep = target;
        // Here each animationType other than 3 animates only the progress line. StepView tells its
        // types apart, animating the line, the circle or both.
        if (animate && animationType != ANIMATION_NONE && animationDuration > 0) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (dp(48) + getPaddingTop() + getPaddingBottom());
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float cy = (top + bottom) / 2f;
        float radius = Math.min(dp(14), (bottom - top) / 2f - dp(3.5f));
        if (radius <= 0 || stepsNumber <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(2));
        for (int i = 0; i + 1 < stepsNumber; i++) {
            float from = centerX(i) + radius;
            float to = centerX(i + 1) - radius;
            paint.setColor(undoneColor);
            canvas.drawLine(from, cy, to, cy, paint);
            float done = Math.max(0f, Math.min(1f, progress - i));
            if (done > 0) {
                paint.setColor(selectedColor);
                canvas.drawLine(from, cy, from + (to - from) * done, cy, paint);
            }
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius);
        for (int i = 0; i < stepsNumber; i++) {
            float cx = centerX(i);
            int textColor;
            if (i < currentStep) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(selectedColor);
                canvas.drawCircle(cx, cy, radius, paint);
                textColor = doneTextColor;
            } else if (i == currentStep) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(selectedColor);
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(2));
                canvas.drawCircle(cx, cy, radius + dp(2), paint);
                textColor = doneTextColor;
            } else if (i == currentStep + 1 && nextStepCircleEnabled) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(nextStepCircleColor);
                canvas.drawCircle(cx, cy, radius, paint);
                textColor = doneTextColor;
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(2));
                paint.setColor(undoneColor);
                canvas.drawCircle(cx, cy, radius, paint);
                textColor = undoneColor;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            canvas.drawText(String.valueOf(i + 1), cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (stepsNumber <= 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float slot = (float) contentWidth() / stepsNumber;
            int step = (int) ((event.getX() - getPaddingLeft()) / slot);
            if (step >= 0 && step < stepsNumber) {
                performClick();
                if (onStepClickListener != null) {
                    onStepClickListener.onStepClick(step);
                }
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** Each step has an equal slot across the width; its circle sits in the slot's middle. */
    private float centerX(int step) {
        float slot = (float) contentWidth() / stepsNumber;
        return getPaddingLeft() + slot * (step + 0.5f);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Settings that take effect together on commit(). */
    public class State {
        /**
         * This State offers only these settings. StepView's State also sets circle and text
         * colours, text sizes, typeface and a list of step titles drawn under the circles, none of
         * which exist in this stub.
         */
        private int animationType;
        private int stepsNumber = 1;
        private int animationDuration = 300;
        private boolean nextStepCircleEnabled;
        private int nextStepCircleColor = Color.GRAY;

        public State animationType(int animationType) {
            this.animationType = animationType;
            return this;
        }

        public State stepsNumber(int stepsNumber) {
            this.stepsNumber = stepsNumber;
            return this;
        }

        public State animationDuration(int animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }

        public State nextStepCircleEnabled(boolean enabled) {
            this.nextStepCircleEnabled = enabled;
            return this;
        }

        public State nextStepCircleColor(int color) {
            this.nextStepCircleColor = color;
            return this;
        }

        public State commit() {
            StepView.this.animationType = animationType;
            StepView.this.stepsNumber = Math.max(1, stepsNumber);
            StepView.this.animationDuration = animationDuration;
            StepView.this.nextStepCircleEnabled = nextStepCircleEnabled;
            StepView.this.nextStepCircleColor = nextStepCircleColor;
            go(currentStep, false);
            requestLayout();
            return this;
        }
    }
}
