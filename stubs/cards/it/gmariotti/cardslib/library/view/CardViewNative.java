// Stand-in for the card library's CardViewNative: shows a CardWithList's header and one bound row
// per child; a tap on a row calls that row's listener. See README.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return this.card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        // A Card that is not a CardWithList throws ClassCastException here, whereas the library's
        // CardViewNative shows any Card.
        CardWithList list = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (list.header != null) {
            View view = inflater.inflate(list.header.mInnerLayout, this, false);
            list.header.a(view);
            addView(view);
        }
        for (final CardWithList.ListObject child : list.children) {
            View row = list.a(child, inflater.inflate(list.getChildLayoutId(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (child.getOnItemClickListener() != null) {
                        child.getOnItemClickListener().a(child);
                    }
                }
            });
            addView(row);
        }
    }

    /** Replaces the card shown. */
    public void a(Card card) {
        setCard(card);
    }
}
