/*
 * Wraps an ORMLite Dao of Face records keyed by a String id. Each method catches SQLException
 * itself and returns a fixed value instead: -1 from the write methods, null from query, and false
 * from isExist.
 */
package com.veldelio.rubikcubehelper.core.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Iterator;

public class FaceDao {
    private Dao<Face,String> dao;

    public FaceDao(Context context){
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            dao = helper.getDao(Face.class);
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    public int add(Face face){
        try {
            return dao.create(face);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public Face query(String name){
        Face face = null;
        try {
            face = dao.queryForId(name);
        } catch (SQLException e){
            e.printStackTrace();
        }
        return face;
    }

    /**
     * Tries create first; if that throws, for example because the id already exists, it falls back
     * to update. It returns -1 only when both fail, after printing both traces.
     */
    public int updata(Face face){
        int ret;
        try{
            ret = dao.create(face);
        } catch (SQLException e) {
            try {
                ret = dao.update(face);
            } catch (SQLException e1) {
                e1.printStackTrace();
                e.printStackTrace();
                return -1;
            }
        }
        return ret;
    }

    /**
     * A database error counts as not existing.
     */
    public boolean isExist(String name){
        boolean exist = true;
        try {
            exist = dao.idExists(name);
        } catch (SQLException e) {
            return false;
        }
        return exist;
    }

    /**
     * Returns the number of rows ORMLite deleted, 0 for an unknown id, or -1 on error.
     */
    public int delete(String primaryField) {
        int ret = -1;
        try {
            ret = dao.deleteById(primaryField);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String toString() {
        String s = "";
        Iterator<Face> it = dao.getWrappedIterable().iterator();
        while(it.hasNext()){
            Face face = it.next();
            s += face.toString();
        }
        return s;
    }
}
