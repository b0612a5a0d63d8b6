package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * Stand-in for the card library's card view: shows a card's header layout above its rows.
 */
public class CardViewNative extends LinearLayout {

    public CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    public void setCard(CardWithList card) {
        this.card = card;
        removeAllViews();
        if (card.header != null) {
            View header = LayoutInflater.from(getContext()).inflate(card.header.layoutId, this, false);
            card.header.setupInnerViewElements(this, header);
            addView(header);
        }
        LinearListView list = new LinearListView(getContext());
        list.setRows(card);
        addView(list);
    }

    /** Shows another card in place of the current one. */
    public void replaceCard(CardWithList card) {
        setCard(card);
    }
}
