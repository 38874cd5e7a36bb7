/*
 * initRender, unInitRender, setVideoType, renderSetBallPosRange and renderTranslateYUVData have
 * empty bodies, so YUV frames passed in never reach the screen. calls is static and never cleared
 * here, so it accumulates across tests.
 */
package com.eapil.lib;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Eapil panorama SDK's renderer (not the real library, which no registry
 * serves): it takes every call the app makes and renders nothing; its GL renderer only clears the
 * surface to black. The display modes and touch input it is given are recorded in calls and
 * printed as "[eapil] …".
 */
public class EapilRender {
    /** Modes and touch input taken, in order, as "renderVR" or "renderButtonMove 180,320". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void take(String call) {
        calls.add(call);
        System.out.println("[eapil] " + call);
    }

    public EapilRender(Context context) {
    }

    public void initRender() {
    }

    public void unInitRender() {
    }

    public void setVideoType(String eid, String key) {
    }

    public void renderWideScreen() {
        take("renderWideScreen");
    }

    public void renderSmallPlant() {
        take("renderSmallPlant");
    }

    public void renderVR() {
        take("renderVR");
    }

    public void renderBallType() {
        take("renderBallType");
    }

    public void renderFourScreenType() {
        take("renderFourScreenType");
    }

    public void renderSetBallPosRange(float min, float max, float step) {
    }

    public void renderButtonScale(short scale) {
        take("renderButtonScale " + scale);
    }

    public void renderButtonDown(int x, int y) {
        take("renderButtonDown " + x + "," + y);
    }

    public void renderButtonMove(int x, int y) {
        take("renderButtonMove " + x + "," + y);
    }

    public void renderButtonUp() {
        take("renderButtonUp");
    }

    public void renderRotateVR(float x, float y, float z) {
        take("renderRotateVR " + x + "," + y + "," + z);
    }

    public void renderTranslateYUVData(byte[] yuv, int width, int height) {
    }

    /** An OpenGL ES 2 context. */
    public class EapilGLContextFactory implements GLSurfaceView.EGLContextFactory {
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            int[] attributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attributes);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    public class EapilGLSurfaceRender implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }
}
