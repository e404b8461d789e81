// Stand-in for Fresco's ImageRequest: an image URL, or a drawable resource when uri is null.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequest {
    public final Uri uri;
    public final int resourceId;

    ImageRequest(Uri uri, int resourceId) {
        this.uri = uri;
        this.resourceId = resourceId;
    }
}
