/*
 * A text view that acts as a draggable floating button with a pulsing ring. startRippleAnimation
 * runs an endless animator whose 0-to-1 fraction drives onDraw, which paints a growing, fading
 * circle until stopRippleAnimation. onTouchEvent follows one gesture from down to up. Moves past
 * the touch slop drag the view within its parent's bounds, and an up with no such move becomes a
 * click.
 */
package in.veldelia.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The floating mic button. It shows a ripple while speech input runs, can be dragged to another
 * place on its parent, and a tap that does not move still clicks.
 */
public class RippleMovableView extends AppCompatTextView {
    private static final long RIPPLE_DURATION = 1200;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private float rippleFraction;
    /**
     * Offsets from the finger's screen position to the view's position, and the screen point where
     * the gesture began.
     */
    private float dX, dY, downRawX, downRawY;
    /**
     * Once the slop is passed this stays true for the rest of the gesture, so returning near the
     * start point still does not click.
     */
    private boolean isMoved;
    private int touchSlop;

    public RippleMovableView(Context context) {
        super(context);
        init(context);
    }

    public RippleMovableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RippleMovableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Distance in pixels the finger may move before a touch counts as a drag, scaled for
        // screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ripplePaint.setColor(Color.WHITE);
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setStrokeWidth(4f);
    }

    public void startRippleAnimation() {
        // Cancels any running animator first, so repeated calls leave only one running.
        stopRippleAnimation();
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rippleFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rippleAnimator.start();
    }

    public void stopRippleAnimation() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
        // Redraws so the last ring disappears at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleAnimator != null) {
            // The ring grows from the centre to half the smaller side and fades as it grows. For a
            // 200 x 100 view at fraction 0.5, the radius is 25 and the alpha 127.
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            ripplePaint.setAlpha((int) (255 * (1f - rippleFraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * rippleFraction, ripplePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Example: a view at x 100 touched at screen x 300 gives dX -200. A move to 350
                // then places the view at 150, so it keeps the same spot under the finger.
                dX = getX() - downRawX;
                dY = getY() - downRawY;
                isMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop) {
                    isMoved = true;
                }
                if (isMoved) {
                    View parent = (View) getParent();
                    // Clamped so the view stays inside its parent. If the parent is narrower than
                    // the view, the upper limit goes negative and max pins the view at 0.
                    float x = Math.max(0, Math.min(parent.getWidth() - getWidth(), event.getRawX() + dX));
                    float y = Math.max(0, Math.min(parent.getHeight() - getHeight(), event.getRawY() + dY));
                    setX(x);
                    setY(y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!isMoved) {
                    // All touches are consumed here, so performClick is what still triggers click
                    // listeners and accessibility.
                    performClick();
                }
                return true;
            default:
                // Other actions, such as cancel, get the default handling.
                return super.onTouchEvent(event);
        }
    }
}
