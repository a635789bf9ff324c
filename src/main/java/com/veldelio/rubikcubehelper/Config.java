package com.veldelio.rubikcubehelper;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Config {

    /**
     * This is a directory name under external storage. InitializeResourceActivity overwrites it
     * from a string resource before it copies any files.
     */
    public static String APP_ROOT_PATH = "RubikCubeHelper";
    private static int cuber_twist_interval = 2000;
    /** The app's versionName, stored by HomeActivity. */
    public static String appVersion;
    /** Base URLs of the resource server (HTTP.download) and the cloud storage (CloudFile.upload), and NewsFragment's user info URL. */
    public static String RESOURCE_SERVER_URL = System.getProperty("cubehelper.resourceServer", "https://cube-resources.example/cubehelper");
    public static String STORAGE_SERVER_URL = System.getProperty("cubehelper.storageServer", "http://cube-storage.example/cubehelper");
    public static String USER_INFO_URL = System.getProperty("cubehelper.userInfoUrl", "http://pv.sohu.com/cityjson?ie=utf-8");
    private static final Config instance = new Config();
    public static Config getInstance(){
        return instance;
    }
    public static void setAppRootPath(String appRootPath){
        APP_ROOT_PATH = appRootPath;
    }
    public static String getAppRootPathString(){
        return APP_ROOT_PATH;
    }
    // 把这个地址定义到Config.java中，全局可引用
    public static File getAppRoot(){
        // mkdir creates only the last path level. A failure is only logged, and the File is still
        // returned.
        // An absolute path (HomeActivity passes getExternalFilesDir) is used as it is.
        File root = new File(APP_ROOT_PATH).isAbsolute() ? new File(APP_ROOT_PATH)
                : new File(android.os.Environment.getExternalStorageDirectory(), APP_ROOT_PATH);
        if (!root.exists()) {
            if (!root.mkdir()) {
                Log.i("Config",root.toString() + " create failed!");
            }
        }
        return root;
    }

    public static void setCuberTwistInterval(int interval){
        cuber_twist_interval = interval;
    }
    public static int getCuberTwistInterval(){
        return cuber_twist_interval;
    }

    /**
     * The face indices below run from 0 to 5 and are meant to index arrays of FACE_NUM entries.
     */
    public static final int FACE_NUM = 6;

    // 魔方六个面的编号
    public static final int UP = 0;  // 上
    public static final int FRONT = 1;  // 前
    public static final int DOWN = 2; // 下
    public static final int RIGHT = 3; // 右
    public static final int BACK = 4; // 后
    public static final int LEFT = 5;  // 左


}
