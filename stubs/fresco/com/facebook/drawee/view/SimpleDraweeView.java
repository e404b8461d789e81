// Stand-in for Fresco's SimpleDraweeView: an ImageView that shows what its controller loads.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {
    private DraweeController controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeController getController() {
        return this.controller;
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        // A null controller throws here, unlike Fresco's view, which accepts null.
        controller.load(this);
    }
}
