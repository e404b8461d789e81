// Stand-in for the card library's CardWithList: a card with a header and one row per child, each row
// inflated from getChildLayoutId() and bound by a(ListObject, View). See README.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> children;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the header, the card and its children. */
    public void init() {
        this.header = initCardHeader();
        initCard();
        this.children = initChildren();
    }

    /** Whether an empty card shows an empty view: this stand-in shows none, so it changes nothing. */
    public void a(boolean useEmptyView) {
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View a(ListObject object, View view);

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void a(ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener onItemClickListener;

        /**
         * parentCard is ignored in this stub, whereas the library's DefaultListObject keeps it as
         * its parent card.
         */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return this.onItemClickListener;
        }
    }
}
