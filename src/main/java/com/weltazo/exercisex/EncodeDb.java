/*
 * Rewrites every subject title in a database in place with the value returned by
 * ExerciseX.des.getEncString, then records an encrypt row in dbinfo. It reads all ids and titles
 * first and closes the reading cursor. Only then does it issue the per-row updates, so no cursor
 * is walking the table while its rows change. An empty subjects table leaves the database
 * untouched.
 */
package com.weltazo.exercisex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class EncodeDb {
	EncodeDb(){}
	
	public static void DoEncode(String dbfilename){
		Log.i("SubjectDb","OpenDb:"+dbfilename);
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfilename,null);
		String sql = "select * from subjects order by sque asc";
		Cursor main_cursor = database.rawQuery(sql, null);
		if(main_cursor.getCount() > 0){
			main_cursor.moveToFirst();
		  if(true){
			ArrayList<String> tmptitle = new ArrayList<String>();
			ArrayList<String> tmpids = new ArrayList<String>();
			do{
				tmptitle.add(main_cursor.getString(main_cursor.getColumnIndex("title")));
				tmpids.add(main_cursor.getString(main_cursor.getColumnIndex("id")));
				main_cursor.moveToNext();
			}while(!main_cursor.isAfterLast());
			main_cursor.close();
			int len = tmpids.size();
			for(int i = 0;i < len;i++){
				String entitle = ExerciseX.des.getEncString(tmptitle.get(i));
				String id = tmpids.get(i);
				sql = "update subjects set title = ? where id = ?";
				Log.i("Encode Id:",id);
				database.execSQL(sql,new String[] {entitle,id});
			}
		    sql = "insert into dbinfo (var_name,var_value) values('encrypt',1)";
		    database.execSQL(sql);
		   }
		}
		main_cursor.close();
	    
		database.close();
	}
}
