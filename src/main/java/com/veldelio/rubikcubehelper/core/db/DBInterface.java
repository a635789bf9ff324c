/*
 * Maps the six face names to stored photo paths through FaceDao, and reports whether all six names
 * have been captured.
 */
package com.veldelio.rubikcubehelper.core.db;

import android.content.Context;
import android.util.Log;

public class DBInterface {
    private FaceDao faceDao;
    static String TAG="DBInterface";

    public DBInterface(Context context){
        Log.i(TAG,"context: " + context);
        faceDao = new FaceDao(context);
    }

    public void updateFacePicture(String face, String pictureAbsPath){
        // updata inserts the record or, if the insert fails, updates it, so calling this again
        // replaces the path.
        faceDao.updata(new com.veldelio.rubikcubehelper.core.db.Face(face, pictureAbsPath));
    }

    public String getFacePicture(String face){
        if(faceDao==null)
            Log.e(TAG,"faceDao is null");
        return faceDao.query(face).getFilepath();
    }

    public boolean isAllFaceCaptured(){
        // True only when a record exists for each of the six names.
        return faceDao.isExist("front") && faceDao.isExist("right") && faceDao.isExist("back")
                && faceDao.isExist("up") && faceDao.isExist("down") && faceDao.isExist("left");
    }

    public void clearAllFaces(){
        faceDao.delete("front");
        faceDao.delete("right");
        faceDao.delete("back");
        faceDao.delete("up");
        faceDao.delete("down");
        faceDao.delete("left");
    }
}
