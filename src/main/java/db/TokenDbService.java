/*
 * Keeps bound seeds in one SQLite table, seed, in the file token.db. Each call opens its own
 * helper and closes it when done, so no connection stays open between calls. The helper takes its
 * context from ResUtils, which must be initialised first.
 */
package db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.ResUtils;

public final class TokenDbService {
    private static final class Helper extends SQLiteOpenHelper {
        Helper() {
            super(ResUtils.getContext(), "token.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // With uid as the primary key there is one row per user, so the row count equals the
            // number of bound accounts.
            db.execSQL("CREATE TABLE seed (uid TEXT PRIMARY KEY, seed TEXT NOT NULL, token_id TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // One seed per uid: binding the uid again replaces its seed. Returns the row id, -1 on failure.
    public static int addSeed(String uid, String seed) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("seed", seed);
        try (Helper helper = new Helper()) {
            // REPLACE deletes the old row and inserts a new one, so a re-bound uid loses its
            // earlier token_id, which stays NULL until saveTokenId runs.
            return (int) helper.getWritableDatabase().insertWithOnConflict("seed", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static void saveTokenId(String uid, String tokenId) {
        ContentValues values = new ContentValues();
        values.put("token_id", tokenId);
        try (Helper helper = new Helper()) {
            // Only changes an existing row; for a uid with no seed, nothing is written.
            helper.getWritableDatabase().update("seed", values, "uid = ?", new String[]{uid});
        }
    }

    public static int getSeedCount() {
        try (Helper helper = new Helper()) {
            return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "seed");
        }
    }
}
