/*
 * Locates one face of the cube in a camera frame and produces a straightened, cropped image of it.
 * setRawImage keeps a reference to the caller's RGBA frame and derives a BGR copy. find turns the
 * frame into a gradient map and thresholds it. It then keeps contours that look like
 * similar-sized, nearly square quadrilaterals, and when enough remain and their joint rotated
 * bounding box is not too elongated, it warps the BGR copy so the sticker centres sit on a regular
 * grid and crops the face. The draw methods paint onto that same RGBA frame, while
 * getCropFaceBitmap and saveMinFace read the crop left by the last successful find.
 */
package com.veldelio.rubikcubehelper.core.cv;

import android.graphics.Bitmap;

import com.veldelio.rubikcubehelper.Config;
import com.veldelio.rubikcubehelper.core.util.Log2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.Moments;
import org.opencv.photo.Photo;

/**
 *
 * Find cubelets and the face they belong to.
 *
 * The mat in cubeFinder is passed by reference, so call find() immediately after
 * setRawImage(), otherwise the raw image used in find() and draw() may not be the same one.
 */
public class CubeFinder {
    private Log2 log = new Log2(CubeFinder.class, true);

    // cubeOrder specifies order of the rubik cube. E.g. order for 3x3x3 cube is 3.
    // cubeOrder is given in constructor param.
    private int cubeOrder;


    /**
     * Held by reference, so the draw methods paint directly onto the caller's frame.
     */
    private Mat rgba; // rgba of the raw image
    /**
     * BGR copy of the frame, made in setRawImage; it is the source that cropFace warps and crops.
     */
    private Mat bgr;
    /**
     * Single-channel work image: it holds the gradient magnitude after get_gradiant, then is
     * overwritten with the binary mask by get_bin.
     */
    private Mat edge;

    /**
     * Smallest rotated rectangle around every corner of the accepted squares; cropFace changes its
     * angle and size in place.
     */
    private RotatedRect minRect;

    // rectangles forming the cubelets.
    private List<MatOfPoint> squares = new ArrayList<>();

    // face_bgr: cropped face in bgr format
    private Mat face_bgr;

    // is face of rubik cube found?
    private boolean found = false;

    /**
     * order sets the square-count threshold in find and the snapping lattice in round_point.
     */
    public CubeFinder(int order){
        cubeOrder = order;
        minRect = new RotatedRect();
    }

    /**
     * Non-local-means denoising in place with filter strength 8, a 7-pixel template and a 21-pixel
     * search window; find does not call it.
     */
    public void denoise(Mat m){
        Photo.fastNlMeansDenoising(m,m,8,7,21);
    }

    // call this after find() only
    public Bitmap getCropFaceBitmap(){
        // Returns null when no crop exists. The crop is released after conversion, so a later call
        // or saveMinFace needs a fresh successful find().
        log.i("getCropFaceBitmap() >");
        Bitmap bitmap = null;
        if(face_bgr != null) {
            bitmap = Bitmap.createBitmap(face_bgr.cols(), face_bgr.rows(),
                    Bitmap.Config.ARGB_8888);
            if (null != bitmap) {
                Size size = face_bgr.size();
                Mat rgba = new Mat(size, CvType.CV_8UC4);
                // matToBitmap fills an ARGB_8888 bitmap from RGBA channel order, so the BGR crop
                // is reordered and given an alpha channel first.
                Imgproc.cvtColor(face_bgr, rgba, Imgproc.COLOR_BGR2RGBA);
                Utils.matToBitmap(rgba, bitmap);
                rgba.release();
            }
            face_bgr.release();
        }
        log.i("getCropFaceBitmap() <");
        return bitmap;
    }

    /**
     * Must precede each find(), because it allocates fresh edge and bgr buffers sized to the new
     * frame.
     */
    public void setRawImage(Mat srcRgba){
        rgba = srcRgba;
        edge = new Mat(srcRgba.size(), CvType.CV_8UC1);
        bgr = new Mat(srcRgba.size(), CvType.CV_8UC3);
        Imgproc.cvtColor(srcRgba, bgr, Imgproc.COLOR_RGBA2BGR);
    }

    /**
     * Rotates pt about orgin by angle degrees using x' = dx cos + dy sin and y' = -dx sin + dy
     * cos. Example: pt (110,100), orgin (100,100) and angle 90 give offset (10,0), which becomes
     * (0,-10), so the result is (100,90).
     */
    private Point rotate_point(Point pt, Point orgin, double angle){
        // Cloning both points keeps the caller's point unchanged while the copy is shifted to the
        // origin.
        Point ret = pt.clone();
        pt = pt.clone();
        pt.x -= orgin.x;
        pt.y -= orgin.y;
        double x_rot = pt.x * Math.cos(angle*Math.PI/180) + pt.y * Math.sin(angle*Math.PI/180) ;
        double y_rot = -pt.x * Math.sin(angle*Math.PI/180) + pt.y * Math.cos(angle*Math.PI/180) ;
        ret.x = x_rot + orgin.x;
        ret.y = y_rot + orgin.y;
        return ret;
    }

    /**
     * Snaps a rotated centre to the nearest cell centre of an order x order lattice around orgin.
     * The cell counts come from dividing by the cell width and height, but the step multiplied
     * back is the larger of the two. Example: order 3, size 300x300, orgin (500,400) and point
     * (605,398) give round(1.05)=1 and round(-0.02)=0, so the result is (600,400).
     */
    private Point round_point(Point pt_rotated, Point orgin, Size size){
        double width = size.width/cubeOrder;
        double height = size.height/cubeOrder;
        double edge_length = width > height ? width : height; // pick the larger
        Point cross_center_of_faces = orgin.clone();
        // With an even order the face centre is a corner between cells, so the lattice is shifted
        // by half a cell. For order 2, size 200x200 and orgin (500,400), the base moves to
        // (450,350) and (548,352) snaps to (550,350).
        if (0 == cubeOrder % 2 ) {
            // even number
            cross_center_of_faces.x = orgin.x - width/2.0;
            cross_center_of_faces.y = orgin.y - height/2.0;
        }
        double x = Math.round( (pt_rotated.x - cross_center_of_faces.x)/width ) * edge_length + cross_center_of_faces.x;
        double y = Math.round( (pt_rotated.y - cross_center_of_faces.y)/height ) * edge_length + cross_center_of_faces.y;
        return new Point(x,y);
    }

    /**
     * Reads squares, minRect and bgr as set by find and writes the crop to face_bgr; minRect's
     * angle and size are changed in place here.
     */
    private void cropFace(){
        log.i("cropFace() >");

        Size size_with_border;

        // adjust angle such that the adjusted angle stays within 45 degrees of horizontal
        if (minRect.angle < -45.) {
            // An angle below -45 is turned by 90 and width and height are swapped, which describes
            // the same rectangle. For example, angle -60 with size 200x300 becomes angle 30 with
            // size 300x200.
            minRect.angle += 90.0;
            size_with_border = new Size(minRect.size.height*1.0, minRect.size.width*1.0);
            minRect.size = size_with_border.clone(); // the same rectangle at the new angle
        }else {
            size_with_border = new Size(minRect.size.width*1.0, minRect.size.height*1.0);
        }

        log.i("size_with_border="+size_with_border.toString());

        Point[] square_centers = new Point[squares.size()];
        Point[] rotated_square_centers = new Point[squares.size()];
        // Each centre is paired with where it should lie: rotated about the face centre by the
        // face angle, then snapped to the grid. These pairs drive the warp below.
        for ( int i =0; i< square_centers.length; i++){
            square_centers[i] = center_of_square(squares.get(i));
            rotated_square_centers[i] = round_point(rotate_point(square_centers[i],
                    minRect.center, minRect.angle), minRect.center, minRect.size);
        }

        MatOfPoint2f mat2f_square_centers = new MatOfPoint2f(square_centers);
        log.i("mat2f_square_centers="+ Arrays.toString(mat2f_square_centers.toArray()));
        MatOfPoint2f mat2f_rotated_square_centers = new MatOfPoint2f(rotated_square_centers);
        log.i("mat2f_rotated_square_centers="+ Arrays.toString(mat2f_rotated_square_centers.toArray()));

        log.i("minRect.center " + minRect.center.toString());
        log.i("minRect.angle " + minRect.angle);

        // Initial buffer; getRectSubPix below writes the final patch into it.
        face_bgr = new Mat(size_with_border, bgr.type());

        // Cloned so the warp target already has the frame's size and type.
        Mat square_center_of_calibrated = bgr.clone();

        // The warp type depends on the number of centre pairs. Exactly 3 fits an affine map and
        // exactly 4 an exact perspective map; any other count uses a homography fitted over all
        // pairs. find only calls this with more than order*order - order squares, so for order 3
        // (at least 7) the homography branch is taken.
        if ( 3 == squares.size()) {
            Mat transform = Imgproc.getAffineTransform(mat2f_square_centers, mat2f_rotated_square_centers);
            Imgproc.warpAffine(bgr, square_center_of_calibrated, transform, square_center_of_calibrated.size());
        }else if ( 4 == squares.size()) {
            Mat transform = Imgproc.getPerspectiveTransform(mat2f_square_centers, mat2f_rotated_square_centers);
            Imgproc.warpPerspective(bgr, square_center_of_calibrated, transform, square_center_of_calibrated.size());
        }else {
            Mat h = Calib3d.findHomography(mat2f_square_centers, mat2f_rotated_square_centers);
            Imgproc.warpPerspective(bgr, square_center_of_calibrated, h, square_center_of_calibrated.size());
        }

        File appRootPath = Config.getInstance().getAppRoot();
        File processingPath = new File(appRootPath, "Processing");
        // Writes the warped frame to Processing/calibrated.png under the app root.
        Imgcodecs.imwrite(new File(processingPath, "calibrated.png").toString(), square_center_of_calibrated);

        Size patch_size;
        // The crop is square, sized by the longer side of the normalised rectangle: 280x300 gives
        // a 300x300 patch centred on minRect.center.
        if ( size_with_border.width > size_with_border.height){
            patch_size = new Size(size_with_border.width, size_with_border.width);
        }else {
            patch_size = new Size(size_with_border.height,size_with_border.height);
        }
        log.i("patch_size=" + patch_size.toString());
        Imgproc.getRectSubPix(square_center_of_calibrated, patch_size, minRect.center, face_bgr);
        // Writes the crop to Processing/0.png.
        saveMinFace();
        square_center_of_calibrated.release();
        log.i("cropFace() <");
    }

    // find squares and set found
    public boolean find(){
        // Runs the pipeline in order: gradient, binary mask, square contours, count and shape
        // checks, crop. When it returns false, face_bgr stays null.
        log.i("find() >");
        // found and the crop are reset first so a failed search never leaves an earlier result
        // marked valid. Requires setRawImage() first.
        found = false;
        face_bgr = null;

        // edge is both the input and the output of get_bin, so get_gradiant must fill it first.
        get_gradiant(rgba, edge);
        get_bin(edge, edge);

        squares = find_squares(edge);
        // More than order*order - order squares are required: for order 3 that is at least 7 of
        // the 9 stickers, and for order 2 at least 3.
        if (squares.size() > cubeOrder*cubeOrder - cubeOrder) {
            minRect = find_min_rectangle_of_squares(squares);
            // The face is accepted when the longer side is under twice the shorter one. For
            // example, 300x200 gives 1.5 and passes, while 400x180 gives about 2.22 and fails.
            double ratio = minRect.size.height/minRect.size.width;
            ratio = ratio < 1. ? 1./ratio : ratio; // always >= 1.0
            if (ratio < 2.0) {
                found = true;
                cropFace();
            }
        }
        log.i("find() <" + found);
        return found;
    }

    /**
     * Each flag draws one overlay onto the caller's RGBA frame, in the order cubelets,
     * axis-aligned face box, rotated face box, so later outlines paint over earlier ones.
     */
    public void draw(boolean drawCubelet, boolean drawFace, boolean drawMinFace){
        if (drawCubelet) drawCubeletBorder();
        if (drawFace) drawFaceBorder();
        if (drawMinFace) drawMinFaceBorder();
    }

    /**
     * Writes the current crop to any given path; it needs a successful find() first.
     */
    public void saveMinFace(String fileName) {
        Imgcodecs.imwrite(fileName, face_bgr);
    }

    public void saveMinFace() {
        // Always resolves to 0.png, so each save overwrites the previous one.
        String fileName = "" + 0 + ".png"; // integer to string conversion
        File appRootPath = Config.getInstance().getAppRoot();
        File processingPath = new File(appRootPath, "Processing");
        File file = new File(processingPath, fileName);
        log.i("saveMinFace() > " + file.toString());
        Imgcodecs.imwrite(file.toString(), face_bgr);
        log.i("saveMinFace() < ");
    }

    /**
     * Draws each square contour twice, a 6-pixel red outline under a 4-pixel green one, which
     * leaves a green line with red edges. The colours are in RGBA order, and this runs even when
     * find() failed.
     */
    public void drawCubeletBorder(){
        if (squares.size()> 0){
            Scalar color = new Scalar(255, 0, 0);
            Imgproc.drawContours(rgba, squares, -1, color, 6);
            color = new Scalar(0, 255, 0);
            Imgproc.drawContours(rgba, squares, -1, color, 4);
        }
    }

    /**
     * Draws a white axis-aligned box around all square corners, only after a successful find.
     */
    public void drawFaceBorder(){
        if (true == found) {
            double border_width = 8;
            final Scalar color = new Scalar(255, 255, 255);
            Rect rect = find_rectangle_of_squares(squares);
            Imgproc.rectangle(rgba, rect, color, (int) border_width);
        }
    }

    /**
     * Draws a yellow outline of the rotated rectangle minRect, as adjusted by cropFace.
     */
    public void drawMinFaceBorder(){
        double border_width = 8;
        final Scalar color = new Scalar(255, 255, 0);

        if (true == found){
            log.i(minRect.toString());
            Mat box_points = new Mat();
            Imgproc.boxPoints(minRect, box_points);
            log.i("drawMinFaceBorder() points = " + box_points.toString());
            Point[] points = new Point[box_points.rows()];
            for (int r = 0; r < box_points.rows(); r++) {
                // boxPoints returns one corner per row, with x in column 0 and y in column 1.
                points[r] = new Point(box_points.get(r,0)[0],box_points.get(r,1)[0]);
            }
            MatOfPoint rectangle = new MatOfPoint(points);
            List<MatOfPoint> list = new ArrayList<>();
            list.add(rectangle);
            Imgproc.drawContours(rgba, list, -1, color, (int)border_width);
        }

    }

    public void getMinFace(Mat destMat){
        Mat warped_and_cropped_mat = face_bgr;
    }

    /**
     * RETR_LIST returns every contour, inner and outer, with no nesting, so both borders of a
     * sticker can appear; drop_off_repeat_square removes such duplicates later.
     */
    private void find_contours(Mat input_image, List<MatOfPoint> contours){
        Mat hierarchy = new Mat();

        // find contours
        Imgproc.findContours(input_image, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

        hierarchy.release();
    }

    /**
     * Absolute cosine of the angle at p1 between the edges to p0 and p2: 0 for a right angle and 1
     * for a straight line.
     */
    private double angle_cos(Point p0, Point p1, Point p2){
        Point d1 = new Point(p0.x - p1.x, p0.y - p1.y);
        Point d2 = new Point(p2.x - p1.x, p2.y - p1.y);
        return Math.abs(d1.dot(d2)/Math.sqrt(d1.dot(d1)*d2.dot(d2)));
    }

    /**
     * Largest absolute cosine over all corners; consecutive triples wrap around, so every vertex
     * is the middle point once.
     */
    private double max_angle_cos(Point[] points){
        double ret = 0;
        for( int i = 0; i < points.length; i++ ) {
            double cos = angle_cos( points[i], points[(i+1)%points.length], points[(i+2)%points.length] );
            ret = cos > ret ? cos : ret;
        }
        return ret;
    }

    /**
     * Keeps contours whose simplified polygon has 4 vertices, is convex, has near-right corners
     * and has an area between (short side/10)^2 and (short side/3)^2. For a 480x640 frame that
     * range is 2304 to 25600 pixels.
     */
    private List<MatOfPoint> get_valid_squares(final Size img_size, final List<MatOfPoint> contours){
        log.i("get_valid_squares >");
        double image_edge = img_size.height > img_size.width ? img_size.width : img_size.height;
        double square_area_max = Math.pow(image_edge/3, 2);
        double square_are_min = Math.pow(image_edge/10,2);
        List<MatOfPoint> ret = new ArrayList<>();

        log.i("get_valid_squares() square_area_max = " + square_area_max + " square_are_min =" + square_are_min);

        for (MatOfPoint cont :contours){
            MatOfPoint2f polygon = new MatOfPoint2f();

            cont.convertTo(polygon, CvType.CV_32F);

            double eps = 0.15;
            // The tolerance is 15% of the closed perimeter, so a 200-pixel perimeter allows 30
            // pixels of deviation.
            Imgproc.approxPolyDP(polygon, polygon, eps*Imgproc.arcLength(polygon, true), true);
            double area = Imgproc.contourArea(polygon);
            // The simplified polygon overwrites the contour, so accepted squares carry only their
            // 4 corners.
            polygon.convertTo(cont, CvType.CV_32S);

            if (area > square_are_min && area < square_area_max && polygon.size().height == 4
                    && Imgproc.isContourConvex(cont)){
                // check inner angle
                Point[] temp = polygon.toArray();
                double max_cos = max_angle_cos(temp);
                // A maximum cosine under 0.1 means every corner lies between about 84 and 96
                // degrees.
                if (max_cos < 0.1){
                    ret.add(cont);
                }
            }
        }
        log.i("get_valid_squares() < squares.size =" + ret.size());
        return ret;
    }

    private List<MatOfPoint> find_squares(final Mat input){
        List<MatOfPoint> contours = new ArrayList<>();
        find_contours(input, contours);
        List<MatOfPoint> square_contours = get_valid_squares(input.size(), contours);
        // Deduplication is skipped on an empty list, which keeps calc_average_size from dividing
        // by zero.
        if (square_contours.size() > 0 ) {
            square_contours = drop_off_repeat_square(square_contours);
        }
        return square_contours;
    }

    /**
     * Centroid from image moments; the 1e-6 keeps the division finite when the area is zero.
     */
    private Point center_of_square(MatOfPoint square){
        Point center = new Point();
        Moments moment = Imgproc.moments(square);
        center.x = moment.get_m10() / (moment.get_m00() + 1e-6);
        center.y = moment.get_m01() / (moment.get_m00() + 1e-6);
        return center;
    }

    private double calc_average_size(List<MatOfPoint> squares){
        double average_size = 0;

        for (MatOfPoint square :squares){
            MatOfPoint2f square_f = new MatOfPoint2f();
            square.convertTo(square_f, CvType.CV_32F);
            average_size += Imgproc.contourArea(square_f);
        }
        average_size /= squares.size();
        log.i("calc_average_size = "+average_size);
        return average_size;
    }

    /**
     * Takes the square root of the mean area as a typical side length. It drops any square whose
     * centre is closer than half of that length to any earlier entry in the input, whether or not
     * that entry was kept. Example: a mean area of 2500 gives side 50, so centres within 25 pixels
     * count as repeats and the first one wins.
     */
    private List<MatOfPoint> drop_off_repeat_square(List<MatOfPoint> contours_of_squares){
        List<MatOfPoint> square_contours = new ArrayList<>();

        double average_size = calc_average_size(contours_of_squares);

        average_size = Math.sqrt(average_size);

        MatOfPoint[] square_contours_array = contours_of_squares.toArray(new MatOfPoint[contours_of_squares.size()]);

        for (int i =0 ; i < square_contours_array.length; i++){
            boolean repeated = false;
            Point center = center_of_square(square_contours_array[i]);
            for (int j=0; j<i; j++) {
                Point center_temp = center_of_square(square_contours_array[j]);
                double distance = Math.sqrt(Math.pow((center.x - center_temp.x),2) + Math.pow((center.y - center_temp.y),2) );
                if (distance < average_size/2){
                    repeated = true;
                    break;
                }
            }
            if (!repeated){
                square_contours.add(square_contours_array[i]);
            }
        }

        return square_contours;
    }

    /**
     * Rotated rectangle of minimum area around the corners of all squares; unlike
     * find_rectangle_of_squares, it follows the face's tilt.
     */
    private RotatedRect find_min_rectangle_of_squares(final List<MatOfPoint> masks){
        List<Point> points_of_squares = new ArrayList<>();
        for(MatOfPoint square : masks){
            points_of_squares.addAll(square.toList());
        }
        MatOfPoint2f point2fList = new MatOfPoint2f();
        point2fList.fromList(points_of_squares);
        return Imgproc.minAreaRect(point2fList);
    }

    /**
     * Axis-aligned bounding box of all square corners, used only for drawing.
     */
    private Rect find_rectangle_of_squares(final List<MatOfPoint> masks){
        List<Point> points_of_squares = new ArrayList<>();
        for(MatOfPoint square : masks){
            points_of_squares.addAll(square.toList());
        }
        MatOfPoint2f point2fList = new MatOfPoint2f();
        point2fList.fromList(points_of_squares);
        Rect ret = Imgproc.boundingRect(point2fList);
        return ret;
    }

    /**
     * Blurs src in place, then sets to 255 every pixel not above the mean of its surrounding block
     * (THRESH_BINARY_INV with C 0), so flat, low-gradient areas become foreground. Kernel sizes
     * scale with the shorter side and are forced to be odd: for 480 pixels the blur kernel 4
     * becomes 5 and the block 240 becomes 241. A 5x5 opening then removes small specks.
     */
    public void get_bin(Mat src, Mat dst){
        Size size = src.size();
        double image_edge = size.height > size.width ? size.width: size.height;
        int image_edge_int = (int) image_edge;

        int blur_kernal = image_edge_int/100;

        blur_kernal = 0 == blur_kernal % 2 ? blur_kernal+1: blur_kernal;

        Imgproc.blur(src, src, new Size(blur_kernal,blur_kernal));

        int adaptive_threshold_block_size = image_edge_int/2;

        adaptive_threshold_block_size = 0 == adaptive_threshold_block_size % 2 ? adaptive_threshold_block_size+1: adaptive_threshold_block_size;

        Imgproc.adaptiveThreshold(src, dst, 255,  Imgproc.ADAPTIVE_THRESH_MEAN_C , Imgproc.THRESH_BINARY_INV,
                adaptive_threshold_block_size, 0);

        // morphology opening
        Mat element = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(5,5));
        Imgproc.morphologyEx(dst, dst, Imgproc.MORPH_OPEN, element, new Point(-1,-1), 1);
    }

    /**
     * Measures edge strength per colour channel. The first three channels of the RGBA input each
     * go through sobel, are merged and are converted to gray; alpha is ignored. Only the split
     * copies get blurred, so src itself is unchanged.
     */
    public void get_gradiant(Mat src, Mat dst) {
        //get edge gradiant of source and save it destination.

        int gradiantChannel = 3;
        List<Mat> channels = new ArrayList<>(4);
        List<Mat> sobelList = new ArrayList<>(gradiantChannel);
        Core.split(src, channels);

        for (int i =0; i <= gradiantChannel-1; i++)
        {
            Mat sobelChannel = new Mat();
            sobel(channels.get(i), sobelChannel);
            sobelList.add(i, sobelChannel);
        }
        Mat edge = new Mat(src.size(), CvType.CV_8UC3);
        Core.merge(sobelList,edge);
        Imgproc.cvtColor(edge, dst, Imgproc.COLOR_RGB2GRAY);
        edge.release();
        for (Mat m:channels) {
            m.release();
        }
        for(Mat m: sobelList){
            m.release();
        }
    }

    /**
     * Blurs src in place with a 21x21 box and takes x and y derivatives as 16-bit signed values so
     * negative slopes survive. Each derivative is converted to absolute 8-bit, and the two are
     * averaged equally into dst.
     */
    private void sobel(Mat src, Mat dst){
        Size size = src.size();
        Mat sobel_x16s = new Mat(size,CvType.CV_16S);
        Mat sobel_y16s = new Mat(size,CvType.CV_16S);
        Mat sobel_x8u = new Mat(size, CvType.CV_8UC1);
        Mat sobel_y8u = new Mat(size, CvType.CV_8UC1);
        Imgproc.blur(src, src, new Size(21,21));
        Imgproc.Sobel(src, sobel_x16s, CvType.CV_16S, 1,0);
        Imgproc.Sobel(src, sobel_y16s, CvType.CV_16S, 0,1);
        Core.convertScaleAbs(sobel_x16s, sobel_x8u);
        Core.convertScaleAbs(sobel_y16s, sobel_y8u);
        Core.addWeighted(sobel_x8u, 0.5, sobel_y8u, 0.5, 0, dst);
        sobel_x16s.release();
        sobel_y16s.release();
        sobel_x8u.release();
        sobel_y8u.release();
    }
}
