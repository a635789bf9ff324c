/* Stand-in for the CameraX alpha API: binding records the use cases; no camera opens. */
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CameraX {
    private static final List<UseCase> BOUND = new ArrayList<>();

    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
        BOUND.addAll(Arrays.asList(useCases));
    }

    public static void unbindAll() {
        BOUND.clear();
    }
}
