/* Stand-in for the CameraX alpha API: a preview use case; with no camera it never outputs. */
package androidx.camera.core;

import android.graphics.SurfaceTexture;

public class Preview extends UseCase {
    public Preview(PreviewConfig config) {
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
    }

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public abstract static class PreviewOutput {
        public abstract SurfaceTexture getSurfaceTexture();
    }
}
