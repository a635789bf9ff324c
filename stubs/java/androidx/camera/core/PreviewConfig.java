/* Stand-in for the CameraX alpha API: preview settings. */
package androidx.camera.core;

import android.util.Rational;

public final class PreviewConfig {
    final Rational aspectRatio;

    private PreviewConfig(Rational aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public static final class Builder {
        private Rational aspectRatio;

        public Builder setTargetAspectRatio(Rational ratio) {
            aspectRatio = ratio;
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig(aspectRatio);
        }
    }
}
