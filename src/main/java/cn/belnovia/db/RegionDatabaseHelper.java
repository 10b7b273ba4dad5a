/*
 * Gives read access to a bundled region table in which each row has an id, a parent id, a name and
 * a pinyin. The constructor first copies the asset named city into the app's database path when no
 * file exists there. It then opens that file through a SQLiteOpenHelper whose create and upgrade
 * hooks do nothing, so the copied file is used as it is. findByParams and getUserRegionId build
 * SQL text and run it through queryBySQL. queryBySQL turns each row into a Region and closes the
 * cursor and the database before it returns.
 */
package cn.belnovia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.belnovia.model.Region;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegionDatabaseHelper {
    private static final String TABLE_REGION = "region";
    private static final String DATABASE_NAME = "city";
    public DBOpenHelper cityDbHelper;
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PARENT_ID = "parent_id";
    public static final String COLUMN_PINYIN = "pinyin";
    private SQLiteDatabase db;
    private Context context;
    public RegionDatabaseHelper(Context context) {
        this.context = context;
        // The copy runs before the helper is built, so the helper opens the bundled data rather
        // than creating a new empty file.
        copyDataBase(DATABASE_NAME);
        cityDbHelper = new DBOpenHelper(context, DATABASE_NAME, null, 41);
    }

    /**
     * The copy happens only when no file exists at the database path; an existing file is never
     * overwritten.
     */
    public void copyDataBase(String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        if (!dbFile.exists()) {
            File dirDatabase = new File(dbFile.getParent());
            if (!dirDatabase.exists()) {
                dirDatabase.mkdirs();
            }
            OutputStream out = null;
            try {
                dbFile.createNewFile();
                out = new FileOutputStream(dbFile.getAbsolutePath());
                InputStream in = context.getAssets().open(dbName);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024 * 512];
                int len;
                // read returns -1 at the end of the stream, which ends the loop; each pass moves
                // up to 512 KB.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A failed copy deletes the partly written file, so the next construction retries
                // the copy instead of opening a truncated database.
                dbFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
                dbFile.delete();
            } finally {
                // out is closed whether the copy succeeded or failed; an error while closing is
                // only printed.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public List<Region> queryBySQL(String sql) {
        List<Region> regionlist = new ArrayList<Region>();
        // A readable handle is opened for each query and closed at its end, so no connection stays
        // open between calls.
        db = cityDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        Region regionitem;
        while (cursor.moveToNext()) {
            regionitem = new Region(cursor.getString(cursor.getColumnIndex(COLUMN_ID)), 
            		cursor.getString(cursor.getColumnIndex(COLUMN_PARENT_ID)), 
            		cursor.getString(cursor.getColumnIndex(COLUMN_NAME)), 
            		cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN)));
            regionlist.add(regionitem);
        }
        if (!cursor.isClosed() && cursor != null) {
            cursor.close();
        }
        db.close();
        return regionlist;
    }
    /**
     * Each params entry appends " AND key = 'value'" after the always-true "WHERE 1=1", so a null
     * or empty map selects every row. Values go through escape, but keys are inserted as given and
     * must be column names. Each orders entry appends "key direction"; for example, {name: ASC,
     * id: DESC} gives "ORDER BY name ASC,id DESC".
     */
    public List<Region> findByParams(Map<String, String> params, Map<String, String> orders) {
        String sqlstr = "SELECT * FROM " + TABLE_REGION + " WHERE 1=1";
        if (params != null && !params.isEmpty()) {
            for (Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator(); iter
                    .hasNext();) {
                Map.Entry<String, String> element = iter.next();
                sqlstr += " AND ";
                sqlstr = sqlstr + element.getKey() + " = '" + escape(element.getValue()) + "'";
            }
        }
        if (orders != null) {
            sqlstr += " ORDER BY ";
            int count = 0;
            for (Iterator<Map.Entry<String, String>> iter = orders.entrySet().iterator(); iter
                    .hasNext();) {
                Map.Entry<String, String> element = iter.next();
                sqlstr = sqlstr + element.getKey() + " " + element.getValue();
                count++;
                // count < size holds for every entry except the last, so no trailing comma is
                // written.
                if (count < orders.entrySet().size()) {
                    sqlstr += ",";
                }
            }
        }
        return queryBySQL(sqlstr);
    }

    /**
     * Among the rows whose name equals the district, city or province string, returns the id of
     * the row with the largest id; for example, matches with ids 3 and 17 return 17. Returns null
     * when no name matches.
     */
    public String getUserRegionId(String dist,String city,String prov){
    	String retregionId=null;
    	String sqlstr="SELECT * FROM " + TABLE_REGION + " WHERE id = (select max(id) from region where name in ('"+escape(dist)+"','"+escape(city)+"','"+escape(prov)+"'))";
    	List<Region> list=queryBySQL(sqlstr);
        if (list != null && !list.isEmpty()) {
            Region region = list.get(0);
            retregionId = region.getId();
        } else {
        	retregionId = null;
        }
        return retregionId;        
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The empty onCreate and onUpgrade leave the schema entirely to the copied file, so a version
     * change neither alters nor reloads the tables.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
