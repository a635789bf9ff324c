/* Stand-in for the CameraX alpha API: capture settings. */
package androidx.camera.core;

import android.util.Rational;

public final class ImageCaptureConfig {
    private ImageCaptureConfig() {
    }

    public static final class Builder {
        public Builder setTargetAspectRatio(Rational ratio) {
            return this;
        }

        public Builder setCaptureMode(ImageCapture.CaptureMode mode) {
            return this;
        }

        /**
         * Settings are dropped; CameraX's config keeps them.
         */
        public ImageCaptureConfig build() {
            return new ImageCaptureConfig();
        }
    }
}
