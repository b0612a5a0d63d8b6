package p9;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the card library's card header, under the name the app's code uses: a layout shown
 * above the card's content, with a title.
 */
public class d_2 {

    public final Context context;
    /** The header's layout resource. */
    public final int layoutId;
    /** The title. */
    public String f;

    public d_2(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /** Sets the title. */
    public void h(String title) {
        f = title;
    }

    /** Binds the inflated header layout; a subclass fills its views. */
    public void m(ViewGroup parent, View view) {
    }
}
