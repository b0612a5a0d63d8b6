package badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for a badge library's badge view (see CountBadge). bindTarget puts the target and this
 * view into one frame in the target's place, and this view draws a rounded label with the text at
 * the frame's top right corner.
 */
public class CountBadgeView extends View implements CountBadge {

    public String badgeText;
    public int badgeBackgroundColor = Color.RED;
    public int badgeTextColor = Color.WHITE;
    public float padding;
    public float offsetX;
    public float offsetY;
    public boolean showShadow = true;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CountBadgeView(Context context) {
        super(context);
        padding = dp(4);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        setVisibility(GONE);
    }

    public float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    public CountBadge setBadgeText(String text) {
        badgeText = text;
        setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    /**
     * The animate flag is ignored and the badge simply disappears, whereas the library's badge can
     * play a hiding animation when animate is true.
     */
    @Override
    public void hide(boolean animate) {
        setVisibility(GONE);
    }

    @Override
    public CountBadge setBadgeBackgroundColor(int color) {
        badgeBackgroundColor = color;
        invalidate();
        return this;
    }

    @Override
    public CountBadge setBadgeTextColor(int color) {
        badgeTextColor = color;
        invalidate();
        return this;
    }

    @Override
    public CountBadge setBadgePadding(float padding, boolean isDp) {
        this.padding = isDp ? dp(padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public CountBadge setBadgeTextSize(float size, boolean isSp) {
        paint.setTextSize(isSp ? size * getResources().getDisplayMetrics().scaledDensity : size);
        invalidate();
        return this;
    }

    @Override
    public CountBadge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
        return this;
    }

    @Override
    public CountBadge setGravityOffset(float offsetX, float offsetY, boolean isDp) {
        this.offsetX = isDp ? dp(offsetX) : offsetX;
        this.offsetY = isDp ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public CountBadge bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        FrameLayout frame = new FrameLayout(getContext());
        parent.removeViewAt(index);
        parent.addView(frame, index, target.getLayoutParams());
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeText == null || badgeText.isEmpty()) {
            return;
        }
        float textHeight = paint.descent() - paint.ascent();
        float height = textHeight + 2 * padding;
        float width = Math.max(height, paint.measureText(badgeText) + 2 * padding);
        RectF box = new RectF(getWidth() - offsetX - width, offsetY, getWidth() - offsetX, offsetY + height);
        paint.setColor(badgeBackgroundColor);
        paint.setShadowLayer(showShadow ? dp(1) : 0, 0, showShadow ? dp(1) : 0, Color.GRAY);
        canvas.drawRoundRect(box, height / 2, height / 2, paint);
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setColor(badgeTextColor);
        canvas.drawText(badgeText, box.centerX(), box.centerY() + textHeight / 2 - paint.descent(), paint);
    }
}
