package badge;

import android.view.View;

/**
 * Stand-in for a badge library: a small count or mark drawn over the corner of another view.
 * Setters return the badge, so they chain.
 */
public interface CountBadge {

    /** Shows the text over the target; null or "" hides the badge. */
    CountBadge setBadgeText(String text);

    void hide(boolean animate);

    CountBadge setBadgeBackgroundColor(int color);

    CountBadge setBadgeTextColor(int color);

    CountBadge setBadgePadding(float padding, boolean isDp);

    CountBadge setBadgeTextSize(float size, boolean isSp);

    CountBadge setShowShadow(boolean showShadow);

    /** Moves the badge in from the target's top right corner. */
    CountBadge setGravityOffset(float offsetX, float offsetY, boolean isDp);

    /** Puts the badge over the target, which must be in a layout. */
    CountBadge bindTarget(View target);
}
