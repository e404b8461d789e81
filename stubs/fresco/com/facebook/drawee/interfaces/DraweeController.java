// Stand-in for Fresco's controller: shows its request's drawable resource, or downloads and decodes
// the image at its URL off the main thread.
package com.facebook.drawee.interfaces;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.ImageRequest;

import java.io.InputStream;
import java.net.URL;

public final class DraweeController {
    private final ImageRequest request;

    public DraweeController(ImageRequest request) {
        this.request = request;
    }

    public void load(final ImageView view) {
        if (this.request.uri == null) {
            view.setImageResource(this.request.resourceId);
            return;
        }
        // Each load opens a new thread and connection with no cache, unlike Fresco's image
        // pipeline; a failed load is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(request.uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    android.util.Log.e("DraweeController", "cannot load " + request.uri, e);
                }
            }
        }).start();
    }
}
