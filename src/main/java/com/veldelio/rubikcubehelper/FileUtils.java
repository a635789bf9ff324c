/*
 * Static helpers that move raw data between files and arrays, plus a recursive copy of an assets
 * folder into the app root from Config.getAppRoot. The byte and short readers allocate a buffer of
 * the expected size, fill it with one channel read, flip it and drain it into the result array.
 * The short reader and writer both use little-endian order, so a file from writeShorts reads back
 * with readShorts when given the same dimensions.
 */
package com.veldelio.rubikcubehelper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;

/**
 * Failures in these helpers are logged and swallowed. Readers then return arrays zero-filled where
 * they could not be read, and writers return normally.
 */
public class FileUtils {
    private static Log2 log= new Log2(FileUtils.class);

    FileUtils() {
    }

    public static void writeBytes(File file, byte[] bytes) {
        log.i("writeBytes " + file.toString() + " size=" + bytes.length);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(bytes);
        } catch (FileNotFoundException e) {
            log.i(e.toString());
        } catch (IOException e) {
            log.i(e.toString());
        }
        log.i("writeBytes" + file.toString());
    }
    public static byte[] readBytes(File file, int byteSize) {
        log.i("readBytes   " + file.toString());
        // Allocated before the try, so a failed or short read still returns an array of byteSize
        // zeros.
        byte[] bytes = new byte[byteSize];
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            try (FileInputStream fin = new FileInputStream(file); FileChannel fc = fin.getChannel()) {
                // This is a single read call. If the file has fewer than byteSize bytes, flip
                // limits the buffer to what was read, and the get below throws
                // BufferUnderflowException without copying anything.
                fc.read(byteBuffer);
            }
            byteBuffer.flip();
            byteBuffer.get(bytes, 0, bytes.length);
        } catch (IOException | BufferUnderflowException e) {
            log.i(e.toString());
        }
        log.i("readBytes" + file.toString());
        return bytes;
    }

    public static void writeShorts(File file, short[][] shorts, int dimension1, int dimension2) {
        try {
            // Two bytes per short, so 2 rows of 3 shorts need 12 bytes. The rows of shorts must
            // hold at most dimension1*dimension2 values in total.
            ByteBuffer byteBuffer = ByteBuffer.allocate(2 * dimension1 * dimension2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
            for (short[] aShort : shorts) {
                shortBuffer.put(aShort);
            }
            try (FileOutputStream outputStream = new FileOutputStream(file); FileChannel channel = outputStream.getChannel()) {
                // Writing through the short view leaves the byte buffer's position at 0, so the
                // whole buffer is written without a flip.
                channel.write(byteBuffer);
            }
        } catch (FileNotFoundException e) {
            log.i(e.toString());
        } catch (IOException e) {
            log.i(e.toString());
        }
        log.i("writeShorts    " + file.toString());
    }

    public static short[][] readShorts(File file, int dimension1, int dimension2) {
        short[][] shorts = new short[dimension1][dimension2];
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(2 * dimension1 * dimension2);

            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            try (FileInputStream fin = new FileInputStream(file); FileChannel fc = fin.getChannel()) {
                fc.read(byteBuffer);
            }
            byteBuffer.flip();

            ShortBuffer fb = byteBuffer.asShortBuffer();
            for (int f = 0; f < dimension1; f++) {
                // Each row takes the next dimension2 shorts in order. Once the data runs short,
                // that row and the rows after it stay zero, while earlier rows keep their values.
                fb.get(shorts[f]);
            }
        } catch (IOException | BufferUnderflowException e) {
            log.i(e.toString());
        }
        log.i("readShorts" + file.toString());
        return shorts;
    }

    public static void copyFilesFassets(Context context,String oldPath,String newPath) {
        log.i(oldPath + "  ===> " + newPath);
        try {
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            // An empty listing means oldPath is read as a file.
            if (fileNames.length > 0) {//如果是目录
                //根据路径判断文件夹是否存在,不存在就新建文件夹
                File file = new File(Config.getAppRoot(), newPath);
                //创建文件夹
                file.mkdirs();

                for (String fileName : fileNames) {
                    // Appends the same name to both paths, so the call with ("twophase",
                    // "twophase") and a child "x" copies to twophase/x under the app root.
                    copyFilesFassets(context,oldPath + "/" + fileName,newPath+"/"+fileName);
                }
            } else {//如果是文件
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(new File(Config.getAppRoot(), newPath))) {
                    // Copies in 1 KB chunks, writing only the byteCount bytes that each read
                    // returned.
                    byte[] buffer = new byte[1024];
                    int byteCount=0;
                    while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
