package p9;

import android.content.Context;

/**
 * Stand-in for the card library's base card, under the name the app's code uses: a card knows the
 * context it was made in.
 */
public abstract class a_2 {

    public final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** The card's context. */
    public Context q() {
        return context;
    }
}
