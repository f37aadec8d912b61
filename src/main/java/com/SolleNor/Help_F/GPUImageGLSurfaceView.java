package com.SolleNor.Help_F;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface GPUImage renders a filter through when the editor applies one to a layer.
 */
public class GPUImageGLSurfaceView extends GLSurfaceView {
    public GPUImageGLSurfaceView(Context context) {
        super(context);
    }
}
