// Stand-in for Fresco's entry point, which cannot run under Robolectric (see README):
// newDraweeControllerBuilder() hands out a new controller builder.
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
