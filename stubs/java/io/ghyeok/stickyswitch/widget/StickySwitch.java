// Stand-in for the StickySwitch widget library (io.ghyeok.stickyswitch), which no Maven registry
// here serves. It keeps only what the launcher calls: a two-position switch drawn as a track and a
// knob, Direction LEFT/RIGHT, setDirection, setSwitchColor and setOnSelectedChangeListener.
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class StickySwitch extends View {

    public enum Direction { LEFT, RIGHT }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, boolean fromUser);
    }

    private Direction direction = Direction.LEFT;
    private int switchColor = Color.GRAY;
    private OnSelectedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public StickySwitch(Context context) {
        this(context, null);
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    /** The knob moves at once; animate is accepted for the library's signature. */
    public void setDirection(Direction direction, boolean animate, boolean notify) {
        this.direction = direction;
        invalidate();
        if (notify && listener != null) {
            listener.onSelectedChange(direction, false);
        }
    }

    public void setSwitchColor(int color) {
        this.switchColor = color;
        invalidate();
    }

    /** A tap moves the knob to the other side and tells the listener. */
    @Override
    public boolean performClick() {
        super.performClick();
        direction = direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT;
        invalidate();
        if (listener != null) {
            listener.onSelectedChange(direction, true);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    /**
     * Only a track and a knob are drawn. The library's switch also shows its left and right icons
     * and texts, which this stub neither takes nor draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float radius = Math.min(w, h) / 2f;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(switchColor);
        paint.setAlpha(96);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setAlpha(255);
        float cx = direction == Direction.LEFT ? track.left + radius : track.right - radius;
        canvas.drawCircle(cx, track.centerY(), radius * 0.8f, paint);
    }
}
