// Stand-in for org.webrtc.EglBase, on the test and run class path only: a real EglBase needs an EGL
// display, which a desktop JVM doesn't have. create() gives a base with no EGL context behind it.
package org.webrtc;

public interface EglBase {
    interface Context {
        long getNativeEglContext();
    }

    static EglBase create() {
        return new EglBase() {
            private final Context context = () -> 0L;

            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {}
        };
    }

    Context getEglBaseContext();

    void release();
}
