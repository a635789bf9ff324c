/* Stand-in for the CameraX alpha API: one camera frame. */
package androidx.camera.core;

public interface ImageProxy {
}
