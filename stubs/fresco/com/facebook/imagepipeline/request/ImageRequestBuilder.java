// Stand-in for Fresco's ImageRequestBuilder: a request for an image URL or a drawable resource.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private final ImageRequest request;

    private ImageRequestBuilder(ImageRequest request) {
        this.request = request;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(new ImageRequest(uri, 0));
    }

    public static ImageRequestBuilder newBuilderWithResourceId(int resourceId) {
        return new ImageRequestBuilder(new ImageRequest(null, resourceId));
    }

    public ImageRequest build() {
        return this.request;
    }
}
