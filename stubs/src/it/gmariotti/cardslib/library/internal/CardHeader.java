package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the card library's card header: a layout shown above the card's content, with a
 * title.
 */
public class CardHeader {

    public final Context context;
    /** The header's layout resource. */
    public final int layoutId;
    /** The title. */
    public String mTitle;

    public CardHeader(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Binds the inflated header layout; a subclass fills its views. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
