package com.misarel.gsp.android.dc.utils.grafika.gles;

import android.opengl.EGLSurface;

/**
 * Off-screen EGL (pbuffer) surface (after Grafika's OffscreenSurface).
 */
public class OffscreenSurface {

    private final EglCore mEglCore;
    private final EGLSurface mEGLSurface;

    /**
     * Creates an off-screen surface with the specified width and height.
     */
    public OffscreenSurface(EglCore eglCore, int width, int height) {
        mEglCore = eglCore;
        mEGLSurface = eglCore.createOffscreenSurface(width, height);
    }

    /**
     * Makes this surface and the EglCore's context current.
     */
    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    /**
     * Destroys the surface.
     */
    public void release() {
        mEglCore.releaseSurface(mEGLSurface);
    }
}
