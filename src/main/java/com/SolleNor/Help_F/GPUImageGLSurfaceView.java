package com.SolleNor.Help_F;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The GL surface GPUImage renders a filter through when the editor applies one to a layer.
 * The editor never attaches it to a window, so no GL thread would ever draw, and
 * GPUImage.getBitmapWithFilterApplied would wait forever for the task it queued on the renderer.
 * This view starts no GL thread: each requestRender runs the renderer's queued work on one
 * background thread, in order, which lets that wait end; the picture itself is then rendered
 * offscreen by GPUImage.
 */
public class GPUImageGLSurfaceView extends GLSurfaceView {
    private static final Executor DRAW_THREAD = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "GPUImageGLSurfaceView");
        thread.setDaemon(true);
        return thread;
    });
    private Renderer renderer;

    public GPUImageGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void setRenderMode(int renderMode) {
    }

    /**
     * Runs off the caller's thread: GPUImage calls this while it holds the lock it then waits on.
     * Once GPUImage has its picture it queues the source bitmap again, which the editor may have
     * recycled by the time that work runs; as nothing is shown from it, its failure is only
     * logged.
     */
    @Override
    public void requestRender() {
        final Renderer queued = renderer;
        if (queued != null) DRAW_THREAD.execute(() -> {
            try {
                queued.onDrawFrame(null);
            } catch (RuntimeException e) {
                Log.w("GPUImageGLSurfaceView", e);
            }
        });
    }
}
