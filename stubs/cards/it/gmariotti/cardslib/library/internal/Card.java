// Stand-in for the card library's Card (it.gmariotti.cardslib), which no registry here serves:
// only what the app calls. See README.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    public Context mContext;

    public Card(Context context) {
        this.mContext = context;
    }
}
