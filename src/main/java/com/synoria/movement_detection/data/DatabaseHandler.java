package com.synoria.movement_detection.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.location.DetectedActivity;

/**
 * Data access class
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static DatabaseHandler sInstance;

    /**
     * Keeps only the application context, so the singleton does not hold on to an Activity or
     * receiver context.
     */
    public static DatabaseHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHandler(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * All Static variables
     */
    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "movement";

    // Movement table name
    private static final String TABLE_MOVEMENT = "movement";

    // Movement Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "movementType";
    private static final String KEY_CONFIDENCE = "movementConfidence";

    /**
     * Private; get instances through getInstance.
     */
    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the row key, but lookups and updates match on movementType.
        String CREATE_MOVEMENT_TABLE = "CREATE TABLE " + TABLE_MOVEMENT + "(" + KEY_ID
                + " INTEGER PRIMARY KEY, " + KEY_TYPE + " INTEGER, " + KEY_CONFIDENCE
                + " INTEGER)";

        db.execSQL(CREATE_MOVEMENT_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOVEMENT);

        // Create tables again
        onCreate(db);
    }

    /**
     * Add movement data
     *
     * @param movement the movement object
     * @return long row ID of the inserted row, or -1 on error
     */
    public long addMovement(Movement movement) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, movement.getActivity().getType());
        values.put(KEY_CONFIDENCE, movement.getActivity().getConfidence());

        // Inserting Row
        return db.insert(TABLE_MOVEMENT, null, values);
    }

    /**
     * Update Movement data
     *
     * @param movement the movement object
     * @return int updated rows
     */
    public int updateMovement(Movement movement) {
        // Rows are matched by movementType, not id. Returns 0 when that type has no row yet.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, movement.getActivity().getType());
        values.put(KEY_CONFIDENCE, movement.getActivity().getConfidence());

        // updating row
        return db.update(TABLE_MOVEMENT, values, KEY_TYPE + " = ?",
                new String[]{Integer.toString(movement.getActivity().getType())});
    }

    /**
     * Add or Update movement data
     *
     * @param activity the detected activity
     */
    public void addOrUpdateMovement(DetectedActivity activity) {
        Movement newMovement = new Movement(activity);
        // Updates first and inserts only when no row matched, so this path keeps at most one row
        // per activity type.
        int updated = updateMovement(newMovement);
        if (updated == 0) {
            addMovement(newMovement);
        }
    }

    /**
     * Get the stored movement for an activity type
     *
     * @return Movement object, or null if none is stored
     */
    public Movement getMovement(int activityType) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        Movement movement = null;
        try {
            // The column order, type then confidence, must match the Movement(type, confidence)
            // constructor below. Only the first matching row is read.
            cursor = db.query(TABLE_MOVEMENT,
                    new String[]{KEY_TYPE, KEY_CONFIDENCE},
                    KEY_TYPE + "=?",
                    new String[]{Integer.toString(activityType)}, null, null, null, null);

            if (cursor != null &&
                    cursor.moveToFirst()) {
                movement = new Movement(cursor.getInt(0), cursor.getInt(1));
            }
        } finally {
            // The cursor is closed even if the query or the read throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return movement;
    }

    /**
     * Reset the confidence of all movements to 0
     */
    public void clearAllMovements() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are kept and only their confidence is zeroed. getMovement still returns them, but
        // Movement.getIsActive reports false.
        db.execSQL("UPDATE " + TABLE_MOVEMENT + " SET " + KEY_CONFIDENCE + " = 0");
    }

    /**
     * Dump the movement table
     */
    public Cursor getDataDump() {
        // The caller owns the returned cursor and must close it. Highest ids come first.
        SQLiteDatabase db = this.getReadableDatabase();

        return db.rawQuery("SELECT * FROM " + TABLE_MOVEMENT + " ORDER BY " + KEY_ID + " desc", null);
    }
}
