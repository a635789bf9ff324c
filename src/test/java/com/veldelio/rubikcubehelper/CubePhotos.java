package com.veldelio.rubikcubehelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Cubes as facelet strings and photos of their faces for the tests.
 *
 * A state is n*n letters per face, faces in U R F D L B order, each face row by row as the
 * Kociemba net shows it (U with B on top, F/R/B/L with U on top, D with F on top); a letter names
 * the face whose colour the sticker has. A photo is a PNG of the whole face: a grid of solid
 * stickers with dark borders, like the 150x150 crops CameraXActivity and SquareCameraActivity save.
 */
public class CubePhotos {
    public static final String FACES = "URFDLB";
    /** Sticker colours as 0xRRGGBB in FACES order: white, red, green, yellow, orange, blue. */
    public static final int[] RGB = {0xF0F0F0, 0xC81E1E, 0x009B48, 0xFFD500, 0xFF7800, 0x0046AD};
    /** The face names CameraXActivity uses ("picture/up.jpg") and those of the older screens ("Up.png"). */
    public static final String[] NAMES = {"up", "right", "front", "down", "left", "back"};
    public static final String[] OLD_NAMES = {"Up", "Right", "Front", "Down", "Left", "Back"};
    /** Outward normals of the faces, in FACES order. */
    private static final int[][] NORMALS = {{0, 1, 0}, {1, 0, 0}, {0, 0, 1}, {0, -1, 0}, {-1, 0, 0}, {0, 0, -1}};

    public static String solved(int n) {
        StringBuilder s = new StringBuilder();
        for (char f : FACES.toCharArray()) for (int i = 0; i < n * n; i++) s.append(f);
        return s.toString();
    }

    /**
     * Applies moves to a state: a letter turns that face clockwise, a lower-case one counter
     * clockwise, "2" or "'" after a letter make it a half or counter-clockwise turn (so "R2 U'" and
     * "RRu" both work); other characters are skipped.
     */
    public static String apply(String state, String moves) {
        int n = (int) Math.round(Math.sqrt(state.length() / 6));
        char[] s = state.toCharArray();
        for (int k = 0; k < moves.length(); k++) {
            int face = FACES.indexOf(Character.toUpperCase(moves.charAt(k)));
            if (face < 0) continue;
            char next = k + 1 < moves.length() ? moves.charAt(k + 1) : ' ';
            int turns = Character.isLowerCase(moves.charAt(k)) || next == '\'' ? 3 : next == '2' ? 2 : 1;
            for (int t = 0; t < turns; t++) s = turn(s, n, face);
        }
        return new String(s);
    }

    /** Turns one face clockwise (seen from outside): the stickers of its layer rotate -90° about its normal. */
    private static char[] turn(char[] s, int n, int face) {
        int[] d = NORMALS[face];
        char[] t = s.clone();
        for (int i = 0; i < s.length; i++) {
            int[] p = position(i, n);
            if (p[0] * d[0] + p[1] * d[1] + p[2] * d[2] < n - 1) continue;
            int dp = p[0] * d[0] + p[1] * d[1] + p[2] * d[2];
            int[] q = {d[0] * dp - (d[1] * p[2] - d[2] * p[1]),
                    d[1] * dp - (d[2] * p[0] - d[0] * p[2]),
                    d[2] * dp - (d[0] * p[1] - d[1] * p[0])};
            t[index(q, n)] = s[i];
        }
        return t;
    }

    /** Position of facelet i: x to R, y to U, z to F; cubie centres at -(n-1)..n-1 in steps of 2, stickers at ±n. */
    private static int[] position(int i, int n) {
        int face = i / (n * n), a = 2 * (i % n) - (n - 1), b = 2 * (i % (n * n) / n) - (n - 1);
        switch (face) {
            case 0: return new int[]{a, n, b};
            case 1: return new int[]{n, -b, -a};
            case 2: return new int[]{a, -b, n};
            case 3: return new int[]{a, -n, -b};
            case 4: return new int[]{-n, -b, a};
            default: return new int[]{-a, -b, -n};
        }
    }

    private static int index(int[] p, int n) {
        for (int i = 0; i < 6 * n * n; i++) {
            int[] q = position(i, n);
            if (q[0] == p[0] && q[1] == p[1] && q[2] == p[2]) return i;
        }
        throw new IllegalArgumentException();
    }

    /** A 150x150 PNG of one face: its n*n letters row by row. */
    public static byte[] facePng(String face) {
        OpenCVLoader.initDebug();
        int n = (int) Math.round(Math.sqrt(face.length()));
        int size = 150, cell = size / n, border = 3;
        Mat m = new Mat(size, size, CvType.CV_8UC3, new Scalar(25, 25, 25));
        for (int i = 0; i < face.length(); i++) {
            int c = RGB[FACES.indexOf(face.charAt(i))];
            int x = i % n * cell, y = i / n * cell;
            Imgproc.rectangle(m, new Point(x + border, y + border), new Point(x + cell - 1 - border, y + cell - 1 - border),
                    new Scalar(c & 0xFF, c >> 8 & 0xFF, c >> 16 & 0xFF), -1);  // BGR
        }
        MatOfByte png = new MatOfByte();
        Imgcodecs.imencode(".png", m, png);
        return png.toArray();
    }

    /**
     * An RGBA camera frame width x height, mid grey, with facePng(face) scaled to side x side in its
     * middle and turned by angle degrees (counter-clockwise) about it.
     */
    public static Mat faceInFrame(String face, int side, double angle, int width, int height) {
        Mat png = Imgcodecs.imdecode(new MatOfByte(facePng(face)), Imgcodecs.IMREAD_COLOR), frame = new Mat();
        Scalar grey = new Scalar(128, 128, 128, 255);
        Mat bgr = new Mat(height, width, CvType.CV_8UC3, grey);
        Imgproc.resize(png, bgr.submat((height - side) / 2, (height + side) / 2, (width - side) / 2, (width + side) / 2),
                new org.opencv.core.Size(side, side), 0, 0, Imgproc.INTER_NEAREST);
        Imgproc.warpAffine(bgr, frame, Imgproc.getRotationMatrix2D(new Point(width / 2, height / 2), angle, 1), bgr.size(),
                Imgproc.INTER_NEAREST, org.opencv.core.Core.BORDER_CONSTANT, grey);
        Imgproc.cvtColor(frame, frame, Imgproc.COLOR_BGR2RGBA);
        return frame;
    }

    /** Writes the six faces of a state as dir/names[f] + suffix (PNG whatever the suffix), names in U R F D L B order. */
    public static File[] writeFaces(File dir, String[] names, String suffix, String state) throws IOException {
        int nn = state.length() / 6;
        File[] files = new File[6];
        dir.mkdirs();
        for (int f = 0; f < 6; f++) {
            files[f] = new File(dir, names[f] + suffix);
            Files.write(files[f].toPath(), facePng(state.substring(f * nn, (f + 1) * nn)));
        }
        return files;
    }
}
