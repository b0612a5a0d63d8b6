/*
 * The icon is set as a left or right compound drawable, refreshed on every text change and on each
 * location change, and onTouchEvent treats a finger lifted over that strip as a tap on it.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * A text field with a clear icon at one end, shown while it holds text. Tapping the icon empties
 * the field and tells the listener.
 */
public class ClearableEditText extends AppCompatEditText {

    public enum Location {
        LEFT, RIGHT
    }

    public interface Listener {
        void didClearText();
    }

    public Location location = Location.RIGHT;
    public Listener listener;
    public Drawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // A drawable from getDrawable starts with empty bounds; setCompoundDrawables draws nothing
        // without them, and onTouchEvent reads the icon's width from these bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        updateClearIcon();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The superclass constructor sets text before the icon exists.
        if (clearIcon != null) {
            updateClearIcon();
        }
    }

    public void updateClearIcon() {
        // Null hides the icon while the field is empty, and only the side named by location ever
        // gets it.
        Drawable icon = length() > 0 ? clearIcon : null;
        setCompoundDrawables(location == Location.LEFT ? icon : null, null,
                location == Location.RIGHT ? icon : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a touch is tested, and only while there is text, since the icon is
        // hidden otherwise.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0) {
            int iconWidth = clearIcon.getBounds().width();
            // Example: a 300 px wide view with 16 px right padding and a 48 px icon takes a lift
            // at x of 236 or more as a tap on the icon; the vertical position is not checked.
            boolean onIcon = location == Location.RIGHT
                    ? event.getX() >= getWidth() - getPaddingRight() - iconWidth
                    : event.getX() <= getPaddingLeft() + iconWidth;
            if (onIcon) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
                // Returning true consumes the event, so the superclass never sees this lift.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
