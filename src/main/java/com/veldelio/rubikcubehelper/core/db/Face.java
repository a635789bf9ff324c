package com.veldelio.rubikcubehelper.core.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A captured face: its name (up, front, down, right, back, left) and the path of its picture.
 */
@DatabaseTable(tableName = "face")
public class Face {
    @DatabaseField(id = true)
    private String face;
    @DatabaseField
    private String filepath;

    Face() {
        // for ormlite
    }

    public Face(String face, String filepath) {
        this.face = face;
        this.filepath = filepath;
    }

    public String getFilepath() {
        return filepath;
    }
}
