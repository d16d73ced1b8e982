/*
 * Stores song lists, light presets and named entries in one SQLite file called music.db, and turns
 * song rows into MusicInfoBean objects. Three tables share the same song columns: the catalogue,
 * favourites and recently played. customlight holds five presets inserted when the file is first
 * created, clockcalm pairs a calmbyte string with a name, and a generic table is used through
 * insert, query and del. Most reads and writes go through the static db field, which is opened on
 * demand and cleared by colse so that the next call reopens it. Methods that take an
 * SQLiteDatabase argument work on whatever handle the caller passes, such as the one initDBManager
 * opens on a copy of the bundled asset file.
 */
package com.belrivia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import com.belrivia.music.MusicInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {

    //数据库名称
    private static final String DB_NAME = "music.db";
    //表名
    private static final String TBL_NAME = "music";

    /**
     * Song catalogue. addMusic and the isplay and iscollect updates write to it, and every number,
     * name and filter lookup and both getAllMusic variants read from it.
     */
    private static final String TABLE_MUSICS = "musicslist";

    /**
     * Favourite songs: addMusicLove appends, deleteLove removes by number and getAllMusicLove
     * lists them in reverse cursor order.
     */
    private static final String TABLE_LOVE = "musiclove";

    /**
     * Recently played songs, handled by addMusicRecently, deleteRecently and getAllMusicRecetly in
     * the same way as the favourites table.
     */
    private static final String TABLE_RECENTLY = "musicrecently";

    private static final String TABLE_CUSTOM = "customlight";

    /**
     * Pairs of a calmbyte string and a display name, written by addCalm and updateNameByByte and
     * read by getNameBybyte.
     */
    private static final String TABLE_CALM = "clockcalm";

    /**
     * A single static handle is shared by every instance of the helper. Most methods open it
     * lazily on first use and then keep it open, while addCalm and the isplay, light and clock name
     * updates each use their own local handle from getWritableDatabase.
     */
    public static SQLiteDatabase db = null;

    /**
     * Kept only so that initDBManager can open the bundled music.db from the app's assets.
     */
    private  Context mContext;

    /**
     * SQLite generates the id column; number is the value callers match on. The schema does not
     * make number unique, so the number-based updates change every row that shares it.
     */
    private static final String CREATE_TABLE_MUSICS =" create table "
            + TABLE_MUSICS
            + " (id integer primary key autoincrement, "
            + "number integer,"
            + "classes text, "
            + "type text, "
            + "groups text, "
            + "name text, "
            + "singer text ,"
            + "pic integer,  "
            + "iscollect text, isplay text, isrecently text) ";

    /**
     * Same columns as musicslist, so one ContentValues can fill either table and the rows read
     * back under the same column names.
     */
    private static final String CREATE_TABLE_LOVE =" create table "
            + TABLE_LOVE
            + " (id integer primary key autoincrement, "
            + "number integer,"
            + "classes text, "
            + "type text, "
            + "groups text, "
            + "name text, "
            + "singer text ,"
            + "pic integer,  "
            + "iscollect text, isplay text, isrecently text) ";

    /**
     * Same columns again, so all three song tables map to MusicInfoBean by identical column names.
     */
    private static final String CREATE_TABLE_RECENTLY =" create table "
            + TABLE_RECENTLY
            + " (id integer primary key autoincrement, "
            + "number integer,"
            + "classes text, "
            + "type text, "
            + "groups text, "
            + "name text, "
            + "singer text ,"
            + "pic integer,  "
            + "iscollect text, isplay text, isrecently text) ";

    /**
     * One row per preset. number is its key for updates, the two colour columns hold packed ARGB
     * ints from Color.rgb, and the rest are integer settings.
     */
    private static final String CREATE_TABLE_CUSTOM =" create table "
            + TABLE_CUSTOM
            + " (id integer primary key autoincrement, "
            + "number integer, "
            + "isslected integer ,"
            + "iscloseed integer,"
            + "isflashing integer,"
            + "flashspeed integer,"
            + "sevencolor integer, "
            + "color integer,"
            + "slidingcolor integer) ";

    /**
     * The generic table behind insert, query and del.
     */
    private static final String CREATE_TABLE_MUSIC =" create table "
            + TBL_NAME
            + " (_id integer primary key autoincrement, "
            + "number integer, classes text, type text, groups text, name text, singer text, "
            + "pic integer, iscollect text, isplay text, isrecently text) ";

    /**
     * calmbyte is stored as text and matched exactly by the update and the lookup. No uniqueness
     * is enforced, so getNameBybyte returns the name from the last matching row it reads.
     */
    private static final String CREATE_TABLE_CALM =" create table "
            + TABLE_CALM
            + " (id integer primary key autoincrement, "
            + "calmbyte text, "
            + "calmname text) ";


    public DataBaseHelper(Context context) {
        // Version 1 with the default cursor factory. Nothing is opened here: the file is created,
        // and onCreate run, at the first getWritableDatabase call. Raising this number is what
        // makes SQLiteOpenHelper call onUpgrade on an existing file.
        super(context, DB_NAME, null, 1);
        mContext=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The parameter shadows the static field, so this stores the handle being created in the
        // field. Without it, addLight would either call getWritableDatabase while the helper is
        // still opening, which SQLiteOpenHelper rejects as a recursive call, or insert through
        // whatever other handle the field held.
        this.db=db;
        db.execSQL(CREATE_TABLE_MUSICS);
        db.execSQL(CREATE_TABLE_LOVE);
        db.execSQL(CREATE_TABLE_RECENTLY);
        db.execSQL(CREATE_TABLE_CUSTOM);
        db.execSQL(CREATE_TABLE_CALM);
        db.execSQL(CREATE_TABLE_MUSIC);
         // Must follow the CREATE statements because it inserts into customlight. These five rows
         // exist only on a freshly created or rebuilt file.
         addFiveLight();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Points the shared field at the handle being upgraded, so that onCreate, called at the
        // end, seeds the presets through it.
        db=database;
        // Runs only when the version given to super exceeds the one stored in the file. Each
        // statement reads, for example, "DROP TABLE IF EXISTS musicslist", and IF EXISTS lets it
        // pass for a table an older file lacks. All stored rows are lost before onCreate rebuilds
        // and reseeds.
        db.execSQL("DROP TABLE IF EXISTS"+" "+TABLE_MUSICS);
        db.execSQL("DROP TABLE IF EXISTS"+" "+TABLE_LOVE);
        db.execSQL("DROP TABLE IF EXISTS"+" "+TABLE_RECENTLY);
        db.execSQL("DROP TABLE IF EXISTS"+" "+TABLE_CUSTOM);
        db.execSQL("DROP TABLE IF EXISTS"+" "+TABLE_CALM);
        db.execSQL("DROP TABLE IF EXISTS"+" "+TBL_NAME);
        onCreate(db);
    }

    /**
     * 增加操作
     */
    public void insert(ContentValues values){
        // Uses the shared handle, as del does, so insert, query and del act on one database (the
        // catalogue once the music tab has pointed the field at it).
        if(db==null){
            db=this.getWritableDatabase();
        }
        // Rows go into the generic music table, where SQLite fills _id. The return value of insert
        // (the new row id, or -1 on failure) is discarded.
        db.insert(TBL_NAME,null,values);
    }

    /**
     * 查询操作
     */
    public Cursor query(){
        // Same lazy open as insert, so the cursor reads whatever database the field points at.
        if(db==null){
            db=this.getWritableDatabase();
        }
        // Selects every column of every row; the caller owns the returned cursor and must close
        // it.
        Cursor cursor=db.query(TBL_NAME,null,null,null,null,null,null);
        return cursor;
    }


    /**
     * 删除操作
     * @param _id
     */
    public void del(int _id){
        if(db==null){
            db=this.getWritableDatabase();
        }
        // Deletes by the generated _id key, so at most one row goes, and an unknown id changes
        // nothing.
        db.delete(TBL_NAME, "_id=?", new String[]{String.valueOf(_id)});
    }

    /**
     * 关闭
     */
    public void colse(){
        // Only the shared field is closed and cleared; the next method that checks it reopens
        // through getWritableDatabase. Handles that were never stored in the field stay open.
        if(db!=null){
            db.close();
            db=null;
        }
    }


    /**
     * Opens a prebuilt music.db kept directly in the package's data directory, copying it from the
     * app assets on first use. This path differs from the file SQLiteOpenHelper manages for
     * DB_NAME in the databases directory, so the returned handle and the helper's own methods open
     * two different files. The handle is returned, not stored, and the caller closes it.
     */
    public SQLiteDatabase initDBManager(String packageName){
        // Example: package a.b gives /data/data/a.b/music.db.
        String PATH="/data/data/"+packageName+"/music.db";
        File f=new File(PATH);
        // An existing file is opened as it is, so the asset is never copied over it again.
        if(f.exists()){
            SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(f,null);
            return db;
        }else{
            try {
                int buffersize=1024;
                InputStream is=mContext.getAssets().open("music.db");
                // Creating the FileOutputStream creates the file, which is what lets the retry
                // below take the open branch.
                FileOutputStream fos=new FileOutputStream(f);
                byte[] buffer=new byte[buffersize];
                int count=0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream. Each write
                // passes count, so a short last chunk carries no stale buffer bytes; a 2500-byte
                // asset is written as 1024, 1024 and 452 bytes.
                while ((count=is.read(buffer))>0){
                    fos.write(buffer,0,count);
                }
                fos.flush();
                fos.close();
                is.close();
            } catch (IOException e) {
                // Any read or write failure prints the stack trace and returns null, so callers
                // must check for null before using the handle.
                e.printStackTrace();
                return null;
            }
            // The file now exists, so this second call opens and returns it; the recursion goes
            // only one level deep.
            return initDBManager(packageName);
        }

    }

    /**
     * Seeds customlight with presets numbered 1 to 5 through addLight, and so through the shared
     * field that onCreate has just set. One ContentValues is reused, but every block puts all
     * eight columns again, so no value carries over from one preset to the next. Only preset 1
     * gets isslected 1; all five share the same iscloseed, isflashing, flashspeed and sevencolor
     * values and differ only in their two colours.
     */
    private void addFiveLight(){
        ContentValues contentValues=new ContentValues();
        contentValues.put("number",1);
        contentValues.put("isslected",1);
        contentValues.put("iscloseed",264);
        contentValues.put("isflashing",0);
        contentValues.put("flashspeed",250);
        contentValues.put("sevencolor",0);
        // Color.rgb packs an opaque ARGB int: rgb(80, 255, 6) is 0xFF50FF06, which is stored as a
        // negative int because the alpha byte sets the sign bit.
        contentValues.put("color",Color.rgb(80, 255, 6));
        contentValues.put("slidingcolor",Color.rgb(185, 255, 155));
        addLight(contentValues);
        contentValues.put("number",2);
        contentValues.put("isslected",0);
        contentValues.put("iscloseed",264);
        contentValues.put("isflashing",0);
        contentValues.put("flashspeed",250);
        contentValues.put("sevencolor",0);
        contentValues.put("color",Color.rgb(1, 253, 254));
        contentValues.put("slidingcolor",Color.rgb(153, 254, 255));
        addLight(contentValues);
        contentValues.put("number",3);
        contentValues.put("isslected",0);
        contentValues.put("iscloseed",264);
        contentValues.put("isflashing",0);
        contentValues.put("flashspeed",250);
        contentValues.put("sevencolor",0);
        contentValues.put("color",Color.rgb(0, 10, 252));
        contentValues.put("slidingcolor",Color.rgb(153, 157, 254));
        addLight(contentValues);
        contentValues.put("number",4);
        contentValues.put("isslected",0);
        contentValues.put("iscloseed",264);
        contentValues.put("isflashing",0);
        contentValues.put("flashspeed",250);
        contentValues.put("sevencolor",0);
        contentValues.put("color",Color.rgb(255, 0, 255));
        contentValues.put("slidingcolor",Color.rgb(255, 153, 255));
        addLight(contentValues);
        contentValues.put("number",5);
        contentValues.put("isslected",0);
        contentValues.put("iscloseed",264);
        contentValues.put("isflashing",0);
        contentValues.put("flashspeed",250);
        contentValues.put("sevencolor",0);
        contentValues.put("color",Color.rgb(255, 9, 0));
        contentValues.put("slidingcolor",Color.rgb(255, 157, 153));
        addLight(contentValues);
    }

    /**
     * Appends one catalogue row through the shared handle; nothing checks for an existing row with
     * the same number.
     */
    public void addMusic(ContentValues contentValues){
        if(db==null){
            db=this.getWritableDatabase();
        }
         db.insert(TABLE_MUSICS,null,contentValues);
    }

    /**
     * Also public, so presets beyond the five seeded ones can be added. Numbers are not checked,
     * and updateIscolseByLightIndex changes every row with a repeated number.
     */
    public void addLight(ContentValues contentValues){
        if(db==null){
            db=this.getWritableDatabase();
        }
        db.insert(TABLE_CUSTOM,null,contentValues);
    }

    /**
     * Takes the helper's own handle from getWritableDatabase rather than the shared field, so it
     * writes to the helper's file even while the field points at another database.
     */
    public void addCalm(ContentValues contentValues){
        SQLiteDatabase db=this.getWritableDatabase();
        db.insert(TABLE_CALM,null,contentValues);
    }

    /**
     * Sets isplay on every catalogue row whose number matches. The index arrives as text, and
     * SQLite applies the column's integer affinity to the bound value, so "7" matches number 7.
     * Like addCalm, it reaches the helper's file even if the shared field points elsewhere.
     */
    public void updateIsPlayByMusicIndex(String isPlay,String index){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("isplay",isPlay);
        db.update(TABLE_MUSICS,contentValues,"number=?",new String[] {index});
    }

    /**
     * Rewrites six settings of every preset with the given number; number itself is left as it is.
     * The second argument goes into the isflashing column, while iscloseed keeps the value it was
     * seeded or inserted with. A number with no row changes nothing and raises no error.
     */
    public void updateIscolseByLightIndex(int isslect,int isscloseed,int speed,int sevencolor,int color,int slidingcolor,String index){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("isslected",isslect);
        contentValues.put("isflashing",isscloseed);
        contentValues.put("flashspeed",speed);
        contentValues.put("sevencolor",sevencolor);
        contentValues.put("color",color);
        contentValues.put("slidingcolor",slidingcolor);
        db.update(TABLE_CUSTOM,contentValues,"number=?",new String[] {index});
    }

    /**
     * Sets iscollect on matching catalogue rows through the shared handle. Only musicslist
     * changes; the favourites table has its own add and delete methods and is not touched here.
     */
    public void updateIsCollectByMusicIndex(String iscolect,String index){
        if(db==null){
            db=this.getWritableDatabase();
        }
        ContentValues contentValues=new ContentValues();
        contentValues.put("iscollect",iscolect);
        db.update(TABLE_MUSICS,contentValues,"number=?",new String[] {index});
    }

    /**
     * Renames every clockcalm row whose calmbyte equals the argument exactly. If none matches,
     * nothing is inserted, so a name can only change after addCalm has stored the row.
     */
    public void updateNameByByte(String calmBytey,String name){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("calmname",name);
        db.update(TABLE_CALM,contentValues,"calmbyte=?",new String[] {calmBytey});
    }

    /**
     * Returns the calmname of the last matching row the cursor yields, or null when none matches;
     * on an empty cursor, moveToFirst leaves it past the end and the loop never runs.
     * String.valueOf turns a null argument into the text "null", which is then searched for.
     */
    public String getNameBybyte(String calmByte){
        String where="calmbyte"+"=?";
        if(db==null){
            db=this.getWritableDatabase();
        }
        Cursor cursor=db.query(TABLE_CALM,null,where,new String[] {String.valueOf(calmByte)},null,null,null);
        String string=null;
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            string= cursor.getString(cursor.getColumnIndex("calmname"));
            cursor.moveToNext();
        }
        cursor.close();
        return  string;
    }

    /**
     * Fills one bean from the catalogue rows with the given number. Every setter runs again for
     * each matching row, so with duplicates the last row read wins. With no match, the bean comes
     * back with no setter called, never null.
     */
    public MusicInfoBean getMusicByIndex(String index){
        String where="number"+"=?";
        if(db==null){
            db=this.getWritableDatabase();
        }
        MusicInfoBean musicInfoBean=new MusicInfoBean();
        Cursor cursor=db.query(TABLE_MUSICS,null,where,new String[] {String.valueOf(index)},null,null,null);
        if(cursor!=null){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                int number=cursor.getInt(cursor.getColumnIndex("number"));
                int pic=cursor.getInt(cursor.getColumnIndex("pic"));
                String classes=cursor.getString(cursor.getColumnIndex("classes"));
                String type=cursor.getString(cursor.getColumnIndex("type"));
                String groups=cursor.getString(cursor.getColumnIndex("groups"));
                String name=cursor.getString(cursor.getColumnIndex("name"));
                String singer=cursor.getString(cursor.getColumnIndex("singer"));
                String iscollect=cursor.getString(cursor.getColumnIndex("iscollect"));
                String isplay=cursor.getString(cursor.getColumnIndex("isplay"));
                String isrecently=cursor.getString(cursor.getColumnIndex("isrecently"));
                musicInfoBean.setNumber(number);
                musicInfoBean.setPic(pic);
                musicInfoBean.setClasses(classes);
                musicInfoBean.setType(type);
                musicInfoBean.setGroup(groups);
                musicInfoBean.setName(name);
                musicInfoBean.setSinger(singer);
                musicInfoBean.setIscollect(iscollect);
                musicInfoBean.setIsplay(isplay);
                musicInfoBean.setIsrecently(isrecently);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return musicInfoBean;
    }


    /**
     * Filters the catalogue on three text columns by quoting each int into the clause: (2, 1, 3)
     * gives classes='2' and type='1' and groups='3'. This is a text comparison, so a stored "02"
     * would not match "2". Because the arguments are ints, they cannot break the quoting.
     */
    public ArrayList<MusicInfoBean> getMusicByid(int classes,int type,int groups){
        String where="classes"+"="+"'"+classes+"'"+" "+"and"+" "+"type"+"="+"'"+type+"'"+" "+"and"+" "+"groups"+"="+"'"+groups+"'";
        if(db==null){
            db=this.getWritableDatabase();
        }
        Cursor cursor=db.query(TABLE_MUSICS,null,where,null,null,null,null);
        ArrayList<MusicInfoBean> mMusicBeans=new ArrayList<MusicInfoBean>();
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            int id=cursor.getInt(cursor.getColumnIndex("id"));
            int number=cursor.getInt(cursor.getColumnIndex("number"));
            int pic=cursor.getInt(cursor.getColumnIndex("pic"));
             String classese=cursor.getString(cursor.getColumnIndex("classes"));
            String typee=cursor.getString(cursor.getColumnIndex("type"));
            String groupss=cursor.getString(cursor.getColumnIndex("groups"));
            String name=cursor.getString(cursor.getColumnIndex("name"));
            String singer=cursor.getString(cursor.getColumnIndex("singer"));
            String iscollect=cursor.getString(cursor.getColumnIndex("iscollect"));
            String isplay=cursor.getString(cursor.getColumnIndex("isplay"));
            String isrecently=cursor.getString(cursor.getColumnIndex("isrecently"));
            MusicInfoBean musicInfoBean=new MusicInfoBean();
              musicInfoBean.setId(id);
            musicInfoBean.setNumber(number);
            musicInfoBean.setPic(pic);
            musicInfoBean.setClasses(classese);
            musicInfoBean.setType(typee);
            musicInfoBean.setGroup(groupss);
            musicInfoBean.setName(name);
            musicInfoBean.setSinger(singer);
            musicInfoBean.setIscollect(iscollect);
            musicInfoBean.setIsplay(isplay);
            musicInfoBean.setIsrecently(isrecently);
            mMusicBeans.add(musicInfoBean);
            cursor.moveToNext();
        }
        cursor.close();
        return mMusicBeans;

    }



    /**
     * Reads every catalogue row through the shared handle into a new bean per row, in whatever
     * order the query returns, since no ORDER BY is given.
     */
    public ArrayList<MusicInfoBean> getAllMusic() {
        if(db==null){
            db=this.getWritableDatabase();
        }
        Cursor cursor=db.query(TABLE_MUSICS,null,null,null,null,null,null);
        ArrayList<MusicInfoBean> musics=new ArrayList<MusicInfoBean>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            int id=cursor.getInt(cursor.getColumnIndex("id"));
            int number=cursor.getInt(cursor.getColumnIndex("number"));
            int pic=cursor.getInt(cursor.getColumnIndex("pic"));
             String classese=cursor.getString(cursor.getColumnIndex("classes"));
            String typee=cursor.getString(cursor.getColumnIndex("type"));
            String groupss=cursor.getString(cursor.getColumnIndex("groups"));
            String name=cursor.getString(cursor.getColumnIndex("name"));
            String singer=cursor.getString(cursor.getColumnIndex("singer"));
            String iscollect=cursor.getString(cursor.getColumnIndex("iscollect"));
            String isplay=cursor.getString(cursor.getColumnIndex("isplay"));
             String isrecently=cursor.getString(cursor.getColumnIndex("isrecently"));
            MusicInfoBean musicInfoBean=new MusicInfoBean();
            musicInfoBean.setId(id);
            musicInfoBean.setNumber(number);
            musicInfoBean.setPic(pic);
            musicInfoBean.setClasses(classese);
            musicInfoBean.setType(typee);
            musicInfoBean.setGroup(groupss);
            musicInfoBean.setName(name);
            musicInfoBean.setSinger(singer);
            musicInfoBean.setIscollect(iscollect);
            musicInfoBean.setIsplay(isplay);
            musicInfoBean.setIsrecently(isrecently);
             musics.add(musicInfoBean);
            cursor.moveToNext();
        }
        cursor.close();
        return musics;
    }



    /**
     * Removes every favourite row with that number, so duplicates left by repeated addMusicLove
     * calls go together.
     */
    public void deleteLove(String index){
        if(db==null){
            db=this.getWritableDatabase();
        }
        db.delete(TABLE_LOVE, "number=?", new String[]{index});
    }

    /**
     * Appends without checking whether the number is already a favourite.
     */
    public void addMusicLove(ContentValues contentValues){
        if(db==null){
            db=this.getWritableDatabase();
        }
        db.insert(TABLE_LOVE,null,contentValues);
    }

    /**
     * Walks the cursor from its last row back to the first, so the list is the reverse of query
     * order. On an empty table, moveToLast returns false and the cursor stays before the first
     * row, so the loop is skipped and an empty list is returned.
     */
    public ArrayList<MusicInfoBean> getAllMusicLove() {
        if(db==null){
            db=this.getWritableDatabase();
        }
        Cursor cursor=db.query(TABLE_LOVE,null,null,null,null,null,null);
        ArrayList<MusicInfoBean> musics=new ArrayList<MusicInfoBean>();
        cursor.moveToLast();
        while(!cursor.isBeforeFirst()){
            int id=cursor.getInt(cursor.getColumnIndex("id"));
            int number=cursor.getInt(cursor.getColumnIndex("number"));
            int pic=cursor.getInt(cursor.getColumnIndex("pic"));
            String classese=cursor.getString(cursor.getColumnIndex("classes"));
            String typee=cursor.getString(cursor.getColumnIndex("type"));
            String groupss=cursor.getString(cursor.getColumnIndex("groups"));
            String name=cursor.getString(cursor.getColumnIndex("name"));
            String singer=cursor.getString(cursor.getColumnIndex("singer"));
            String iscollect=cursor.getString(cursor.getColumnIndex("iscollect"));
            String isplay=cursor.getString(cursor.getColumnIndex("isplay"));
            String isrecently=cursor.getString(cursor.getColumnIndex("isrecently"));
            MusicInfoBean musicInfoBean=new MusicInfoBean();
            musicInfoBean.setId(id);
            musicInfoBean.setNumber(number);
            musicInfoBean.setPic(pic);
            musicInfoBean.setClasses(classese);
            musicInfoBean.setType(typee);
            musicInfoBean.setGroup(groupss);
            musicInfoBean.setName(name);
            musicInfoBean.setSinger(singer);
            musicInfoBean.setIscollect(iscollect);
            musicInfoBean.setIsplay(isplay);
            musicInfoBean.setIsrecently(isrecently);
            musics.add(musicInfoBean);
            cursor.moveToPrevious();
        }
        cursor.close();
        return musics;
    }





    /**
     * Appends a recent entry; calling deleteRecently with the same number first keeps one row per
     * song.
     */
    public void addMusicRecently(ContentValues contentValues){
        if(db==null){
            db=this.getWritableDatabase();
        }
        db.insert(TABLE_RECENTLY,null,contentValues);
    }

    /**
     * Deletes every recently played row with that number.
     */
    public void deleteRecently(String index){
        if(db==null){
            db=this.getWritableDatabase();
        }
        db.delete(TABLE_RECENTLY, "number=?", new String[]{index});
    }

    /**
     * Same backward walk as getAllMusicLove, applied to the recently played table; an empty table
     * again yields an empty list.
     */
    public ArrayList<MusicInfoBean> getAllMusicRecetly() {
        if(db==null){
            db=this.getWritableDatabase();
        }
        Cursor cursor=db.query(TABLE_RECENTLY,null,null,null,null,null,null);
        ArrayList<MusicInfoBean> musics=new ArrayList<MusicInfoBean>();
        cursor.moveToLast();
        while(!cursor.isBeforeFirst()){
            int id=cursor.getInt(cursor.getColumnIndex("id"));
            int number=cursor.getInt(cursor.getColumnIndex("number"));
            int pic=cursor.getInt(cursor.getColumnIndex("pic"));
            String classese=cursor.getString(cursor.getColumnIndex("classes"));
            String typee=cursor.getString(cursor.getColumnIndex("type"));
            String groupss=cursor.getString(cursor.getColumnIndex("groups"));
            String name=cursor.getString(cursor.getColumnIndex("name"));
            String singer=cursor.getString(cursor.getColumnIndex("singer"));
            String iscollect=cursor.getString(cursor.getColumnIndex("iscollect"));
            String isplay=cursor.getString(cursor.getColumnIndex("isplay"));
            String isrecently=cursor.getString(cursor.getColumnIndex("isrecently"));
           MusicInfoBean musicInfoBean=new MusicInfoBean();
            musicInfoBean.setId(id);
            musicInfoBean.setNumber(number);
            musicInfoBean.setPic(pic);
            musicInfoBean.setClasses(classese);
            musicInfoBean.setType(typee);
            musicInfoBean.setGroup(groupss);
            musicInfoBean.setName(name);
            musicInfoBean.setSinger(singer);
            musicInfoBean.setIscollect(iscollect);
            musicInfoBean.setIsplay(isplay);
            musicInfoBean.setIsrecently(isrecently);
            musics.add(musicInfoBean);
            cursor.moveToPrevious();
        }
        cursor.close();
        return musics;
    }


    /**
     * Looks up by number on a caller-supplied handle; the parameter shadows the static field,
     * which is neither read nor changed. The int is quoted into the clause, so 5 gives number='5',
     * which SQLite compares as 5 under the column's integer affinity. The last match wins, and no
     * match returns a bean with no setter called.
     */
    public MusicInfoBean getMusic(SQLiteDatabase db, int index){
        Cursor cursor=db.query(TABLE_MUSICS,null,"number="+"'"+index+"'",null,null,null,null);
         MusicInfoBean musicInfoBean=new MusicInfoBean();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            int id=cursor.getInt(cursor.getColumnIndex("id"));
            int number=cursor.getInt(cursor.getColumnIndex("number"));
            int pic=cursor.getInt(cursor.getColumnIndex("pic"));
            String classese=cursor.getString(cursor.getColumnIndex("classes"));
            String typee=cursor.getString(cursor.getColumnIndex("type"));
            String groupss=cursor.getString(cursor.getColumnIndex("groups"));
            String name=cursor.getString(cursor.getColumnIndex("name"));
            String singer=cursor.getString(cursor.getColumnIndex("singer"));
            String iscollect=cursor.getString(cursor.getColumnIndex("iscollect"));
            String isplay=cursor.getString(cursor.getColumnIndex("isplay"));
            String isrecently=cursor.getString(cursor.getColumnIndex("isrecently"));
             musicInfoBean.setId(id);
            musicInfoBean.setNumber(number);
            musicInfoBean.setPic(pic);
            musicInfoBean.setClasses(classese);
            musicInfoBean.setType(typee);
            musicInfoBean.setGroup(groupss);
            musicInfoBean.setName(name);
            musicInfoBean.setSinger(singer);
            musicInfoBean.setIscollect(iscollect);
            musicInfoBean.setIsplay(isplay);
            musicInfoBean.setIsrecently(isrecently);
            cursor.moveToNext();
        }
        cursor.close();
        return musicInfoBean;
    }

    /**
     * Substring search on name: the argument is bound inside % wildcards, and SQLite's LIKE
     * ignores ASCII case by default, so "love" matches "Lovely". A % or _ in the argument also
     * acts as a wildcard, an empty string matches every non-null name, and a null argument becomes
     * the text "%null%".
     */
    public ArrayList<MusicInfoBean> getMusicByName(SQLiteDatabase database , String name){
        Cursor cursor=database.query(TABLE_MUSICS,null,"name "+"like ?",new String[] {"%"+name+"%"},null,null,null);
        ArrayList<MusicInfoBean> musics=new ArrayList<MusicInfoBean>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            int id=cursor.getInt(cursor.getColumnIndex("id"));
            int number=cursor.getInt(cursor.getColumnIndex("number"));
            int pic=cursor.getInt(cursor.getColumnIndex("pic"));
             String classese=cursor.getString(cursor.getColumnIndex("classes"));
            String typee=cursor.getString(cursor.getColumnIndex("type"));
            String groupss=cursor.getString(cursor.getColumnIndex("groups"));
            String name1=cursor.getString(cursor.getColumnIndex("name"));
            String singer=cursor.getString(cursor.getColumnIndex("singer"));
            String iscollect=cursor.getString(cursor.getColumnIndex("iscollect"));
            String isplay=cursor.getString(cursor.getColumnIndex("isplay"));
             String isrecently=cursor.getString(cursor.getColumnIndex("isrecently"));
          MusicInfoBean musicInfoBean=new MusicInfoBean();
            musicInfoBean.setId(id);
            musicInfoBean.setNumber(number);
            musicInfoBean.setPic(pic);
            musicInfoBean.setClasses(classese);
            musicInfoBean.setType(typee);
            musicInfoBean.setGroup(groupss);
            musicInfoBean.setName(name1);
            musicInfoBean.setSinger(singer);
            musicInfoBean.setIscollect(iscollect);
            musicInfoBean.setIsplay(isplay);
            musicInfoBean.setIsrecently(isrecently);
                musics.add(musicInfoBean);
            cursor.moveToNext();
        }
        cursor.close();
        return musics;
    }

    /**
     * Exact match on name through the given handle. = uses SQLite's default binary comparison, so
     * case and spacing must match exactly. A null name becomes the text "null" through
     * String.valueOf.
     */
    public ArrayList<MusicInfoBean> getMusicBySearchName(SQLiteDatabase database , String name){
        Cursor cursor=database.query(TABLE_MUSICS,null,"name"+"=?",new String[] {String.valueOf(name)},null,null,null);
        ArrayList<MusicInfoBean> musics=new ArrayList<MusicInfoBean>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            int id=cursor.getInt(cursor.getColumnIndex("id"));
            int number=cursor.getInt(cursor.getColumnIndex("number"));
            int pic=cursor.getInt(cursor.getColumnIndex("pic"));
            String classese=cursor.getString(cursor.getColumnIndex("classes"));
            String typee=cursor.getString(cursor.getColumnIndex("type"));
            String groupss=cursor.getString(cursor.getColumnIndex("groups"));
            String name1=cursor.getString(cursor.getColumnIndex("name"));
            String singer=cursor.getString(cursor.getColumnIndex("singer"));
            String iscollect=cursor.getString(cursor.getColumnIndex("iscollect"));
            String isplay=cursor.getString(cursor.getColumnIndex("isplay"));
            String isrecently=cursor.getString(cursor.getColumnIndex("isrecently"));
            MusicInfoBean musicInfoBean=new MusicInfoBean();
            musicInfoBean.setId(id);
            musicInfoBean.setNumber(number);
            musicInfoBean.setPic(pic);
            musicInfoBean.setClasses(classese);
            musicInfoBean.setType(typee);
            musicInfoBean.setGroup(groupss);
            musicInfoBean.setName(name1);
            musicInfoBean.setSinger(singer);
            musicInfoBean.setIscollect(iscollect);
            musicInfoBean.setIsplay(isplay);
            musicInfoBean.setIsrecently(isrecently);
            musics.add(musicInfoBean);
            cursor.moveToNext();
        }
        cursor.close();
        return musics;
    }


    /**
     * Builds the same quoted three-column filter as getMusicByid and reads the matching catalogue
     * rows through the shared handle; an empty list means no row matched.
     */
    public ArrayList<MusicInfoBean> query(int classes,int type,int groups){
        String where="classes"+"="+"'"+classes+"'"+" "+"and"+" "+"type"+"="+"'"+type+"'"+" "+"and"+" "+"groups"+"="+"'"+groups+"'";
        if(db==null){
            db=this.getWritableDatabase();
        }
        Cursor cursor=db.query(TABLE_MUSICS,null,where,null,null,null,null);
        ArrayList<MusicInfoBean> mMusicBeans=new ArrayList<MusicInfoBean>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            int id=cursor.getInt(cursor.getColumnIndex("id"));
            int number=cursor.getInt(cursor.getColumnIndex("number"));
            int pic=cursor.getInt(cursor.getColumnIndex("pic"));
            String classese=cursor.getString(cursor.getColumnIndex("classes"));
            String typee=cursor.getString(cursor.getColumnIndex("type"));
            String groupss=cursor.getString(cursor.getColumnIndex("groups"));
            String name=cursor.getString(cursor.getColumnIndex("name"));
            String singer=cursor.getString(cursor.getColumnIndex("singer"));
            String iscollect=cursor.getString(cursor.getColumnIndex("iscollect"));
            String isplay=cursor.getString(cursor.getColumnIndex("isplay"));
            String isrecently=cursor.getString(cursor.getColumnIndex("isrecently"));
            MusicInfoBean musicInfoBean=new MusicInfoBean();
            musicInfoBean.setId(id);
            musicInfoBean.setNumber(number);
            musicInfoBean.setPic(pic);
            musicInfoBean.setClasses(classese);
            musicInfoBean.setType(typee);
            musicInfoBean.setGroup(groupss);
            musicInfoBean.setName(name);
            musicInfoBean.setSinger(singer);
            musicInfoBean.setIscollect(iscollect);
            musicInfoBean.setIsplay(isplay);
            musicInfoBean.setIsrecently(isrecently);
            mMusicBeans.add(musicInfoBean);
            cursor.moveToNext();
        }
        cursor.close();
        return mMusicBeans;

    }


    /**
     * Full catalogue scan on a caller-supplied handle, such as the one initDBManager returns. The
     * static field is neither read nor changed, and the caller keeps ownership of the handle and
     * closes it.
     */
    public ArrayList<MusicInfoBean> getAllMusic(SQLiteDatabase database) {
        Cursor cursor=database.query(TABLE_MUSICS,null,null,null,null,null,null);
        ArrayList<MusicInfoBean> musics=new ArrayList<MusicInfoBean>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            int id=cursor.getInt(cursor.getColumnIndex("id"));
            int number=cursor.getInt(cursor.getColumnIndex("number"));
            int pic=cursor.getInt(cursor.getColumnIndex("pic"));
            String classese=cursor.getString(cursor.getColumnIndex("classes"));
            String typee=cursor.getString(cursor.getColumnIndex("type"));
            String groupss=cursor.getString(cursor.getColumnIndex("groups"));
            String name=cursor.getString(cursor.getColumnIndex("name"));
            String singer=cursor.getString(cursor.getColumnIndex("singer"));
            String iscollect=cursor.getString(cursor.getColumnIndex("iscollect"));
            String isplay=cursor.getString(cursor.getColumnIndex("isplay"));
            String isrecently=cursor.getString(cursor.getColumnIndex("isrecently"));
            MusicInfoBean musicInfoBean=new MusicInfoBean();
            musicInfoBean.setId(id);
            musicInfoBean.setNumber(number);
            musicInfoBean.setPic(pic);
            musicInfoBean.setClasses(classese);
            musicInfoBean.setType(typee);
            musicInfoBean.setGroup(groupss);
            musicInfoBean.setName(name);
            musicInfoBean.setSinger(singer);
            musicInfoBean.setIscollect(iscollect);
            musicInfoBean.setIsplay(isplay);
            musicInfoBean.setIsrecently(isrecently);
            musics.add(musicInfoBean);
            cursor.moveToNext();
        }
        cursor.close();
        return musics;
    }





}
