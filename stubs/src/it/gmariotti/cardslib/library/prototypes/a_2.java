package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the card library's card with a list, under the names the app's code uses: a header
 * over rows, each row inflated from one layout and bound by the subclass.
 */
public abstract class a_2 extends p9.a_2 {

    /** One row of the list. */
    public interface d_2 {
    }

    /** Told when a row is tapped. */
    public interface e_2 {
        void a(LinearListView list, View view, int position, d_2 row);
    }

    /** A row that can take a click listener. */
    public static class b_2 implements d_2 {
        public final p9.a_2 parent;
        public e_2 listener;

        public b_2(p9.a_2 parent) {
            this.parent = parent;
        }

        /** Sets the click listener. */
        public void b(e_2 listener) {
            this.listener = listener;
        }
    }

    public p9.d_2 header;
    public List<d_2> children;

    public a_2(Context context) {
        super(context);
    }

    /** Makes the header. */
    public abstract p9.d_2 N();

    /** Makes the rows. */
    public abstract List<d_2> O();

    /** The row layout resource. */
    public abstract int E();

    /** Binds one inflated row layout to its row and returns it. */
    public abstract View V(int position, d_2 row, View view, ViewGroup parent);

    /** A hook run once the card is built. */
    public abstract void M();

    /** Builds the card: header, then rows, then the hook. */
    public void L() {
        header = N();
        children = O();
        M();
    }
}
