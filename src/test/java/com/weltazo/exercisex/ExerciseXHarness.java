package com.weltazo.exercisex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives ExerciseX as a user would: starts, clicks, answers dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class ExerciseXHarness {
	static final String DB_DIR = "/data/data/com.weltazo.exercisex/database";
	static final String DB = DB_DIR + "/driver2010data";
	ExerciseX app;

	/** A first start: the host's data folder exists, the database folder is empty. */
	ExerciseX firstStart() {
		emptyDatabaseFolder();
		return start();
	}

	/** A second start after a first one, with these rows "(subject_id, count), ..." in wrongsubjects. */
	ExerciseX startWithWrongSubjects(String rows) {
		firstStart();
		sql(DB, "insert into wrongsubjects values" + rows);
		return start();
	}

	/** A start on a bank of the test's own, written by writeBank without an encrypt row. */
	ExerciseX startWithBank(int... sectionSizes) {
		emptyDatabaseFolder();
		writeBank(DB, "测试题库", null, sectionSizes);
		return start();
	}

	private static void emptyDatabaseFolder() {
		File dir = new File(DB_DIR);
		dir.mkdirs();
		for (File f : dir.listFiles())
			f.delete();
	}

	ExerciseX start() {
		new File(DB_DIR).mkdirs();
		app = Robolectric.buildActivity(ExerciseX.class).setup().get();
		idle();
		return app;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		app.findViewById(id).performClick();
		idle();
	}

	void back() {
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	String text(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		View v = app.findViewById(id);
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	boolean enabled(int id) {
		return app.findViewById(id).isEnabled();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Clicks a button of the latest dialog: AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
	static void answer(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/**
	 * Leaves a training by the back key, starts it again from the training menu and says yes to
	 * resuming; returns the question that was asked.
	 */
	String leaveAndResume(int trainingButton) {
		back();
		answer(AlertDialog.BUTTON_POSITIVE);
		click(trainingButton);
		String asked = message();
		answer(AlertDialog.BUTTON_POSITIVE);
		return asked;
	}

	/** The visible option buttons of the current subject, in order. */
	List<CompoundButton> options() {
		List<CompoundButton> found = new ArrayList<CompoundButton>();
		for (int group : new int[] { R.id.singleOptionsGroup, R.id.multiOptionsGroup, R.id.judgeOptionsGroup }) {
			ViewGroup g = (ViewGroup) app.findViewById(group);
			for (int i = 0; g.getVisibility() == View.VISIBLE && i < g.getChildCount(); i++)
				if (g.getChildAt(i) instanceof CompoundButton && g.getChildAt(i).getVisibility() == View.VISIBLE)
					found.add((CompoundButton) g.getChildAt(i));
		}
		return found;
	}

	void choose(int... nums) {
		for (int n : nums) {
			options().get(n).performClick();
			idle();
		}
	}

	void clickSection(int position) {
		ListView list = (ListView) app.findViewById(R.id.section_list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	String title() {
		return text(R.id.txtSubjectTitle);
	}

	String stat() {
		return text(R.id.subject_txtSubjectStat);
	}

	/** All TextView texts under a view, joined by '|'. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static SQLiteDatabase open(String path) {
		return SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	static void sql(String path, String sql, Object... args) {
		SQLiteDatabase db = open(path);
		db.execSQL(sql, args);
		db.close();
	}

	/**
	 * Writes a bank with plain titles "题目N" (N from 1), sections of the given sizes; subjects of
	 * section k score k+1; odd subjects are judge (right answer 对), even ones single choice (right
	 * answer B). encrypt null leaves the encrypt row out.
	 */
	static void writeBank(String path, String dbname, String encrypt, int... sectionSizes) {
		new File(path).delete();
		SQLiteDatabase db = open(path);
		db.execSQL("create table dbinfo(var_name text, var_value text)");
		db.execSQL("create table sections(id integer, section_name text, sque integer)");
		db.execSQL("create table subjects(id integer, section_id integer, sque integer, type text, title text, image_id integer, rscore real, wscore real)");
		db.execSQL("create table options(subject_id integer, opt_num integer, descr text, image_id integer)");
		db.execSQL("create table answers(subject_id integer, option_opt_num text, explain text)");
		db.execSQL("create table wrongsubjects(subject_id integer, count integer)");
		db.execSQL("create table images(id integer, bindata blob)");
		db.execSQL("insert into dbinfo values('dbname', ?)", new Object[] { dbname });
		if (encrypt != null)
			db.execSQL("insert into dbinfo values('encrypt', ?)", new Object[] { encrypt });
		int id = 0;
		db.beginTransaction();
		for (int s = 0; s < sectionSizes.length; s++) {
			db.execSQL("insert into sections values(?, ?, ?)", new Object[] { s + 1, "章节" + (s + 1), s + 1 });
			for (int i = 0; i < sectionSizes[s]; i++) {
				id++;
				boolean judge = id % 2 == 1;
				db.execSQL("insert into subjects values(?, ?, ?, ?, ?, null, ?, 0)",
						new Object[] { id, s + 1, id, judge ? "j" : "s", "题目" + id, s + 1 });
				db.execSQL("insert into answers values(?, ?, ?)", new Object[] { id, judge ? "0" : "1", "解析" + id });
				for (int o = 0; !judge && o < 3; o++)
					db.execSQL("insert into options values(?, ?, ?, null)", new Object[] { id, o, "选项" + o });
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
