/*
 * Walks the subjects of a question database one row at a time. openSubjectDb must be called first.
 * It opens the file, keeps a cursor over all subjects in sque order, maps each subject id to its
 * row position and sums the maximum score. previousSubject, nextSubject, lastSubject and
 * subjectById move that shared cursor and build a Subject from the current row through getSubject,
 * which pulls answers and options with extra queries. Separate methods read image blobs and
 * maintain the wrongsubjects ranking table.
 */
package com.weltazo.exercisex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class SubjectDb {
	/**
	 * The cursors are static, so all SubjectDb instances share them, and a later openSubjectDb
	 * replaces the cursor that earlier instances navigate.
	 */
	private static Cursor main_cursor = null;
	private static Cursor tmp_cursor = null;
	private static Cursor img_cursor = null;

	private static String sql = "";
	SQLiteDatabase database = null;
	public int subjectCount = 0;
	/**
	 * Maps subject id to its row position in main_cursor, so subjectById can jump straight to a
	 * row.
	 */
	public Hashtable<String, Integer> allSubjects = new Hashtable<String, Integer>();
	public float totalScore = 0;

	SubjectDb() {
	}

	public boolean openSubjectDb(String dbfilename) {
		Log.i("SubjectDb", "OpenDb:" + dbfilename);
		database = SQLiteDatabase.openOrCreateDatabase(dbfilename, null);
		sql = "select * from subjects order by sque asc";
		main_cursor = database.rawQuery(sql, null);
		subjectCount = main_cursor.getCount();
		if (subjectCount > 0) {
			main_cursor.moveToFirst();
			while (!main_cursor.isAfterLast()) {
				allSubjects.put(main_cursor.getString(main_cursor.getColumnIndex("id")),
						main_cursor.getPosition());
				main_cursor.moveToNext();
			}
			Log.i("leftSubjects", "" + allSubjects);
			// Parks the cursor before the first row, so the first nextSubject call lands on row 0;
			// until then, isFirstSubject and isLastSubject both report false.
			main_cursor.moveToPosition(-1);
		}
		countTotalScore();

		return true;
	}

	public boolean isFirstSubject() {
		return main_cursor.isFirst();
	}

	public boolean isLastSubject() {
		return main_cursor.isLast();
	}

	public void addFreqWrongSubjectId(String id) {
		// Starts the counter at 0; updateFreqWrongSubjectCountById raises it later.
		sql = "insert into wrongsubjects (subject_id,count) values (?,0)";
		database.execSQL(sql, new String[] { id });
	}

	public void deleteFreqWrongSubjectId(String id) {
		sql = "delete from wrongsubjects where subject_id=?";
		database.execSQL(sql, new String[] { id });
	}

	public void updateFreqWrongSubjectCountById(String id) {
		// If the subject has no wrongsubjects row, the update matches nothing and no row is
		// created.
		sql = "update wrongsubjects set count=count+1 where subject_id=?";
		database.execSQL(sql, new String[] { id });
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

	private Subject getSubject() {
		Subject subject = new Subject();
		subject.dbCursorPos = main_cursor.getPosition();
		subject.type = main_cursor.getString(main_cursor
				.getColumnIndex("type"));
		subject.title = main_cursor.getString(main_cursor
				.getColumnIndex("title"));
		subject.titleImgId = main_cursor.getString(main_cursor
				.getColumnIndex("image_id"));
		subject.id = main_cursor.getString(main_cursor
				.getColumnIndex("id"));
		subject.rscore = Float.parseFloat(main_cursor.getString(main_cursor
				.getColumnIndex("rscore")));
		subject.wscore = Float.parseFloat(main_cursor.getString(main_cursor
				.getColumnIndex("wscore")));
		// Type "j" subjects get no options list; only the answer and explanation are read, and
		// both stay empty if no answer row exists.
		if (subject.type.equals("j")) {
			sql = "select * from answers where subject_id = ?";
			tmp_cursor = database.rawQuery(sql, new String[] { subject.id });
			if (tmp_cursor.getCount() > 0) {
				tmp_cursor.moveToFirst();
				subject.answer = tmp_cursor
						.getString(tmp_cursor.getColumnIndex("option_opt_num"));
				subject.answerExplain = tmp_cursor
						.getString(tmp_cursor.getColumnIndex("explain"));
			}
			tmp_cursor.close();
		} else {
			// The join needs an answers row: without one the result is empty and the subject gets
			// no options either. Every row carries the same answer columns, so they are read once
			// from the first row. Options follow opt_num order, which keeps opions and
			// opionsImgIds index-aligned.
			sql = "select b.explain,a.image_id,a.descr,a.opt_num,b.option_opt_num from options as a,answers as b where a.subject_id = ? and a.subject_id = b.subject_id order by a.opt_num";
			tmp_cursor = database.rawQuery(sql, new String[] { subject.id });
			if (tmp_cursor.getCount() > 0) {
				tmp_cursor.moveToFirst();
				subject.answer = tmp_cursor
						.getString(tmp_cursor.getColumnIndex("option_opt_num"));
				subject.answerExplain = tmp_cursor.getString(tmp_cursor
						.getColumnIndex("explain"));
				for (int i = 0; i < tmp_cursor.getCount(); i++) {
					subject.opions.add(tmp_cursor.getString(tmp_cursor
							.getColumnIndex("descr")));
					subject.opionsImgIds.add(tmp_cursor.getString(tmp_cursor
							.getColumnIndex("image_id")));
					tmp_cursor.moveToNext();
				}
			}
			tmp_cursor.close();
		}
		return subject;
	}

	public Subject previousSubject() {
		// At the first row the cursor stays put, so the same subject is returned again.
		if (!main_cursor.isFirst()) {
			main_cursor.moveToPrevious();
		}
		return getSubject();
	}

	public Subject nextSubject() {
		// At the last row the cursor stays put and the last subject is returned again; from the
		// parked position -1, this moves to row 0.
		if (!main_cursor.isLast()) {
			main_cursor.moveToNext();
		}
		return getSubject();
	}

	public Subject lastSubject() {
		main_cursor.moveToLast();
		return getSubject();
	}

	public Subject subjectById(String id) {
		// The id must be one loaded by openSubjectDb; for an unknown id the map returns null and
		// intValue throws NullPointerException.
		main_cursor.moveToPosition(allSubjects.get(id).intValue());
		return getSubject();
	}

	public ByteArrayInputStream getImageStream(String imgId) {
		ByteArrayInputStream stream = null;
		sql = "select bindata from images where id = ?";
		img_cursor = database.rawQuery(sql, new String[] { imgId });
		// Returns null when no image row has this id; otherwise the blob bytes back the returned
		// stream.
		if (img_cursor.getCount() > 0) {
			img_cursor.moveToFirst();
			stream = new ByteArrayInputStream(img_cursor.getBlob(0));
		}
		img_cursor.close();
		return stream;
	}

	public void close() {
		if (database != null) {
			if (database.isOpen()) {
				// Relies on openSubjectDb having run, since countTotalScore assigns tmp_cursor
				// there.
				tmp_cursor.close();
				main_cursor.close();
				database.close();
			}
		}
	}

	/**
	 * SUM over an empty table yields NULL, which getFloat reads as 0.
	 */
	private void countTotalScore() {
		float score = 0;
		sql = "select sum(rscore) as score from subjects";
		tmp_cursor = database.rawQuery(sql, null);
		// An aggregate query returns one row, so this branch is taken even for an empty table.
		if (tmp_cursor.getCount() > 0) {
			tmp_cursor.moveToFirst();
			score = tmp_cursor.getFloat(tmp_cursor
					.getColumnIndex("score"));
		}
		tmp_cursor.close();
		totalScore = score;
	}
}
