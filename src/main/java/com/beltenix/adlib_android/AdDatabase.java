/*
 * Persists the ad library's state in a SQLite database: recent ads and click records, cached ad
 * images, server messages, system key/value pairs, package scan records, and download jobs with
 * their per-segment progress. getInstance hands out one of at most two cached instances and
 * creates the tables when it first builds each one. After that each method opens the database
 * itself, so callers need no setup and no call order. Download jobs move through _status 0 (queued
 * or reset), 1 (done) and -1 (failed), and the list and lookup methods filter on those values.
 * Segment rows in downloadinfos are tied to a job only by sharing its _url.
 */
package com.beltenix.adlib_android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beltenix.download.AdEntry;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton SQLite helper for ads, clicks, images, messages, system values, scans and download
 * state. Several text columns are written through AdNetworkClient.encrypt and read back through
 * AdNetworkClient.decrypt. A new reader of such a column has to use the matching call.
 */
public final class AdDatabase extends AbstractDbHelper {
        /**
         * Shared instance returned for any non-null name passed to getInstance.
         */
        private static AdDatabase _namedInstance = null;
        /**
         * Shared instance for the default "beltenix.db" file, returned when getInstance gets a
         * null name.
         */
        private static AdDatabase _defaultInstance = null;

        /**
         * Plain construction. The byte overload below is the one getInstance uses.
         */
        private AdDatabase(Context ctx, String name) {
                super(ctx, name);
        }

        /**
         * The unused byte only tells this overload apart from the two-argument one. It runs
         * onCreate at once on the writable database, so the tables exist before getInstance
         * returns. The IF NOT EXISTS clauses make this harmless on a file that already has them.
         */
        private AdDatabase(Context ctx, String name, byte unused) {
                this(ctx, name);
                this.onCreate(this.getWritableDatabase());
        }

        /**
         * Synchronized, so two threads cannot both build the same instance. Any non-null name maps
         * to one shared instance: the first non-null name picks the file, and a later call with a
         * different name still gets that instance. ctx is only used when an instance is first
         * built.
         */
        public static synchronized AdDatabase getInstance(Context ctx,
                        String name) {

                if (name != null) {
                        if (_namedInstance == null) {

                                _namedInstance = new AdDatabase(ctx, name,
                                                (byte) 0);
                        }

                        return _namedInstance;
                } else {
                        if (_defaultInstance == null) {

                                _defaultInstance = new AdDatabase(ctx,
                                                "beltenix.db", (byte) 0);
                        }

                        return _defaultInstance;
                }
        }

        /**
         * All nine statements share one try block, so the first statement that fails skips every
         * one after it. The exception is printed and not rethrown.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS teleadadimg( ID integer primary key,imgName varchar,downloadTime date,imgData blob)");
                        db.execSQL(" create table if not exists teleadad(_id integer primary key autoincrement,_text string, _title string,_url string,_imgurl string,_appid string,_adtype int,_playtime int,_mid string,_areaid string)");
                        db.execSQL(" create table if not exists teleadclickad(_id integer primary key autoincrement,_text string, _aid string,_at string,_adtype string)");  
                        db.execSQL(" create table if not exists downloadlists(_id integer primary key autoincrement,_url string, _filename string,_packagename string,_downloaderename string,_savefilename string,_response string,_status int,_ci string,_ca string,_sec string)");  
                        db.execSQL(" create table if not exists  predownload(_id integer primary key autoincrement,_name string, _notification string)");
                        db.execSQL(" create table if not exists  downloadinfos(_id integer primary key autoincrement,_url string, _index int,_startpos int,_endpos int,_amount int)");
                        db.execSQL(" create table if not exists messageinfos(_id integer primary key autoincrement,_msg_id long, _msg string,_url string,_status int,_secsql string)");
                        db.execSQL(" create table if not exists systeminfo(_id integer primary key autoincrement,_title long, _content string)");
                        db.execSQL(" create table if not exists scaninfos(_id integer primary key autoincrement,_scan_id long, _package string,_status int,_downloader string,_param string,_sec string)");
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
        }

        /**
         * Drops each of the nine tables that onCreate creates and then rebuilds them empty, so
         * every stored ad, image, message, scan and download row is lost.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS teleadadimg");
                db.execSQL("DROP TABLE IF EXISTS teleadad");
                db.execSQL("DROP TABLE IF EXISTS downloadinfos");
                db.execSQL("DROP TABLE IF EXISTS messageinfos");
                db.execSQL("DROP TABLE IF EXISTS systeminfo");
                db.execSQL("DROP TABLE IF EXISTS downloadlists");
                db.execSQL("DROP TABLE IF EXISTS predownload");
                db.execSQL("DROP TABLE IF EXISTS teleadclickad");
                db.execSQL("DROP TABLE IF EXISTS scaninfos");
                this.onCreate(db);
        }

        /**
         * Removes rows whose _url equals ad.downloadUrl as given, trims the table, then inserts.
         * The new ad gets the highest _id, and getLatestAd relies on that to find the newest ad.
         */
        public final void saveAd(AdInfo ad) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL("delete from teleadad where _url =? ",
                                new Object[] { ad.downloadUrl });

                int count = 0;
                Cursor cursor = db.rawQuery(
                                "select _id from teleadad order by _id asc",
                                null);
                // keep at most 20 ads: drop the oldest one
                if (cursor != null){ 
                    count = cursor.getCount();
                    // Checked before the insert, so a full table of 20 loses its smallest _id and
                    // ends at 20 again. For example, ids 3..22 become 4..23. Only one row is
                    // removed per call.
                    if (count >= 20) {
                        cursor.moveToFirst();
                        String mValue = cursor.getString(0);
                        // _id is an integer primary key, so the concatenated text is a plain
                        // numeric literal.
                        db.execSQL("delete from teleadad where _id = "
                                        + mValue);
                }
                }
                cursor.close();
                // The mapping is positional and does not follow the column names. clickUrl goes to
                // _text, getSignature to _title, getDownloadUrl to _url, getImageUrl to _imgurl,
                // getActionType to _adtype and getDisplaySeconds to _playtime.
                db.execSQL(
                                "insert into teleadad(_text, _title,_url,_imgurl,_adtype,_playtime,_appid,_mid,_areaid) values(?,?,?,?,?,?,?,?,?)",
                                new Object[] { ad.clickUrl,
                                                ad.getSignature(),
                                                AdNetworkClient.encrypt(ad
                                                                .getDownloadUrl()),
                                                ad.getImageUrl(),
                                                ad.getActionType(),
                                                ad.getDisplaySeconds(),
                                                AdNetworkClient.encrypt(ad
                                                                .getAppId()),
                                                AdNetworkClient.encrypt(ad
                                                                .getMediaId()),
                                                AdNetworkClient.encrypt(ad
                                                                .getAreaId()) });
        }
        /**
         * Uses the same trim-then-insert scheme as saveAd, with a cap of 20 rows. _aid gets the
         * static AdInfo.getAdType() and _adtype gets this ad's action type, both as decimal
         * strings, so action type 3 is stored as "3". at is stored as given, and nothing in this
         * row is encrypted.
         */
        public final void saveClickAd(AdInfo ad,String at) {
            SQLiteDatabase db = this.getWritableDatabase();
            int count = 0;
            Cursor cursor = db.rawQuery(
                            "select _id from teleadclickad order by _id asc",
                            null);
            // keep at most 20 clicks: drop the oldest one
            if (cursor != null){ 
                count = cursor.getCount();
                if (count >= 20) {
                    cursor.moveToFirst();
                    String mValue = cursor.getString(0);
                    db.execSQL("delete from teleadclickad where _id = "
                                    + mValue);
            }
            }
            cursor.close();
            db.execSQL(
                            "insert into teleadclickad(_text, _aid,_at,_adtype) values(?,?,?,?)",
                            new Object[] { ad.clickUrl,
                                            Integer.valueOf(AdInfo.getAdType()).toString(),
                                            at,Integer.valueOf(ad.getActionType()).toString() });
    }
        /**
         * Each call appends a row with _status 0, which getUnreadMessages treats as unread. The
         * map is read at the keys "msg", "url" and "sec", and each value is cast to String, so a
         * value of any other type throws ClassCastException. _msg_id is not unique, so saving one
         * id twice keeps two rows.
         */
        public final void saveMessage(Long msgId, HashMap map) {

                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(
                                "insert into messageinfos(_msg_id,_msg,_url,_status,_secsql) values (?,?,?,?,?) ",
                                new Object[] { msgId,
                                                AdNetworkClient.encrypt((String)map.get("msg")),
                                                AdNetworkClient.encrypt((String)map.get("url")),
                                                Integer.valueOf(0),
                                                AdNetworkClient.encrypt((String)map.get("sec"))});
        }
        /**
         * Sets _status 1 on every row with this id, which hides them from getUnreadMessages.
         */
        public final void markMessageRead(Long msgId) {

                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(
                                "update messageinfos set _status = 1 where _msg_id =? ",
                                new Object[] { msgId });
        }
        /**
         * Restores _status 0, so the rows show up in getUnreadMessages again.
         */
        public final void markMessageUnread(Long msgId) {

                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(
                                "update messageinfos set _status = 0 where _msg_id =? ",
                                new Object[] { msgId });
        }
        /**
         * Removes every row with this id, whether read or not.
         */
        public final void deleteMessage(Long msgId) {

                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL("delete from messageinfos where _msg_id=? ",
                                new Object[] { msgId });
        }
        /**
         * Returns a map from _msg_id (a Long) to a map with the keys "msg", "url" and "sec", each
         * value decrypted. "sec" comes from the _secsql column. Rows that share one id collapse to
         * the last row read, and an empty table gives an empty map.
         */
        public final HashMap getUnreadMessages()
        {
                HashMap messages = new HashMap();
                SQLiteDatabase db = this.getReadableDatabase();

                Cursor cursor = db.rawQuery("select _msg_id, " + "_msg,_url,_secsql"
                                + " from " + "messageinfos"
                                + " where _status = 0 ", null);

                while (cursor.moveToNext()) {
                        HashMap params = new HashMap();
                        
                        params.put("msg" , AdNetworkClient.decrypt(cursor.getString(cursor
                                        .getColumnIndex("_msg"))));
                        params.put("url" , AdNetworkClient.decrypt(cursor.getString(cursor
                                        .getColumnIndex("_url"))));
                        params.put("sec" , AdNetworkClient.decrypt(cursor.getString(cursor
                                        .getColumnIndex("_secsql"))));

                        messages.put(
                                        cursor.getLong(cursor
                                                        .getColumnIndex("_msg_id")),
                                        params);


                }
                cursor.close();

                return messages;
        }
        /**
         * Title and content are both stored encrypted. getSystemInfos and getSystemInfo decrypt
         * them when reading back.
         */
        public final void saveSystemInfo(String title,String content) {

                SQLiteDatabase db = this.getWritableDatabase();
                // Delete-then-insert keeps one row per stored title. Both statements use the same
                // encrypt(title), so the delete matches what an earlier call inserted.
                db.execSQL("delete from systeminfo where _title=? ",
                                new Object[] { AdNetworkClient.encrypt(title) });
                db.execSQL(
                                "insert into systeminfo(_title,_content) values (?,?) ",
                                new Object[] { AdNetworkClient.encrypt(title), AdNetworkClient.encrypt(content) });
        }

        /**
         * Rebuilds the whole map from the table on every call. Keys are decrypt(_title), so title
         * must be given in that form. null means there is no such title or its content is null.
         */
        public final String getSystemInfo(String title) {

                HashMap infos = this.getSystemInfos();
                // containsKey is checked first, but get would also return null for a missing key,
                // so both branches give null in that case.
                if (infos.containsKey(title)) {
                        return (String) infos.get(title);
                } else {
                        return null;
                }

        }
        /**
         * Reads the whole table on every call. Titles that decrypt to the same text collapse to
         * the last row read. It opens the writable database although it only reads.
         */
        public final HashMap getSystemInfos() {
                HashMap infos = new HashMap();
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery("select " + "_title, _content"
                                + " from " + "systeminfo" + " ", null);
                while (cursor.moveToNext()) {
                        infos.put(AdNetworkClient.decrypt(cursor.getString(cursor
                                        .getColumnIndex("_title"))), AdNetworkClient.decrypt(cursor
                                        .getString(cursor
                                                        .getColumnIndex("_content"))));
                }
                cursor.close();
                return infos;
        }
        /**
         * Runs two independent steps, an insert and then a trim. If the insert fails, its
         * exception is swallowed without output and the trim still runs.
         */
        public final void saveAdImage(String adImageName,byte[] imgData) {
            try
            {
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("imgName",adImageName);
            // Formats the current time in the default time zone and stores it as text in the date
            // column.
            SimpleDateFormat sdfDt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strDateTime=sdfDt.format(new Date());
            cv.put("downloadTime",strDateTime);
            cv.put("imgData",imgData);
            // Passing "ID" as the null-column hack lets the insert go ahead even if cv were empty.
            // SQLite assigns ID itself because it is the integer primary key.
            db.insert("teleadadimg",
                "ID",cv);     
            }catch(Exception ex){
            }
            try{
            SQLiteDatabase db = this.getWritableDatabase();
            // Selects every column, so index 0 below is ID, the first declared column.
            Cursor cursor = db.query("teleadadimg", null, null, null, null,
                    null, null);
            // Counted after the insert, so the check below turns 21 rows into 20. Only one row is
            // removed per call.
            int count = cursor.getCount();

            // keep at most 20 images: drop the first stored one
            if (count > 20) {
                cursor.moveToFirst();
                int index = 0;
            String mValue = cursor.getString(index);
            
            db.execSQL(
                    "delete from teleadadimg where ID = " + mValue);
            }
            if (cursor != null) {
            cursor.close();
            }
            }catch(Exception ex)
            {
            ex.printStackTrace();
            }

        }
        /**
         * Returns true when at least one row has this imgName. Any exception leaves the answer
         * false, and the result is logged either way.
         */
        public final boolean hasAdImage(String name)
        {
            boolean hasImage=false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.query("teleadadimg", null, "imgName=?",
                    new String[] { name }, null, null, null);
            if (cursor != null && cursor.getCount() > 0)
                hasImage = true;
            else
                hasImage = false;
            if (cursor != null) {
                cursor.close();
            } 
       
    } catch (Exception e) {
        e.printStackTrace();
        
    } 
        if(hasImage)
            Log.v("Beltenix SDK 2.2", "Ad Image already exists");
        else
            Log.v("Beltenix SDK 2.2", "Ad Image does not exists");    
        return hasImage;
        }
        /**
         * Returns the imgData blob of the first row with this name, or null when there is no such
         * row or the query throws. imgName is not unique, so two saveAdImage calls with one name
         * keep both rows.
         */
        public final byte[] getAdImage(String name) {
            byte[] imgData = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.query("teleadadimg", new String[] { "imgData" }, "imgName=?",
                    new String[] { name }, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    imgData = cursor.getBlob(0);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgData;
        }
        /**
         * Returns the status it stores. A new package gets 1 when addWait is true and 0 otherwise.
         * A package already present keeps its old status: an existing row with 0 and addWait true
         * still stores and returns 0. params is encrypted, while sec is stored as given.
         */
        public final int saveScan(long scanId, String pkg, String name,
                        boolean addWait, String params, String sec) {

                SQLiteDatabase db = this.getWritableDatabase();
                // String.valueOf turns a null pkg into the text "null", and that text is what gets
                // matched.
                Cursor cursor = db.rawQuery(
                    "select * from scaninfos where _package = ?", new String[] { String.valueOf(pkg) });
                int status=1;
                if (!addWait)
                    status=0;
                // an already known package keeps its status and is replaced
                if (cursor != null && cursor.moveToNext()) {
                    status = cursor.getInt(cursor
                    .getColumnIndex("_status"));
                    db.execSQL("delete from scaninfos where _package = ?",
                    new Object[] { String.valueOf(pkg) });
                }
                // An SQLException from the insert is printed and not thrown, and the caller still
                // gets status.
                try{
                db.execSQL(
                    "insert into scaninfos(_scan_id, _package,_downloader,_status,_param,_sec) values (?,?,?,?,?,?)",
                    new Object[] { scanId, pkg, name, status,
                                    AdNetworkClient.encrypt(params), sec });
                }catch(SQLException ex){
                ex.printStackTrace();
                }
                cursor.close();
                return status;
        }
        /**
         * Keyed by _downloader, so two scans with the same downloader keep only the last row read.
         * _status is returned as its decimal string, so 1 becomes "1". _param goes through
         * decrypt, while _sec is returned as stored.
         */
        public final HashMap getScanInfos() {
                HashMap infos = new HashMap();
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery(
                                "select _scan_id, _package,_downloader,_status,_param,_sec from " + "scaninfos",
                                null);
                while (cursor.moveToNext()) {
                    HashMap info = new HashMap();
                    // _scan_id is read with getLong and turned into text, so scan id 42 is put as
                    // "42".
                    info.put("scan", ((Long)cursor.getLong(cursor
                    .getColumnIndex("_scan_id"))).toString());
                    info.put("status", ((Long)cursor.getLong(cursor
                                    .getColumnIndex("_status"))).toString());
                    info.put("pkg", cursor.getString(cursor
                                    .getColumnIndex("_package")));
                    info.put("pam",AdNetworkClient.decrypt(cursor.getString(cursor
                                    .getColumnIndex("_param"))));
                    info.put("sec", cursor.getString(cursor
                                    .getColumnIndex("_sec")));
                    infos.put(cursor.getString(cursor
                                    .getColumnIndex("_downloader")), info);
                }
                cursor.close();
                return infos;
        }
        /**
         * Removes every row with this _scan_id, whatever its package.
         */
        public final void deleteScan(long scanId) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL("delete from scaninfos where _scan_id = ? ", new Object[]{scanId});
        }
        /**
         * Removes each predownload row whose _notification equals the argument exactly.
         */
        public final void deletePredownload(String notification) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL("delete from predownload where _notification = ? ", new Object[]{notification});
        }
        /**
         * count(*) always yields one row, so count stays 0 only when the table is empty.
         */
        public final boolean isPredownloadEmpty() {
                int count = 0;
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery(
                                "select count(*) as c from predownload ", null);
                if (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                }
                cursor.close();
                return count == 0;
                
        }
        /**
         * Returns true when a row with this url already exists, and in that case writes nothing.
         * Otherwise it inserts a job with _status 0 and returns false, even if the insert threw
         * and was only printed. url, name and res are stored as given; ca, ci and sec are
         * encrypted. _packagename and _savefilename stay null until updatePackageName and
         * updateSaveFileName fill them.
         */
        public final boolean addDownloadList(String url,String name,String file,String res,String ca,String ci,String sec) {
                boolean existed = true;
                int count = 0;

                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery(
                                "select count(*) as c from downloadlists where _url = ?",
                                new String[] { String.valueOf(url) });

                if (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                }
                cursor.close();
                if (count == 0) {
                    
                    try{
                        // file.getBytes() uses the platform default charset and the bytes are
                        // decoded as UTF-8, so the name is unchanged where the default is UTF-8,
                        // as on Android. name goes to _downloaderename, the column the status,
                        // remove and lookup-by-name methods match on.
                        db.execSQL(
                                "insert into downloadlists(_url, _filename,_downloaderename,_response,_status,_ca,_ci,_sec) values (?,?,?,?,0,?,?,?) ",
                                new Object[] { url, new String(file.getBytes(),"UTF-8"), name,res,AdNetworkClient.encrypt(ca),AdNetworkClient.encrypt(ci),AdNetworkClient.encrypt(sec) });
                    }catch(SQLException ex){
                        ex.printStackTrace();
                    }catch(UnsupportedEncodingException ex){
                        ex.printStackTrace();
                    }
                    // Set whether or not the insert succeeded.
                    existed = false;
                }
                return existed;
        }
        
        /**
         * Updates every row with this url. If no row has it, nothing changes.
         */
        public final void updateSaveFileName(String url,String file) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(
                                "update downloadlists set _savefilename = ? where _url =? ",
                                new Object[] {file, url});
                
        }
        /**
         * url is compared with _url. Returns true when no segment rows are stored for that URL.
         */
        public final boolean isDownloadInfoAbsent(String url) {
                // count(*) always returns one row, so count is 0 exactly when no segment row has
                // this url.
                int count = 0;
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery(
                                "select count(*) as c from downloadinfos where _url = ?",
                                new String[] { String.valueOf(url) });
                if (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                }
                cursor.close();
                return count == 0;
                
        }
        /**
         * Appends one segment row per element, each as its own statement, so an exception partway
         * through leaves the earlier rows stored. Each element must be an AdEntry or the cast
         * throws. Rows already stored for the url are kept, so calling this twice with one list
         * stores each segment twice.
         */
        public final void saveDownloadInfos(List runningList) {
                Iterator iterator = runningList.iterator();

                AdEntry info;
                while(iterator.hasNext()) {
                    info = (AdEntry)iterator.next();
                        SQLiteDatabase db = this.getWritableDatabase();
                        db.execSQL(
                                        "insert into downloadinfos(_url, _index,_startpos,_endpos,_amount) values(?,?,?,?,?)",
                                        new Object[] { info.url, info.index,
                                                        info.startPos, info.endPos, info.amount });
                }
        }
        /**
         * The addition happens inside SQL, so reading and writing _amount take one statement:
         * _amount 4096 with slice 1024 becomes 5120. It matches on both url and segment index, and
         * a row that does not match is left unchanged.
         */
        public final void addDownloadAmount(String url,int index,int slice) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(
                            "update downloadinfos set _amount = _amount + ? where _url=? and _index =  ?",
                            new Object[] { slice, url, index});
            
    }
        /**
         * Removes all segment rows of this url.
         */
        public final void deleteDownloadInfo(String url) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(
                            "delete from downloadinfos where _url = ? ",
                            new Object[] { url });
    }
        /**
         * Status 1 marks a finished job: getCompletedDownloads and getDownloaderName then see it,
         * and getPendingDownloads no longer does. Every row with this name is updated.
         */
        public final void markDownloadDone(String name) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(
                                "update downloadlists set _status = 1 where _downloaderename =? ",
                                new Object[] {name });
                
        }
        /**
         * -1 is not 1, so a failed job still appears in getPendingDownloads.
         */
        public final void markDownloadFailed(String name) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL(
                                "update downloadlists set _status = -1 where _downloaderename =? ",
                                new Object[] {name });
        }
        /**
         * Returns the job to the 0 status that addDownloadList inserts.
         */
        public final void resetDownloadStatus(String name) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("update downloadlists set _status = 0 where _downloaderename =? ",
                            new Object[] { name });
    }
        /**
         * The highest _id belongs to the most recent saveAd insert, so the first row of the
         * descending order is the newest ad. Returns null when the table is empty. Decrypts the
         * four columns saveAd encrypts and reads the rest as stored, reversing its positional
         * column mapping.
         */
        public final AdInfo getLatestAd() {
                AdInfo ad = null;
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db
                                .rawQuery(
                                                "select _id ,_text, _title,_url,_imgurl,_adtype,_playtime,_appid,_mid,_areaid from teleadad order by _id desc",
                                                null);
                if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        ad = new AdInfo();
                        ad.setClickUrl(cursor.getString(cursor
                                        .getColumnIndex("_text")));
                        ad.setSignature(cursor.getString(cursor
                                        .getColumnIndex("_title")));
                        ad.setDownloadUrl(AdNetworkClient.decrypt(cursor.getString(cursor
                                        .getColumnIndex("_url"))));
                        ad.setImageUrl(cursor.getString(cursor
                                        .getColumnIndex("_imgurl")));
                        ad.setActionType(cursor.getInt(cursor
                                        .getColumnIndex("_adtype")));
                        ad.setDisplaySeconds(cursor.getInt(cursor
                                        .getColumnIndex("_playtime")));
                        ad.setAppId(AdNetworkClient.decrypt(cursor.getString(cursor
                                        .getColumnIndex("_appid"))));
                        ad.setMediaId(AdNetworkClient.decrypt(cursor.getString(cursor
                                        .getColumnIndex("_mid"))));
                        ad.setAreaId(AdNetworkClient.decrypt(cursor.getString(cursor
                                        .getColumnIndex("_areaid"))));
                }
                cursor.close();

                return ad;
        }
        /**
         * Builds the collection newest first, and the value returned by add replaces ads on each
         * pass. An exception is swallowed, so the caller gets whatever was collected before it.
         */
        public final ClickAdCollection getClickAds() {
                ClickAdCollection ads = new ClickAdCollection();
                try{
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db
                                .rawQuery(
                                                "select _text, _aid,_at,_adtype from teleadclickad order by _id desc",
                                                null);

                while (cursor.moveToNext()) {
                        AdParams ad = new AdParams();
                        // The "aid", "at" and "adtype" values are the strings saveClickAd wrote.
                        ad.put("aid",cursor.getString(cursor
                                        .getColumnIndex("_aid")));
                        ad.put("at",cursor.getString(cursor
                                        .getColumnIndex("_at")));
                        ad.put("adtype",cursor.getString(cursor
                                        .getColumnIndex("_adtype")));
                        ads = ads.add(ad);
                        
                }
                cursor.close();
                }catch(Exception ex){
                }
                return ads;
        }
        /**
         * Sets the package name on every row with this url.
         */
        public final void updatePackageName(String url,String name) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(
                            "update downloadlists set _packagename = ? where _url =? ",
                            new Object[] { name,url });
    }
        /**
         * Only finished jobs (_status 1) count. Returns null when there is none, and the first row
         * when several share the url.
         */
        public final String getDownloaderName(String url) {
                String ret=null;
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery("select _downloaderename from downloadlists where _status = 1 and _url = ?"
                                , new String[] { String.valueOf(url) });
                if (cursor.getCount() != 0) {
                        // Get the value from the table.
                        cursor.moveToFirst();
                        ret = cursor
                                        .getString(cursor
                                                        .getColumnIndex("_downloaderename"));
                }
                cursor.close();
                
                return ret;
        }
        /**
         * Lists every job whose _status is not 1, that is queued (0) and failed (-1) ones.
         * entry.index is not set here. _ca, _ci and _sec are copied as stored, so they hold the
         * encrypted text written by addDownloadList.
         */
        public final List getPendingDownloads() {
                List list = new ArrayList();
                SQLiteDatabase db = this.getWritableDatabase();

                Cursor cursor = db
                                .rawQuery(
                                                "select _url, _filename,_packagename,_savefilename,_downloaderename,_response,_ca,_ci,_sec from "
                                                                + "downloadlists"
                                                                + " where _status != 1", null);

                while (cursor.moveToNext()) {
                        AdEntry entry = new AdEntry();
                        entry.url = cursor.getString(cursor
                                        .getColumnIndex("_url"));
                            try{
                                // The same default-charset-to-UTF-8 round trip as in
                                // addDownloadList.
                                entry.fileName=new String(cursor.getString(cursor.getColumnIndex("_filename")).getBytes(),"UTF-8");
                            }catch(UnsupportedEncodingException ex){
                                ex.printStackTrace();
                            }
                        entry.packageName=cursor
                                        .getString(cursor
                                                        .getColumnIndex("_packagename"));
                        entry.downloaderName = cursor.getString(cursor
                                        .getColumnIndex("_downloaderename"));
                        entry.saveFileName = cursor.getString(cursor
                                        .getColumnIndex("_savefilename"));
                        entry.ca=cursor.getString(cursor
                                        .getColumnIndex("_ca"));
                        entry.ci=cursor.getString(cursor
                                        .getColumnIndex("_ci"));
                        entry.sec=cursor.getString(cursor
                                        .getColumnIndex("_sec"));
                        list.add(entry);

                }
                cursor.close();
                
                return list;
        }
        /**
         * Deletes every job row with this downloader name. Its segment rows in downloadinfos are
         * keyed by url and are left as they are.
         */
        public final void removeDownload(String name) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(
                            "delete from downloadlists where _downloaderename =? ",
                            new Object[] { name });
    }
        /**
         * Returns finished jobs keyed by the row _id, which is placed in entry.index. Fields are
         * copied as stored, and _filename gets no charset round trip here.
         */
        public final HashMap getCompletedDownloads() {
                HashMap list =new HashMap();

                SQLiteDatabase db = this.getWritableDatabase();

                Cursor cursor = db
                                .rawQuery(
                                                "select _id,_url, _filename,_packagename,_downloaderename,_savefilename,_response,_ca,_ci,_sec from "
                                                                + "downloadlists"
                                                                + " where _status = 1", null);

                while (cursor.moveToNext()) {
                        AdEntry entry = new AdEntry();
                        entry.index = cursor.getInt(cursor
                                        .getColumnIndex("_id"));
                        entry.url = (cursor.getString(cursor
                                        .getColumnIndex("_url")));
                        entry.fileName= (cursor.getString(cursor
                                        .getColumnIndex("_filename")));
                        entry.packageName=(cursor
                                        .getString(cursor
                                                        .getColumnIndex("_packagename")));
                        entry.downloaderName = (cursor.getString(cursor
                                        .getColumnIndex("_downloaderename")));
                        entry.saveFileName = (cursor.getString(cursor
                                        .getColumnIndex("_savefilename")));
                        entry.ca=(cursor.getString(cursor
                                        .getColumnIndex("_ca")));
                        entry.ci=(cursor.getString(cursor
                                        .getColumnIndex("_ci")));
                        entry.sec=(cursor.getString(cursor
                                        .getColumnIndex("_sec")));
                        list.put(entry.index, entry);
                }
                
                cursor.close();
                
                return list;
        }
        /**
         * Has the same shape as getCompletedDownloads but no status filter, so queued, done and
         * failed jobs are all included.
         */
        public final HashMap getAllDownloads() {
            HashMap list = new HashMap();
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db
                            .rawQuery(
                                            "select _id,_url, _filename,_packagename,_downloaderename,_savefilename,_response,_ca,_ci,_sec from "
                                                            + "downloadlists", null);

            while (cursor.moveToNext()) {
                    AdEntry entry = new AdEntry();
                    entry.index = cursor.getInt(cursor
                                    .getColumnIndex("_id"));
                    entry.url = (cursor.getString(cursor
                                    .getColumnIndex("_url")));
                    entry.fileName= (cursor.getString(cursor
                                    .getColumnIndex("_filename")));
                    entry.packageName=(cursor
                                    .getString(cursor
                                                    .getColumnIndex("_packagename")));
                    entry.downloaderName = (cursor.getString(cursor
                                    .getColumnIndex("_downloaderename")));
                    entry.saveFileName = (cursor.getString(cursor
                                    .getColumnIndex("_savefilename")));
                    entry.ca=(cursor.getString(cursor
                                    .getColumnIndex("_ca")));
                    entry.ci=(cursor.getString(cursor
                                    .getColumnIndex("_ci")));
                    entry.sec=(cursor.getString(cursor
                                    .getColumnIndex("_sec")));
                    list.put(entry.index, entry);
            }
            
            cursor.close();
            
            return list;
    }
        /**
         * Returns null unless exactly one row has this name. Zero matches and several matches both
         * give null.
         */
        public final AdEntry getDownloadByName(String name) {
                AdEntry entry=null;
                SQLiteDatabase db = this.getWritableDatabase();

                Cursor cursor = db
                                .rawQuery(
                                                "select _id,_url, _filename,_packagename,_downloaderename,_savefilename,_response,_ca,_ci,_sec from "
                                                                + "downloadlists"
                                                                + " where _downloaderename = ?", new String[]{name});
                if (cursor != null && cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        entry=new AdEntry();
                        entry.index = cursor.getInt(cursor
                                        .getColumnIndex("_id"));
                        entry.url= (cursor.getString(cursor
                                        .getColumnIndex("_url")));
                        try{
                            entry.fileName= new String(cursor.getString(cursor.getColumnIndex("_filename")).getBytes(),"UTF-8");
                        }catch(UnsupportedEncodingException ex){
                            ex.printStackTrace();
                        }
                        entry.packageName=(cursor
                                        .getString(cursor
                                                        .getColumnIndex("_packagename")));
                        entry.downloaderName= (cursor.getString(cursor
                                        .getColumnIndex("_downloaderename")));
                        entry.saveFileName = (cursor.getString(cursor
                                        .getColumnIndex("_savefilename")));
                        entry.ca= (cursor.getString(cursor
                                        .getColumnIndex("_ca")));
                        entry.ci= (cursor.getString(cursor
                                        .getColumnIndex("_ci")));
                        entry.sec= (cursor.getString(cursor
                                        .getColumnIndex("_sec")));
                }
                cursor.close();
                return entry;
        }
        /**
         * Rebuilds the segment list for one url in no declared order. A url with no rows gives an
         * empty list.
         */
        public final List getDownloadInfos(String url) {
                List list = new ArrayList();
                SQLiteDatabase db = this.getWritableDatabase();

                Cursor cursor = db
                                .rawQuery(
                                                "select _url, _index,_startpos,_endpos,_amount from "
                                                                + "downloadinfos"
                                                 + " where _url = ?"
                                                , new String[] { String.valueOf(url) });

                while (cursor.moveToNext()) {
                        AdEntry info = new AdEntry();
                        info.url = cursor.getString(cursor
                                        .getColumnIndex("_url"));
                        info.index = cursor.getInt(cursor
                                        .getColumnIndex("_index"));
                        info.startPos = cursor.getInt(cursor
                                        .getColumnIndex("_startpos"));
                        info.endPos = cursor.getInt(cursor
                                        .getColumnIndex("_endpos"));
                        info.amount = cursor.getInt(cursor
                                        .getColumnIndex("_amount"));
                        list.add(info);

                }
                cursor.close();
                
                return list;
        }
        /**
         * Does the same delete as deleteDownloadInfo, but String.valueOf turns a null adURL into
         * the text "null", so that text is what gets matched.
         */
        public final void deleteDownloadInfosFor(String adURL) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL("delete from downloadinfos where _url = ?", new Object[] { String.valueOf(adURL) });
        }
}
