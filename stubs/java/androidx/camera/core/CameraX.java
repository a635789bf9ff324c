/* Stand-in for the CameraX alpha API: there is no camera, so binding opens none. */
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public final class CameraX {
    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
    }

    public static void unbindAll() {
    }
}
