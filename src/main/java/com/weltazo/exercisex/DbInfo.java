/*
 * Loads a question database's metadata once, at construction, into public in-memory collections
 * and then closes the database. The constructor opens the file read-write and reads, in this
 * order: the dbinfo key/value rows, the sections in sque order, every subject's id and scores, the
 * wrong-subject ids ranked by count, and each section's subject ids. Only then does it call
 * closeDb. The query helpers depend on the open database, so they work only during that sequence.
 * If the file cannot be opened, the exception is swallowed and every collection stays empty.
 */
package com.weltazo.exercisex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

public class DbInfo {
	/**
	 * Static, so sql and main_cursor are shared by every DbInfo instance rather than kept per
	 * object.
	 */
	private static String sql = "";
	private static Cursor main_cursor = null;
	private SQLiteDatabase database = null;

	/**
	 * Hashtable rejects null keys and values, so each dbinfo row needs a non-null var_name and
	 * var_value; a repeated var_name keeps the last row's value.
	 */
	public Hashtable<String, String> info = new Hashtable<String, String>();
	
	public Hashtable<String,ArrayList<String>> subjectidsbysection = new Hashtable<String,ArrayList<String>>();
	
	public Hashtable<String,Float> rscoresbysubjectid = new Hashtable<String,Float>();
	
	public Hashtable<String,Float> wscoresbysubjectid = new Hashtable<String,Float>();
	
	/**
	 * section_ids, section_names and section_subject_count are parallel lists: index i of each
	 * describes the same section, in sque order.
	 */
	public ArrayList<String> section_ids = new ArrayList<String>();
	public ArrayList<String> section_names = new ArrayList<String>();
	public ArrayList<Integer> section_subject_count = new ArrayList<Integer>();
	public ArrayList<String> allsubjectids = new ArrayList<String>();
	/**
	 * Ordered by descending wrongsubjects count, so the most often missed subject comes first.
	 */
	public ArrayList<String> freqwrongsubjectids = new ArrayList<String>();
	
	public int subject_count = 0;
	
	DbInfo(String dbfilename) {
		try {
			database = SQLiteDatabase.openDatabase(dbfilename,
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		if (database != null) {
			sql = "select * from dbinfo";
			main_cursor = database.rawQuery(sql, null);
			if (main_cursor != null) {
				if (main_cursor.getCount() > 0) {
					main_cursor.moveToFirst();
					while (!main_cursor.isAfterLast()) {
						info.put(
								main_cursor.getString(main_cursor
										.getColumnIndex("var_name")),
								main_cursor.getString(main_cursor
										.getColumnIndex("var_value")));
						main_cursor.moveToNext();
					}
				}
				main_cursor.close();
				main_cursor = null;
			}
			
			sql = "select * from sections order by sque";
			main_cursor = database.rawQuery(sql, null);
			if (main_cursor != null) {
				if (main_cursor.getCount() > 0) {
					main_cursor.moveToFirst();
					while (!main_cursor.isAfterLast()) {
						section_ids.add(main_cursor.getString(main_cursor.getColumnIndex("id")));
						section_names.add(main_cursor.getString(main_cursor.getColumnIndex("section_name")));
						// Runs a further query while main_cursor is still open, one per section,
						// so a database with three sections runs three extra count queries here.
						section_subject_count.add(getSectionSubjectCount(main_cursor.getString(main_cursor.getColumnIndex("id"))));
						main_cursor.moveToNext();
					}
				}
				main_cursor.close();
				main_cursor = null;
			}
			
			// Also fills rscoresbysubjectid and wscoresbysubjectid as a side effect, so those maps
			// are ready once this line returns.
			allsubjectids = getAllSubjectIds();
			freqwrongsubjectids = getFreqWongSubjectIds();
			Log.i("WrongSubject:", ""+freqwrongsubjectids);
			subject_count = allsubjectids.size();
			
			ArrayList<String> tmparr = new ArrayList<String>();
			for(int i =0;i < section_ids.size();i++){
				tmparr = getSubjectIdBySectionId(section_ids.get(i));
				subjectidsbysection.put(section_ids.get(i),tmparr);
			}
			
			// Everything needed has been copied into fields by now; after this the query helpers
			// can no longer be used on this instance.
			closeDb();
		}
	}
	
	public String getDbname(){
		String dbname = "";
		// Returns an empty string when dbinfo had no dbname row or the database could not be
		// opened.
		if(info.containsKey("dbname")){
			dbname = info.get("dbname");
		}
		return dbname;
	}
	
	
	public int getSectionSubjectCount(String sectionid){
		// Counts by fetching every matching row and reading the cursor size rather than using
		// count(*).
		String tmpsql = "select * from subjects where section_id = ?";
		Cursor tmp_cursor = database.rawQuery(tmpsql, new String[] { sectionid });
		int count = 0;
		if ( tmp_cursor != null) {
			count = tmp_cursor.getCount();
			tmp_cursor.close();
		}
		return count;
	}
	
	public ArrayList<String> getAllSubjectIds(){
		ArrayList<String> tmparr = new ArrayList<String>();
		String tmpsql = "select id,wscore,rscore from subjects order by sque asc";
		Cursor tmp_cursor = database.rawQuery(tmpsql, null);
		if(tmp_cursor.getCount() > 0){
			tmp_cursor.moveToFirst();
			while(!tmp_cursor.isAfterLast()){
				tmparr.add(tmp_cursor.getString(tmp_cursor.getColumnIndex("id")));
				// Scores are read as text and parsed, so each subject row needs a numeric rscore
				// and wscore. A repeated id overwrites the earlier scores in the maps but is still
				// added to the list each time.
				rscoresbysubjectid.put(tmp_cursor.getString(tmp_cursor.getColumnIndex("id")), Float.parseFloat(tmp_cursor.getString(tmp_cursor.getColumnIndex("rscore"))));
				wscoresbysubjectid.put(tmp_cursor.getString(tmp_cursor.getColumnIndex("id")), Float.parseFloat(tmp_cursor.getString(tmp_cursor.getColumnIndex("wscore"))));
				tmp_cursor.moveToNext();
			}
		}
		tmp_cursor.close();
		return tmparr;
	}
	
	public ArrayList<String> getFreqWongSubjectIds(){
		ArrayList<String> tmparr = new ArrayList<String>();
		String tmpsql = "select subject_id from wrongsubjects order by count desc";
		Cursor tmp_cursor = database.rawQuery(tmpsql, null);
		if(tmp_cursor.getCount() > 0){
			tmp_cursor.moveToFirst();
			while(!tmp_cursor.isAfterLast()){
				tmparr.add(tmp_cursor.getString(tmp_cursor.getColumnIndex("subject_id")));
				tmp_cursor.moveToNext();
			}
		}
		tmp_cursor.close();
		return tmparr;
	}
	
	public ArrayList<String> getSubjectIdBySectionId(String sectionid){
		ArrayList<String> tmparray = new ArrayList<String>();
		String tmpsql = "select id from subjects where section_id = ? order by sque asc";
		Cursor tmp_cursor = database.rawQuery(tmpsql, new String[] { sectionid });
		if(tmp_cursor.getCount() > 0){
			tmp_cursor.moveToFirst();
			while(!tmp_cursor.isAfterLast()){
				tmparray.add(tmp_cursor.getString(tmp_cursor.getColumnIndex("id")));
				tmp_cursor.moveToNext();
			}
		}
		tmp_cursor.close();
		return tmparray;
	}
	
	public void closeDb(){
		if(database != null){
			if(database.isOpen()){
				database.close();
			}
		}
	}
	
}
