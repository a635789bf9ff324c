package com.veldelio.rubikcubehelper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * A JNI library binds to one class loader per JVM: this keeps the served OpenCV (and JavaCPP)
 * out of Robolectric's sandboxes, so that every sandbox shares the one loaded copy.
 */
public class OpenCvRobolectricTestRunner extends RobolectricTestRunner {

    public OpenCvRobolectricTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.bytedeco.")
                .doNotAcquirePackage("org.opencv.core.")
                .doNotAcquirePackage("org.opencv.imgproc.")
                .doNotAcquirePackage("org.opencv.imgcodecs.")
                .doNotAcquirePackage("org.opencv.calib3d.")
                .doNotAcquirePackage("org.opencv.photo.")
                // the sandbox cache key ignores packages but not classes: keeps stock sandboxes apart
                .doNotAcquireClass("org.opencv.core.Core")
                .build();
    }
}
