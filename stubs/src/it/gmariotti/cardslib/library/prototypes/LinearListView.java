package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the card library's list view: shows a card's rows one under another, each tappable
 * when its row has a click listener.
 */
public class LinearListView extends LinearLayout {

    public LinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * The library's list view is filled through an adapter; this stub has none and instead
     * inflates and binds every row of the card anew on each call.
     */
    public void setRows(CardWithList card) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < card.children.size(); i++) {
            final int position = i;
            final CardWithList.ListObject row = card.children.get(i);
            View view = card.setupChildView(i, row, inflater.inflate(card.getChildLayoutId(), this, false), this);
            if (row instanceof CardWithList.DefaultListObject && ((CardWithList.DefaultListObject) row).listener != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CardWithList.DefaultListObject) row).listener.onItemClick(LinearListView.this, v, position, row);
                    }
                });
            }
            addView(view);
        }
    }
}
