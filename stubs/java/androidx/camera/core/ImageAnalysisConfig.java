/* Stand-in for the CameraX alpha API: analysis settings. */
package androidx.camera.core;

import android.os.Handler;
import android.util.Rational;

public final class ImageAnalysisConfig {
    private ImageAnalysisConfig() {
    }

    public static final class Builder {
        public Builder setCallbackHandler(Handler handler) {
            return this;
        }

        public Builder setImageReaderMode(ImageAnalysis.ImageReaderMode mode) {
            return this;
        }

        public Builder setTargetAspectRatio(Rational ratio) {
            return this;
        }

        /**
         * Settings are dropped here; CameraX's built config keeps them.
         */
        public ImageAnalysisConfig build() {
            return new ImageAnalysisConfig();
        }
    }
}
