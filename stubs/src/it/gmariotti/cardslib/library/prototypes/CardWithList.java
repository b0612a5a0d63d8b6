package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/**
 * Stand-in for the card library's card with a list: a header over rows, each row inflated from
 * one layout and bound by the subclass.
 */
public abstract class CardWithList extends Card {

    /** One row of the list. */
    public interface ListObject {
    }

    /** Told when a row is tapped. */
    public interface OnItemClickListener {
        void onItemClick(LinearListView list, View view, int position, ListObject row);
    }

    /** A row that can take a click listener. */
    public static class DefaultListObject implements ListObject {
        public final Card parent;
        public OnItemClickListener listener;

        public DefaultListObject(Card parent) {
            this.parent = parent;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    public CardHeader header;
    public List<ListObject> children;

    public CardWithList(Context context) {
        super(context);
    }

    /** Makes the header. */
    public abstract CardHeader initCardHeader();

    /** Makes the rows. */
    public abstract List<ListObject> initChildren();

    /** The row layout resource. */
    public abstract int getChildLayoutId();

    /** Binds one inflated row layout to its row and returns it. */
    public abstract View setupChildView(int position, ListObject row, View view, ViewGroup parent);

    /** A hook run once the card is built. */
    public abstract void initCard();

    /** Builds the card: header, then rows, then the hook. */
    public void init() {
        header = initCardHeader();
        children = initChildren();
        initCard();
    }
}
