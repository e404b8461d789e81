// Stand-in for Fresco's controller builder: c() builds a controller for the request given to a(ImageRequest).
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public final class PipelineDraweeControllerBuilder {
    private ImageRequest request;

    public PipelineDraweeControllerBuilder a(ImageRequest request) {
        this.request = request;
        return this;
    }

    /** A flag of Fresco's own that this stand-in has no use for. */
    public PipelineDraweeControllerBuilder a(boolean flag) {
        return this;
    }

    /** The view's old controller, which Fresco may reuse; this stand-in always builds a new one. */
    public PipelineDraweeControllerBuilder a(DraweeController oldController) {
        return this;
    }

    public DraweeController c() {
        return new DraweeController(this.request);
    }
}
