// Stand-in for Fresco's ImageRequestBuilder: a request for an image URL or a drawable resource.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private final Uri uri;
    private final int resourceId;

    private ImageRequestBuilder(Uri uri, int resourceId) {
        this.uri = uri;
        this.resourceId = resourceId;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri, 0);
    }

    public static ImageRequestBuilder newBuilderWithResourceId(int resourceId) {
        return new ImageRequestBuilder(null, resourceId);
    }

    public ImageRequest build() {
        return new ImageRequest(this.uri, this.resourceId);
    }
}
