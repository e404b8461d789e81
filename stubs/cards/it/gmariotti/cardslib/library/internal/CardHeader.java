// Stand-in for the card library's CardHeader: a layout that CardViewNative inflates and a(View) binds.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public Context mContext;
    public int mInnerLayout;
    public String mTitle;

    public CardHeader(Context context, int innerLayout) {
        this.mContext = context;
        this.mInnerLayout = innerLayout;
    }

    /** Binds the inflated header layout. */
    public void a(View view) {
    }
}
