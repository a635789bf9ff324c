/* Stand-in for the CameraX alpha API: preview settings. */
package androidx.camera.core;

import android.util.Rational;

public final class PreviewConfig {
    private PreviewConfig() {
    }

    public static final class Builder {
        public Builder setTargetAspectRatio(Rational ratio) {
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig();
        }
    }
}
