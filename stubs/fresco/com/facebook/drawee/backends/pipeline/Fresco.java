// Stand-in for Fresco's entry point, which cannot run under Robolectric (see README):
// Fresco.a.b() hands out a new controller builder.
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
    public static final Fresco a = new Fresco();

    public PipelineDraweeControllerBuilder b() {
        return new PipelineDraweeControllerBuilder();
    }
}
