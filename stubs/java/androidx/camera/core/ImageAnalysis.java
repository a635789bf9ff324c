/* Stand-in for the CameraX alpha API: an analysis use case; with no camera it gets no frames. */
package androidx.camera.core;

public class ImageAnalysis extends UseCase {
    public enum ImageReaderMode { ACQUIRE_LATEST_IMAGE, ACQUIRE_NEXT_IMAGE }

    public ImageAnalysis(ImageAnalysisConfig config) {
    }

    public void setAnalyzer(Analyzer analyzer) {
    }

    public interface Analyzer {
        void analyze(ImageProxy image, int rotationDegrees);
    }
}
