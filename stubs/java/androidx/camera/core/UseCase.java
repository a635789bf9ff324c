/*
 * Stand-in for the CameraX alpha API (androidx.camera.core), a camera device that this host
 * does not have: use cases can be built and bound, and no frame is ever delivered.
 */
package androidx.camera.core;

public abstract class UseCase {
}
