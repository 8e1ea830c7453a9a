// Stand-in for org.webrtc.JniCommon, on the test and run class path only: the WebRTC native
// library can't load on a desktop JVM. JavaI420Buffer.allocate takes its frame memory from here; a
// direct buffer from the JVM, which the garbage collector frees.
package org.webrtc;

import java.nio.ByteBuffer;

public class JniCommon {
    public static ByteBuffer nativeAllocateByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    public static void nativeFreeByteBuffer(ByteBuffer buffer) {}
}
