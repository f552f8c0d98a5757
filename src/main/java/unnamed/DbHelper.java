package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: one StepRecord row per day, keyed by its date. init opens it once per
 * process; the step service writes each day's total and HistoryActivity reads them all.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static SQLiteDatabase db;

    private DbHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    public static void init(Context context, String name) {
        db = new DbHelper(context.getApplicationContext(), name).getWritableDatabase();
    }

    public static SQLiteDatabase getDb() {
        return db;
    }

    /** A day already stored gets its new total. */
    public static void save(StepRecord record) {
        ContentValues values = new ContentValues();
        values.put("date", record.getDate());
        values.put("step", record.getStep());
        db.insertWithOnConflict("StepRecord", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every stored day, the latest first. */
    public static List<StepRecord> queryAll(Class<StepRecord> type) {
        List<StepRecord> list = new ArrayList<>();
        Cursor cursor = db.query("StepRecord", new String[]{"date", "step"}, null, null, null, null, "date DESC");
        while (cursor.moveToNext()) {
            list.add(new StepRecord(cursor.getString(0), cursor.getInt(1)));
        }
        cursor.close();
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE StepRecord (date TEXT PRIMARY KEY, step INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
