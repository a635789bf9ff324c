/* Stand-in for the CameraX alpha API: a still-capture use case. */
package androidx.camera.core;

public class ImageCapture extends UseCase {
    public enum CaptureMode { MIN_LATENCY, MAX_QUALITY }

    public ImageCapture(ImageCaptureConfig config) {
    }
}
