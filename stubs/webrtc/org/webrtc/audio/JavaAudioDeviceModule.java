// Stand-in for org.webrtc.audio.JavaAudioDeviceModule, on the test and run class path only: the
// WebRTC native library can't load on a desktop JVM. No microphone or speaker is opened, so the
// hardware echo canceller and noise suppressor have nothing to act on and there is nothing to release.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    private JavaAudioDeviceModule() {}

    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public void release() {}

    public static class Builder {
        private Builder() {}

        public Builder setUseHardwareAcousticEchoCanceler(boolean useHardwareAcousticEchoCanceler) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean useHardwareNoiseSuppressor) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }
}
