/*
 * Serves four SQLite tables through Android's ContentProvider interface. A URI is turned into a
 * table name by getTable, which every operation calls, so an unregistered URI throws
 * IllegalArgumentException before any row is read or changed. Queries register their cursor for
 * changes on the requested URI, and insert, update and delete announce a change on that same URI,
 * so open cursors learn of every write. The helper creates all four tables the first time the
 * database file is opened.
 */
package com.ralrorix.quechao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ralrorix.framework.database.MyProviderMetaData;
import com.ralrorix.framework.database.MyProviderMetaData.BuzzColumns;
import com.ralrorix.framework.database.MyProviderMetaData.MessageColumns;
import com.ralrorix.framework.database.MyProviderMetaData.NotificationColumns;
import com.ralrorix.framework.database.MyProviderMetaData.SinaWeiboBuzzColumns;

/**
 * The local store behind DataManager: one table per content URI of MyProviderMetaData, rows keyed
 * on their own id column. Every change to messages is announced on the message URI.
 */
public class MyProvider extends ContentProvider {

    private static final String DATABASE_NAME = "quechao.db";
    /**
     * Changing a table in onCreate needs this number raised: SQLiteOpenHelper runs onCreate only
     * for a new database file, and onUpgrade here does nothing, so existing installs keep their
     * old tables.
     */
    private static final int DATABASE_VERSION = 1;
    /** A selection of this form asks for one row per value of the named column. */
    private static final String GROUP_BY_SELECTION = "GROUPBY ";

    /**
     * Maps each of the four paths under the provider authority to the code getTable switches on; a
     * URI with any other path yields NO_MATCH and so falls to getTable's default.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AppConfig.AUTHORITIES, MyProviderMetaData.PATH_NOTIFICATION,
                MyProviderMetaData.URI_MATCH_NOTIFICATION_ID);
        URI_MATCHER.addURI(AppConfig.AUTHORITIES, MyProviderMetaData.PATH_MESSAGE, MyProviderMetaData.URI_MATCH_MESSAGE_ID);
        URI_MATCHER.addURI(AppConfig.AUTHORITIES, MyProviderMetaData.PATH_BUZZ, MyProviderMetaData.URI_MATCH_BUZZ_ID);
        URI_MATCHER.addURI(AppConfig.AUTHORITIES, MyProviderMetaData.PATH_SINA_WEIBO_BUZZ,
                MyProviderMetaData.URI_MATCH_SINA_WEIBO_BUZZ_ID);
    }

    /**
     * Created in onCreate; the database itself is opened lazily, on the first getReadableDatabase
     * or getWritableDatabase call.
     */
    private DatabaseHelper mDatabaseHelper;

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // None of the four tables declares a PRIMARY KEY or UNIQUE constraint, so the id
            // column alone does not stop two rows with the same id; SQLite's own rowid still
            // identifies each row.
            db.execSQL("CREATE TABLE " + MyProviderMetaData.NOTIFICATION_TABLE + " ("
                    + NotificationColumns.DATABASE_ID + " INTEGER, "
                    + NotificationColumns.DATABASE_APP_ID + " TEXT, "
                    + NotificationColumns.DATABASE_RECEIVER_ID + " TEXT, "
                    + NotificationColumns.DATABASE_USER_ID + " TEXT, "
                    + NotificationColumns.DATABASE_READED + " TEXT, "
                    + NotificationColumns.DATABASE_TYPE + " TEXT, "
                    + NotificationColumns.DATABASE_TEXT + " TEXT, "
                    + NotificationColumns.DATABASE_SOURCE_ID + " TEXT, "
                    + NotificationColumns.DATABASE_SOURCE_URL + " TEXT, "
                    + NotificationColumns.DATABASE_SENDED_AT + " TEXT, "
                    + NotificationColumns.DATABASE_READED_AT + " TEXT)");
            db.execSQL("CREATE TABLE " + MyProviderMetaData.MESSAGE_TABLE + " ("
                    + MessageColumns.DATABASE_ID + " INTEGER, "
                    + MessageColumns.DATABASE_APP_ID + " TEXT, "
                    + MessageColumns.DATABASE_SENDER_ACCOUNT_ID + " TEXT, "
                    + MessageColumns.DATABASE_SENDER_ID + " TEXT, "
                    + MessageColumns.DATABASE_SENDER_NAME + " TEXT, "
                    + MessageColumns.DATABASE_SENDER_AVATAR + " TEXT, "
                    + MessageColumns.DATABASE_RECEIVER_ACCOUNT_ID + " TEXT, "
                    + MessageColumns.DATABASE_RECEIVER_ID + " TEXT, "
                    + MessageColumns.DATABASE_RECEIVER_NAME + " TEXT, "
                    + MessageColumns.DATABASE_RECEIVER_AVATAR + " TEXT, "
                    + MessageColumns.DATABASE_READED + " TEXT, "
                    + MessageColumns.DATABASE_TYPE + " TEXT, "
                    + MessageColumns.DATABASE_TEXT + " TEXT, "
                    + MessageColumns.DATABASE_SOURCE_ID + " TEXT, "
                    + MessageColumns.DATABASE_SOURCE_URL + " TEXT, "
                    + MessageColumns.DATABASE_SENDED_AT + " TEXT, "
                    + MessageColumns.DATABASE_READED_AT + " TEXT)");
            db.execSQL("CREATE TABLE " + MyProviderMetaData.BUZZ_TABLE + " ("
                    + BuzzColumns.DATABASE_ID + " INTEGER, "
                    + BuzzColumns.DATABASE_APP_ID + " TEXT, "
                    + BuzzColumns.DATABASE_USER_ID + " TEXT, "
                    + BuzzColumns.DATABASE_ACCOUNT_ID + " TEXT, "
                    + BuzzColumns.DATABASE_NAME + " TEXT, "
                    + BuzzColumns.DATABASE_AVATAR + " TEXT, "
                    + BuzzColumns.DATABASE_TYPE + " TEXT, "
                    + BuzzColumns.DATABASE_TEXT + " TEXT, "
                    + BuzzColumns.DATABASE_SOURCE_ID + " TEXT, "
                    + BuzzColumns.DATABASE_SOURCE_URL + " TEXT, "
                    + BuzzColumns.DATABASE_CREATED_AT + " TEXT, "
                    + BuzzColumns.DATABASE_IS_ONLINE + " TEXT, "
                    + BuzzColumns.DATABASE_CITY + " TEXT, "
                    + BuzzColumns.DATABASE_REPOSTS_COUNT + " TEXT, "
                    + BuzzColumns.DATABASE_COMMENTS_COUNT + " TEXT, "
                    + BuzzColumns.DATABASE_FAVORITES_COUNT + " TEXT, "
                    + BuzzColumns.DATABASE_DISTANCE + " TEXT, "
                    + BuzzColumns.DATABASE_INTRODUCTION + " TEXT, "
                    + BuzzColumns.DATABASE_SIGNATURE + " TEXT)");
            // Unlike the other tables, this one stores the creation time and the comment and
            // repost counts as INTEGER, the rest as TEXT.
            db.execSQL("CREATE TABLE " + MyProviderMetaData.SINA_WEIBO_BUZZ_TABLE + " ("
                    + SinaWeiboBuzzColumns.DATABASE_ID + " INTEGER, "
                    + SinaWeiboBuzzColumns.DATABASE_STATUS_CREATED_AT + " INTEGER, "
                    + SinaWeiboBuzzColumns.DATABASE_STATUS_SOURCE + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_STATUS_COMMENTS + " INTEGER, "
                    + SinaWeiboBuzzColumns.DATABASE_STATUS_RETWEETEDS + " INTEGER, "
                    + SinaWeiboBuzzColumns.DATABASE_STATUS_TEXT + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_STATUS_USER_SCREEN_NAME + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_STATUS_USER_IS_VERIFIED + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_STATUS_USER_URL + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_STATUS_THUMBNAIL_PIC + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_STATUS_BMIDDLE_PIC + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_STATUS_ORIGINAL_PIC + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_RETWEETED_STATUS_TEXT + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_RETWEETED_STATUS_THUMBNAIL_PIC + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_RETWEETED_STATUS_BMIDDLE_PIC + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_RETWEETED_STATUS_ORIGINAL_PIC + " TEXT, "
                    + SinaWeiboBuzzColumns.DATABASE_RETWEETED_STATUS_USER_SCREEN_NAME + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here, so provider start-up does no disk work; returning true
        // tells the system the provider loaded.
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Resolves a URI to its table name for every operation, getType included.
     */
    private static String getTable(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
        case MyProviderMetaData.URI_MATCH_NOTIFICATION_ID:
            return MyProviderMetaData.NOTIFICATION_TABLE;
        case MyProviderMetaData.URI_MATCH_MESSAGE_ID:
            return MyProviderMetaData.MESSAGE_TABLE;
        case MyProviderMetaData.URI_MATCH_BUZZ_ID:
            return MyProviderMetaData.BUZZ_TABLE;
        case MyProviderMetaData.URI_MATCH_SINA_WEIBO_BUZZ_ID:
            return MyProviderMetaData.SINA_WEIBO_BUZZ_TABLE;
        default:
            // Reached by any unregistered URI, so insert, update, delete, query and getType all
            // reject it the same way.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A selection starting with "GROUPBY " becomes a GROUP BY clause with no WHERE clause: "
        // GROUPBY sender_id " trims to "GROUPBY sender_id", and the part after the eight-character
        // prefix, trimmed again, gives groupBy "sender_id"; selectionArgs are still passed on.
        String groupBy = null;
        if (selection != null && selection.trim().startsWith(GROUP_BY_SELECTION)) {
            groupBy = selection.trim().substring(GROUP_BY_SELECTION.length()).trim();
            // Dropping the selection means such a grouped query cannot also filter rows.
            selection = null;
        }
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query(getTable(uri), projection, selection, selectionArgs, groupBy, null, sortOrder);
        // Ties the cursor to the requested URI, the same one insert, update and delete notify, so
        // observers of the cursor hear of later writes to that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted; the returned URI then
        // ends in -1.
        long rowId = mDatabaseHelper.getWritableDatabase().insert(getTable(uri), null, values);
        notifyChange(uri);
        // For example, an insert on the message URI that gets rowid 5 returns that URI with "/5"
        // appended.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // selection and selectionArgs go straight to SQLite; a null selection changes every row of
        // the table.
        int count = mDatabaseHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = mDatabaseHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always a directory type, whatever the URI: the authority and the matched table name,
        // joined by a dot, after "vnd.android.cursor.dir/vnd.".
        return "vnd.android.cursor.dir/vnd." + AppConfig.AUTHORITIES + "." + getTable(uri);
    }

    private void notifyChange(Uri uri) {
        // A null observer excludes no one, so every registered observer of the URI hears the
        // change.
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
