/*
 * Runs a quiz app in one activity. On first start it unpacks a zipped question database from the
 * assets and shows a main menu. From there the user can practise questions in order, by chosen
 * sections, at random or from a frequently-wrong list, or sit a test that is scored and can be
 * reviewed. Each screen is a layout set with setContentView plus a small inner holder class whose
 * field initialisers look up that layout's views, so a holder must be built right after its layout
 * is set. The field exerciseMode decides what the shared click listeners, the back key and the
 * button states do. Questions flow from the opened database through curSubjectList and its index
 * into fillSubjectTpl, answers gather in lists until resetRecord clears them, training progress
 * lives in shared preferences, and the chosen database file lives in a JSON memory file.
 */
package com.weltazo.exercisex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.wooboo.adlib_android.WoobooAdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseX extends Activity
{
	private static final String LOG_TAG = "ExerciseX";
	private static final String PREFS_NAME = "SETTING";
	private static final String strClose = "关闭";
	private static final String strAnswerRight = "对";
	private static final String strAnswerWrong = "错";

	private static final String trueAnswer = "参考答案";
	/**
	 * Shared static cipher; onCreate passes it the key before any title goes through decodeTitle.
	 */
	public static DesEncrypt des = new DesEncrypt();
	public static String key = "X";
	/**
	 * Preferences file that holds the saved training positions read by getTrainingMemory and
	 * written by saveTrainingMemory.
	 */
	private SharedPreferences setting;
	/**
	 * Sum of rscore over the test's subjects, set by countTotalScore and shown by showResult.
	 */
	private float testSubjectTotalScore;
	/**
	 * Running score, raised or lowered in the option click handler as answers change, and zeroed
	 * by resetRecord.
	 */
	private float myTotalScore;
	private View.OnClickListener mainMenuBtnClickListener;
	private View.OnClickListener sectionViewClickListener;

	private View.OnClickListener resultTplBtnClickListener;
	private View.OnClickListener subjectTplBtnClickListener;
	private View.OnClickListener dbSrcViewClickListener;
	private RadioGroup.OnCheckedChangeListener radio_group_listener;

	private AlertDialog.Builder alertAnswer;
	private AlertDialog.Builder alertResult;

	/**
	 * Assigned only by isSdcardReady and then listed by showSelectSubjectDb.
	 */
	private File DbDir;
	/**
	 * JSON memory loaded in onCreate and rewritten when a database file is picked.
	 */
	private XMemory Xmem;

	private boolean sdcardReady = false;
	/**
	 * Default internal paths. isSdcardReady may later point DATABASE_PATH at an external
	 * directory, but currentDbFile keeps the prefix it was built with here.
	 */
	private String APP_PATH = "/data/data/com.weltazo.exercisex";
	private String DATABASE_PATH = APP_PATH + "/database";
	/**
	 * Asset name of the zip archive that copyDataBase unpacks into DATABASE_PATH.
	 */
	private String ZIPED_DB = "data";

	private String currentDbFile = DATABASE_PATH + "/driver2010data";
	private String XMemoryFile="memory.dat";

	/**
	 * Subject on screen; the click handlers read its id, type, answer and rscore, and
	 * updateButtonStat checks its id against the marked and frequently-wrong lists.
	 */
	private Subject currentSubject = new Subject();

	private ResultTpl resultTpl;

	private SectionTpl sectionTpl;

	private SubjectDb sdb = null;
	private DbInfo dbinfo = null;

	/**
	 * Maps a subject id to the option indices the user picked. It survives moving between
	 * subjects, so fillSubjectTpl can re-check those options when the subject comes back.
	 */
	private Hashtable<String, ArrayList<Integer>> userAnswerTable = new Hashtable<String, ArrayList<Integer>>();
	/**
	 * Ids answered wrongly or, in a test, left unanswered when the user moved on; a later correct
	 * answer removes the id again.
	 */
	private ArrayList<String> wrongSubjectList = new ArrayList<String>();
	/**
	 * Section ids ticked on the section screen, or restored from the saved comma list by
	 * sectionTraining.
	 */
	private ArrayList<String> sectionselected = new ArrayList<String>();
	/**
	 * Subject ids of the chosen sections, in selection order, built by getSubjectsBySection.
	 */
	private ArrayList<String> sectionSubjectList = new ArrayList<String>();

	/**
	 * Pool of curSubjectList indices not yet shown in random mode; nextRandomListIdx draws from it
	 * and removes the drawn index.
	 */
	private ArrayList<Integer> randomSubjectIdxList = new ArrayList<Integer>();
	private XMODE exerciseMode = null;

	/**
	 * Tells showDialogYesNo which saved progress its buttons restore or clear; set just before
	 * each call.
	 */
	private DIAGMODE diagMode = null;

	/**
	 * Ids answered at least once; showResult counts them and uses them to decide which wrong
	 * answers reach the frequently-wrong list.
	 */
	private ArrayList<String> doneSubjectList = new ArrayList<String>();
	private ArrayList<String> curSubjectList = new ArrayList<String>();

	/**
	 * The test's subject set, kept so returnFromMarked can restore it after the marked list has
	 * replaced curSubjectList.
	 */
	private ArrayList<String> curTestSubjectList = new ArrayList<String>();
	private ArrayList<String> markedSubjectList = new ArrayList<String>();
	/**
	 * Zero-based index into curSubjectList, and the list size captured by fillCurSubjectListWith.
	 */
	private int curSubjectListIdx = 0;
	private int curSubjectListSize = 0;

	/**
	 * Answers as digit strings from arrayAnswerToString. The old one is the subject's previous
	 * answer and is compared with the new one to adjust the score.
	 */
	private String strOldAnswer = "";
	private String strCurAnswer = "";

	private Handler handler = new Handler();
	/**
	 * Posts itself again one second after each run, so it keeps ticking from onCreate until
	 * onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {  
	   @Override  
	   public void run() {  
	         intervalCall();  
	         handler.postDelayed(this, 1000);
	   }  
	        };  

	boolean flag = false;
	int sectionTotalSubjects = 0;
	/**
	 * One-based position and total shown as "pos/total". In random mode the position counts draws
	 * while curSubjectListIdx jumps around the list.
	 */
	int totalSubjectPos = 0;
	int curSubjectPos = 0;
	boolean[] randompicked = null;

	/**
	 * Confirmation dialog with OK and cancel. Of the two positive buttons set on the builder, the
	 * later one is kept, so OK acts by mode and cancel only closes.
	 */
	public void showDialog(String content) {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(content)
				.setPositiveButton("新一局",
						new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
									// Main menu mode closes the activity, test or result returns
									// to the main menu, and any training flow returns to the
									// training type screen.
									if(exerciseMode.equals(XMODE.main))
										finish();
									if(exerciseMode.equals(XMODE.test)||exerciseMode.equals(XMODE.result))
										showMainMenu();
									if(exerciseMode.equals(XMODE.trainingbysection)||exerciseMode.equals(XMODE.training)||
											exerciseMode.equals(XMODE.randomtraining)||exerciseMode.equals(XMODE.wrongsubjecttraining))
									{
										trainingType();
									}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();

	}

	/**
	 * Reached from the main menu, where showDialog's OK finishes the activity.
	 */
	public void exitApp() {
		showDialog("确定要退出该程序？");
	}

	/**
	 * Every handler is empty, so any button only closes the dialog.
	 */
	public void showDialogYesNoCancel(String content) {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(content)
				.setPositiveButton("新一局",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNeutralButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.show();
	}
	
	/**
	 * Saved index for in-order training, filled from preferences by getTrainingMemory.
	 */
	private int trainingSubjectIdxMem=0;
	private String trainingSubjectIdxMemStr="trainingSubjectIdxMem";
	
	/**
	 * Yes/no prompt for resuming saved progress; diagMode must be set first. Yes jumps to the
	 * saved index or restores the saved sections. No zeroes that memory, starts fresh and writes
	 * the preferences.
	 */
	public void showDialogYesNo(String content) {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(content)
				.setPositiveButton("新一局",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if(diagMode.equals(DIAGMODE.loadtrainingmem))
								{
									// For example, a saved index of 5 gives index 5 and displayed
									// position 6.
									curSubjectListIdx=trainingSubjectIdxMem;
									curSubjectPos=curSubjectListIdx+1;
									loadSubjectTpl();
								}
								if(diagMode.equals(DIAGMODE.loadtrainingwrongsubjectmem))
								{
									curSubjectListIdx=trainingWrongSubjectSubjectIdxMem;
									curSubjectPos=curSubjectListIdx+1;
									loadSubjectTpl();
								}
								if(diagMode.equals(DIAGMODE.loadtrainingbysectionmem))
								{
									// sectionTraining has already filled sectionselected from the
									// saved list, so this rebuilds the subjects and
									// startTrainingBySection jumps to the saved section index.
									getSubjectsBySection();
									startTrainingBySection();
								}
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								if(diagMode.equals(DIAGMODE.loadtrainingmem))
								{
									// curSubjectListIdx is still 0 from fillCurSubjectListWith, so
									// the walk starts at the first subject.
									trainingSubjectIdxMem=0;
									curSubjectPos=curSubjectListIdx+1;
									loadSubjectTpl();
								}
								
								if(diagMode.equals(DIAGMODE.loadtrainingwrongsubjectmem))
								{
									trainingWrongSubjectSubjectIdxMem=0;
									curSubjectPos=curSubjectListIdx+1;
									loadSubjectTpl();
								}
								
								if(diagMode.equals(DIAGMODE.loadtrainingbysectionmem))
								{
									// Clearing the saved sections makes the next visit go straight
									// to section choice.
									trainingSectionsMem="";
									trainingSectionsSubjectIdxMem=0;
									sectionSelect();
								}
								// Only the "no" path writes the preferences; the "yes" path leaves
								// the saved values as they were.
								saveTrainingMemory();
							}
							
						})
				.show();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Without this the handler would keep running the repeating runnable after the activity is
		// gone.
		handler.removeCallbacks(runnable);
	}  
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Placeholder layout shown while the database is checked, copied and encoded, before
		// showMainMenu replaces it.
		setContentView(R.layout.procdata);
		alertAnswer = new AlertDialog.Builder(this);
		alertResult = new AlertDialog.Builder(this);
		handler.postDelayed(runnable, 1000);  

		
		// Must run before decodeTitle is used, because the cipher needs its key.
		des.getKey(key);
		setting = getSharedPreferences(PREFS_NAME ,Context.MODE_PRIVATE);
		// Reads from DATABASE_PATH as it is now, the internal path, since isSdcardReady has not
		// run yet.
		Xmem = readMemory();
		
		// On first start the archive is unpacked. Copy errors are swallowed, so the second check
		// below decides whether a database exists.
		if (!isDataBaseExist()) {
			copyDataBase();
		}

		if (isDataBaseExist()) {
			dbinfo = new DbInfo(currentDbFile);
			
			Log.i("DBINFO",dbinfo.info+"");
			
			// encrypt the database once if it is not marked as encrypted yet
			boolean encryptflag=false;
			// A missing "encrypt" key or the value "0" counts as not encrypted. The file is then
			// encoded in place once and the in-memory flag set to "1", which fillSubjectTpl reads
			// to decide whether to decode titles.
			if(dbinfo.info.containsKey("encrypt"))
				if(dbinfo.info.get("encrypt").equals("0"))
					encryptflag=false;
				else
					encryptflag=true;
			if(!encryptflag)
			{
				EncodeDb.DoEncode(currentDbFile);
				dbinfo.info.put("encrypt", "1");
			}
			
			Log.i("onCreate", "DB found!" + currentDbFile);
		} else {
			// An empty path leaves the training and test buttons in their layout state, because
			// showMainMenu enables them only for a non-empty path.
			currentDbFile = "";
		}
		
		showMainMenu();

	}
	
	/**
	 * Preference keys and the values mirrored from them for section and frequently-wrong training.
	 */
	private String trainingSectionsMemStr="trainingSectionsMem";
	private String trainingSectionsSubjectIdxMemStr="trainingSectionsSubjectIdxMem";
	private String trainingSectionsMem="";
	private int trainingSectionsSubjectIdxMem=0;
	
	private String trainingWrongSubjectMemStr="trainingWrongSubjectMem";
	private int trainingWrongSubjectSubjectIdxMem=0;   
	
	/**
	 * Missing keys give 0 or an empty section list. trainingType calls this, so the start methods
	 * see the values loaded when the training type screen was shown.
	 */
	private void getTrainingMemory()
	{
		trainingSubjectIdxMem=setting.getInt(trainingSubjectIdxMemStr, 0);
		trainingSectionsMem=setting.getString(trainingSectionsMemStr, "");
		trainingSectionsSubjectIdxMem=setting.getInt(trainingSectionsSubjectIdxMemStr, 0);
		trainingWrongSubjectSubjectIdxMem=setting.getInt(trainingWrongSubjectMemStr, 0);
		
		Log.i("Memory:","trainingSubjectIdxMem:"+trainingSubjectIdxMem+",trainingSectionsMem:"+trainingSectionsMem+",trainingSectionsSubjectIdxMem:"+trainingSectionsSubjectIdxMem+",trainingWrongSubjectSubjectIdxMem:"+trainingWrongSubjectSubjectIdxMem);
		
	}
	
	/**
	 * Writes all four progress values together; commit stores them synchronously.
	 */
	private void saveTrainingMemory()
	{
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(trainingSubjectIdxMemStr, trainingSubjectIdxMem);
		editor.putInt(trainingWrongSubjectMemStr, trainingWrongSubjectSubjectIdxMem);
		editor.putInt(trainingSectionsSubjectIdxMemStr, trainingSectionsSubjectIdxMem);
		editor.putString(trainingSectionsMemStr, trainingSectionsMem);
		editor.commit();
	
	}

	/**
	 * Runs the stored title through the shared cipher set up in onCreate.
	 */
	public String decodeTitle(String title)
	{
		String detitle = des.getDesString(title);
		return detitle;
	}
	
	/**
	 * Returns true only if both the directory and the file exist. A missing directory is created
	 * with mkdir, one level only, and false is still returned so the caller copies the data in.
	 */
	private boolean isDataBaseExist() {
		File dbDir = new File(DATABASE_PATH);
		File dbFile = new File(currentDbFile);
		boolean flag = true;
		if (!dbDir.exists()) {
			dbDir.mkdir();
			flag = false;
			Log.i("isDataBaseExist", DATABASE_PATH + " not found.");
		} else if (!dbFile.exists()) {
			flag = false;
			Log.i("isDataBaseExist", currentDbFile + " not found.");
		}

		return flag;
	}

	private void copyDataBase() {
		// Blocks the calling thread for three seconds before unpacking; onCreate calls this on the
		// UI thread.
		SystemClock.sleep(3000);
		try {
			XZip.UnZipFolder(this.getAssets().open(ZIPED_DB), DATABASE_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void encondeDb()
	{
			
	}


	public void intervalCall()
	{
		// Called once a second by the runnable; it only writes a log line.
		Log.i(LOG_TAG,"TTTT");
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean ret = false;
		Log.i("KEY","4");

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (exerciseMode.equals(XMODE.test))
				showDialog("确定要退出本次测试返回主菜单？");
			else if (exerciseMode.equals(XMODE.result))
				showDialog("确定要退出本次测试返回主菜单？");
			else if (exerciseMode.equals(XMODE.selectdb))
				showMainMenu();
			else if (exerciseMode.equals(XMODE.trainingtype))
				showMainMenu();
			else if (exerciseMode.equals(XMODE.readme))
				showMainMenu();
			else if (exerciseMode.equals(XMODE.wrongsubject))
				showResult();
			else if (exerciseMode.equals(XMODE.markedsubject))
				returnFromMarked();
			else if (exerciseMode.equals(XMODE.main))
				exitApp();
			else if (exerciseMode.equals(XMODE.trainingbysection)||exerciseMode.equals(XMODE.training)||
					exerciseMode.equals(XMODE.randomtraining)||exerciseMode.equals(XMODE.wrongsubjecttraining))
			{
				// Random mode saves no position. In-order and section training store the current
				// list index, and the preferences are written before the confirm dialog opens, so
				// progress is kept even if the user cancels.
				String tip="";
				if(exerciseMode.equals(XMODE.randomtraining))
					tip="确定退出本次练习？随机练习进度不会保存。";
				if(exerciseMode.equals(XMODE.training))
				{
					trainingSubjectIdxMem=curSubjectListIdx;
					tip="确定退出本次练习？当前练习进度会自动保存。";
				}
				if(exerciseMode.equals(XMODE.trainingbysection))
				{
					trainingSectionsSubjectIdxMem=curSubjectListIdx;
					tip="确定退出本次练习？当前练习进度会自动保存。";
				}
				if(exerciseMode.equals(XMODE.wrongsubjecttraining))
				{
					// Removing a subject in this mode also drops it from curSubjectList, so
					// position minus one is the index in the shortened list that the next run loads.
					trainingWrongSubjectSubjectIdxMem=curSubjectPos-1;
					tip="确定退出本次练习？当前练习进度会自动保存。";
				}
				saveTrainingMemory();
				showDialog(tip);
			}
			else if (exerciseMode.equals(XMODE.sections))
				trainingType();
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = this.getResources().getConfiguration().orientation;
		}
	}

	/**
	 * Builds the memory from the saved file. A read error leaves the text empty, and XMemory falls
	 * back to its default content when the text does not parse.
	 */
	public XMemory readMemory() {
		String ret = "";
		try {
			ret = FileAccess.readAllText(DATABASE_PATH + File.separator
					+ XMemoryFile);
		} catch (IOException e) {
		}
		XMemory xmem = new XMemory(ret);

		return xmem;
	}

	/**
	 * Stores the JSON form of Xmem under DATABASE_PATH; a missing-file error is swallowed.
	 */
	public void writeMemory() {
		try {
			FileAccess.writeAllText(DATABASE_PATH + File.separator
					+ XMemoryFile, Xmem.toString());
		} catch (FileNotFoundException e) {
		}
	}

	/**
	 * Screen or flow the activity is in; the listeners, the back key and updateButtonStat branch
	 * on it.
	 */
	private enum XMODE {
		main, training, test, wrongsubject, markedsubject, result, selectdb, sections, trainingtype, trainingbysection,randomtraining,wrongsubjecttraining,readme
	}

	/**
	 * Which saved progress a yes/no resume prompt refers to.
	 */
	private enum DIAGMODE {
		loadtrainingmem, loadtrainingbysectionmem, loadtrainingwrongsubjectmem
	}

	/**
	 * Holder for main menu buttons. Its initialisers look up views in the current layout, so it
	 * must be built after setContentView(R.layout.main).
	 */
	class MainMenu {
		Button btnStartTraining = (Button) findViewById(R.id.btnStartTraining);
		Button btnStartTest = (Button) findViewById(R.id.btnStartTest);
		Button btnSelectSubjectDb = (Button) findViewById(R.id.btnSelectSubjectDb);
		Button btnExit = (Button) findViewById(R.id.btnExit);
		Button btnReadme = (Button) findViewById(R.id.btnReadme);
	}

	/**
	 * Holder for the database choice screen, valid only after the dbsrc layout is set.
	 */
	class DbSrc {
		Button dbsrc_btnBack = (Button) findViewById(R.id.dbsrc_btnBack);
		RadioGroup dbsrc_rgSubjectDbList = (RadioGroup) findViewById(R.id.dbsrc_rgSubjectDbList);
	}

	/**
	 * Holder for the section screen's start button and total label, built after the section layout
	 * is set.
	 */
	class SectionTpl
	{
		Button sec_btnStartTrainng = (Button) findViewById(R.id.sec_btnStartTrainng);
		TextView sec_txtTotalSubjects = (TextView) findViewById(R.id.sec_txtTotalSubjects);
	}

	/**
	 * Clears one session's answers, score and lists. curTestSubjectList and the random pool are
	 * left as they are.
	 */
	public void resetRecord() {
		wrongSubjectList.clear();
		doneSubjectList.clear();
		curSubjectList.clear();
		markedSubjectList.clear();
		myTotalScore = 0.0f;
		userAnswerTable.clear();
	}
	
	/**
	 * Walks every subject in stored order. A saved index above 0 and inside the list triggers a
	 * resume prompt; for example, a saved 5 with 200 subjects asks about question 6.
	 */
	public void startTraining() {
		resetRecord();
		setExerciseMode(XMODE.training);
		openDb();
		fillCurSubjectListWith(dbinfo.allsubjectids);
		// An index of 0, or one past the end, starts at the first subject without asking.
		if(trainingSubjectIdxMem>(curSubjectListSize-1)||trainingSubjectIdxMem<=0)
		{
			curSubjectPos = curSubjectListIdx + 1;
			loadSubjectTpl();
		}
		else
		{
			diagMode=DIAGMODE.loadtrainingmem;
			showDialogYesNo("最近一次练习到第"+(trainingSubjectIdxMem+1)+"题，是否继续前一次的练习进度？");
		}
	}
	
	
	/**
	 * Fills the pool with every list index, draws the first subject and shows it as position 1.
	 */
	public void startRandomTraining()
	{
		resetRecord();
		setExerciseMode(XMODE.randomtraining);
		openDb();
		fillCurSubjectListWith(dbinfo.allsubjectids);
		randomSubjectIdxList.clear();
		for(int i=0;i<curSubjectListSize;i++)
			randomSubjectIdxList.add(i);
		curSubjectListIdx=nextRandomListIdx();
		curSubjectPos = 1;
		loadSubjectTpl();
	}
	
	// draws one not yet used subject index at random and removes it from the pool
	public int nextRandomListIdx()
	{
		// For example, with a pool of 3 and a random value of 0.7, t = (int)2.1 = 2, so the third
		// remaining index is taken. updateButtonStat disables Next at the last position, so the
		// pool is not drawn empty.
		int t=(int)((Math.random()*(randomSubjectIdxList.size())));
		int idx=randomSubjectIdxList.remove(t);
		Log.i("RAMDOM",""+randomSubjectIdxList.size());
		return idx;
	}
	
	/**
	 * Returns count distinct random elements of arr, or a copy of all of them when arr has no more
	 * than count.
	 */
	public ArrayList<String> getRandomCount(int count,ArrayList<String> arr)
	{
		ArrayList<String> tmparr = new ArrayList<String>();
		
		int len=arr.size();
		
		if(len<=count)
		{
			for(int i=0;i<len;i++)
				tmparr.add(arr.get(i));
			return tmparr;
		}
		
		
		
		int t=0;
		
		// Marks indices already taken; the do-while retries until it hits one that is free. The
		// early return above guarantees count is smaller than the size, so a free index always
		// remains.
		boolean[] picked=new boolean[arr.size()];
		
			
		for(int i=0;i<count;i++)
		{
			
			do
			{
				t=(int)((Math.random()*(arr.size())));	
			}while(picked[t]);
			tmparr.add(arr.get(t));
			picked[t]=true;

        }
		
		return tmparr;
	}
	
	/**
	 * Adds up the rscore of every id in curSubjectList, so it must run after the test list has
	 * been filled.
	 */
	public void countTotalScore()
	{
		testSubjectTotalScore=0.0f;
		int len=curSubjectList.size();
		
		for(int i=0;i<len;i++)
			testSubjectTotalScore+=dbinfo.rscoresbysubjectid.get(curSubjectList.get(i));
	}
	
	/**
	 * Same flow as startTraining, over the ids in the frequently-wrong list and with that mode's
	 * own saved index.
	 */
	public void startWrongSubjectTraining()
	{
		resetRecord();
		setExerciseMode(XMODE.wrongsubjecttraining);
		openDb();
		fillCurSubjectListWith(dbinfo.freqwrongsubjectids);

		if(trainingWrongSubjectSubjectIdxMem>(curSubjectListSize-1)||trainingWrongSubjectSubjectIdxMem<=0)
		{
			curSubjectPos = curSubjectListIdx + 1;
			loadSubjectTpl();
		}
		else
		{
			diagMode=DIAGMODE.loadtrainingwrongsubjectmem;
			showDialogYesNo("最近一次练习到第"+(trainingWrongSubjectSubjectIdxMem+1)+"题，是否继续前一次的练习进度？");
		}
		

		
	}
	
	/**
	 * Picks the test subjects, fills the list, totals the score and shows the first subject.
	 */
	public void startTest() {
		resetRecord();
		setExerciseMode(XMODE.test);
		openDb();
		
		//不足100道题目则做全部使用，多余则按比例做。 
		if(dbinfo.subject_count>100)
		{
			ArrayList<String> randsubjectids = new ArrayList<String>();
			int len=dbinfo.section_ids.size();
			for(int i=0;i<len;i++)
			{
				int j=dbinfo.subjectidsbysection.get(dbinfo.section_ids.get(i)).size();
				// share of each section, taken proportionally
				double percent=Math.rint(10000.0f/dbinfo.subject_count)/100;
				// For example, with 400 subjects, 10000/400 = 25, rint gives 25, and /100 gives
				// 0.25; a section of 37 then gives rint(9.25) = 9 subjects.
				int c=(int)Math.rint(j*percent);
				ArrayList<String> tmparr = new ArrayList<String>();
				tmparr=getRandomCount(c,dbinfo.subjectidsbysection.get(dbinfo.section_ids.get(i)));
				int tmplen=tmparr.size();
				for(int k=0;k<tmplen;k++)
					randsubjectids.add(tmparr.get(k));
			}
			int curlen=randsubjectids.size();
			// Per-section rounding can overshoot 100, so random entries are dropped; for example,
			// 102 picks lose 2. A total under 100 is kept as it is.
			int diff=curlen-100;
			
			if(diff>0)
			{
				int t=0;
				for(int l=0;l<diff;l++)
				{
					t=(int)((Math.random()*(randsubjectids.size())));  //计算随机数   
					randsubjectids.remove(t);
				}
			}
			curTestSubjectList=randsubjectids;
		}
		else
			curTestSubjectList=dbinfo.allsubjectids;
		
		fillCurSubjectListWith(curTestSubjectList);		
		curSubjectPos = curSubjectListIdx + 1;
		Log.i("CurSubjects",""+curSubjectList);
		// Sums rscore over curSubjectList, so it has to follow fillCurSubjectListWith.
		countTotalScore();
		loadSubjectTpl();
	}

	/**
	 * Reached from the marked review. Refilling sets totalSubjectPos to the test size, so the
	 * index lands on the last test subject, the one whose screen offers the marked review.
	 */
	public void returnFromMarked() {
		exerciseMode = XMODE.test;
		fillCurSubjectListWith(curTestSubjectList);
		countTotalScore();
		curSubjectListIdx = totalSubjectPos - 1;
		curSubjectPos = totalSubjectPos;

		loadSubjectTpl();
	}

	/**
	 * Uses sectionSubjectList as built by getSubjectsBySection. A saved index inside the list
	 * resumes there; otherwise the memory is zeroed and section choice shows again.
	 */
	public void startTrainingBySection() {
		setExerciseMode(XMODE.trainingbysection);
		openDb();
		fillCurSubjectListWith(sectionSubjectList);
		if(trainingSectionsSubjectIdxMem<=(curSubjectListSize-1))
		{
			curSubjectListIdx = trainingSectionsSubjectIdxMem;
			curSubjectPos = curSubjectListIdx + 1;
			loadSubjectTpl();
		}
		else
		{
			trainingSectionsSubjectIdxMem=0;
			sectionSelect();
		}
	}

	/**
	 * Copies srcList into curSubjectList, then resets the index to 0 and sets the displayed total
	 * to the size. Callers set curSubjectPos themselves afterwards.
	 */
	public void fillCurSubjectListWith(ArrayList<String> srcList)
	{
		curSubjectList.clear();
		int len = srcList.size();
		for (int i = 0; i < len; i++) {
			curSubjectList.add(srcList.get(i));
		}
		curSubjectListSize = curSubjectList.size();
		curSubjectListIdx = 0;
		totalSubjectPos = curSubjectListSize;

	}
	
	
	
	/**
	 * Clears the session and closes the database, so each training start opens it again through
	 * openDb. It also loads saved progress for the start methods.
	 */
	public void trainingType() {
		resetRecord();
		closeDb();
		exerciseMode = XMODE.trainingtype;
		setContentView(R.layout.trainingtype);
		showAd(); 
		final TrainingType tt = new TrainingType();
		
		View.OnClickListener trainingViewClickListener=new View.OnClickListener() 
		{
			public void onClick(View v) {
				if(v.equals(tt.trainingtype_btnSqueTraining))
				{
					Log.i("TrainingType","trainingtype_btnSqueTraining");
					startTraining();
					
				}
				if(v.equals(tt.trainingtype_btnSectionTraining))
				{
					Log.i("TrainingType","trainingtype_btnSectionTraining");
					sectionTraining();
				}
				if(v.equals(tt.trainingtype_btnRandomTraining))
				{
					Log.i("TrainingType","trainingtype_btnRandomTraining");
					startRandomTraining();
				}
				if(v.equals(tt.trainingtype_btnWrongSubjectTraining))
				{
					Log.i("TrainingType","trainingtype_btnWrongSubjectTraining");
					startWrongSubjectTraining();
				}
			}
		};
		
		tt.trainingtype_btnSqueTraining.setOnClickListener(trainingViewClickListener);
		tt.trainingtype_btnSectionTraining.setOnClickListener(trainingViewClickListener);
		tt.trainingtype_btnRandomTraining.setOnClickListener(trainingViewClickListener);
		tt.trainingtype_btnWrongSubjectTraining.setOnClickListener(trainingViewClickListener);
		
		// Shows the subject and section counts from dbinfo.
		tt.txtSubjectInfo.setText("总题目数："+dbinfo.subject_count+"，总章节数："+dbinfo.section_ids.size());
		
		// The frequently-wrong mode is offered only when that list has entries, so it always
		// starts with at least one subject.
		if(dbinfo.freqwrongsubjectids.size()>0)
			tt.trainingtype_btnWrongSubjectTraining.setEnabled(true);
		else
			tt.trainingtype_btnWrongSubjectTraining.setEnabled(false);
		
		getTrainingMemory();
		
		
	}
	
	class TrainingType
	{
		Button trainingtype_btnSqueTraining = (Button) findViewById(R.id.trainingtype_btnSqueTraining);
		Button trainingtype_btnSectionTraining = (Button) findViewById(R.id.trainingtype_btnSectionTraining);
		Button trainingtype_btnRandomTraining = (Button) findViewById(R.id.trainingtype_btnRandomTraining);
		Button trainingtype_btnWrongSubjectTraining = (Button) findViewById(R.id.trainingtype_btnWrongSubjectTraining);
		TextView txtSubjectInfo = (TextView) findViewById(R.id.txtSubjectInfo);
	}

	/**
	 * Restores saved sections from the comma list; for example, "3,7," splits into "3" and "7",
	 * and empty pieces are skipped. Any restored section gives a resume prompt, and otherwise the
	 * memory is zeroed and the choice screen opens.
	 */
	public void sectionTraining() {
		String[] secs=trainingSectionsMem.split(",");
		int seclen=secs.length;
		
		sectionselected.clear();
		for(int i=0;i<seclen;i++)
		{
			if(!secs[i].equals(""))
				sectionselected.add(secs[i]);
		}
		if(sectionselected.size()>=1&&trainingSectionsSubjectIdxMem>=0)
		{
			diagMode=DIAGMODE.loadtrainingbysectionmem;
			showDialogYesNo("最近一次选择"+sectionselected.size()+"个章节，练习到第"+(trainingSectionsSubjectIdxMem+1)+"题，是否继续前一次的练习进度？");
		}
		else
		{
			trainingSectionsSubjectIdxMem=0;
			saveTrainingMemory();
			sectionSelect();
		}
		
	}
	
	MyAdapter listItemAdapter;
	
	private static String SEC_DESC = "section_desc";
	private static String SEC_TIP= "section_tip";
	/**
	 * Lists every section with a checkbox and keeps a running total of their subjects. Start stays
	 * disabled while the total is 0.
	 */
	public void sectionSelect() {
		exerciseMode = XMODE.sections;
		setContentView(R.layout.section);
		sectionTpl = new SectionTpl();
		sectionTotalSubjects = 0;
		sectionTpl.sec_btnStartTrainng.setEnabled(false);
		sectionTpl.sec_txtTotalSubjects.setText("" + sectionTotalSubjects);

		ListView section_list = (ListView) findViewById(R.id.section_list);
		ArrayList<Map<String, String>> listItem = new ArrayList<Map<String, String>>();

		for (int i = 0; i < dbinfo.section_ids.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(SEC_DESC, dbinfo.section_names.get(i));
			map.put(SEC_TIP, "该章节共"+String.valueOf(dbinfo.section_subject_count.get(i))+"道题目");
			listItem.add(map);
		}

		String from[] = { SEC_DESC,SEC_TIP };
		listItemAdapter = new MyAdapter(this, listItem,
				R.layout.setion_item, from, new int[] { R.id.section_descr,R.id.section_tip });

		sectionselected.clear();
		section_list.setAdapter(listItemAdapter);
		section_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.section_checkbox);
				checkBox.toggle();
				// The adapter keeps the checked state by position so that getView can restore it
				// when rows are reused.
				listItemAdapter.map.put(position, checkBox.isChecked());  
				Log.i("ASDADS","arg1:"+position+",arg2:"+checkBox.isChecked());
				if (checkBox.isChecked()) {
					// Ticking adds the section id and its subject count; unticking removes the
					// first equal id and subtracts the count.
					sectionselected.add(dbinfo.section_ids.get(position));
					sectionTotalSubjects+=dbinfo.section_subject_count.get(position);
					Log.i("select", "id:" + position
							+ ","
							+ dbinfo.section_names
									.get(position));
				} else {
					sectionselected.remove(dbinfo.section_ids
							.get(position));
					
					sectionTotalSubjects-=dbinfo.section_subject_count.get(position);
					Log.i("unselect", "id:" + position
							+ ","
							+ dbinfo.section_names
									.get(position));
				}
				
				sectionTpl.sec_txtTotalSubjects.setText(""+sectionTotalSubjects);
				if(sectionTotalSubjects==0)
					sectionTpl.sec_btnStartTrainng.setEnabled(false);
				else
					sectionTpl.sec_btnStartTrainng.setEnabled(true);
			}		

		});
		
		sectionViewClickListener=new View.OnClickListener() 
		{
			public void onClick(View v) {
				getSubjectsBySection();
				startTrainingBySection();
			}
		};
		
		sectionTpl.sec_btnStartTrainng.setOnClickListener(sectionViewClickListener);

	}
	
	/**
	 * Concatenates the subject ids of each chosen section and records the section ids as a comma
	 * list with a trailing comma; for example, "3" and "7" give "3,7,".
	 */
	public void getSubjectsBySection()
	{
		sectionSubjectList.clear();
		int ses=sectionselected.size();
		trainingSectionsMem="";
		for(int i=0;i<ses;i++)
		{
			trainingSectionsMem+=sectionselected.get(i)+",";
			int ids=dbinfo.subjectidsbysection.get(sectionselected.get(i)).size();
			for(int j=0;j<ids;j++)
			{
				sectionSubjectList.add(dbinfo.subjectidsbysection.get(sectionselected.get(i)).get(j));
			}
		}
		Log.i("trainingSectionsMem",""+trainingSectionsMem);
		Log.i("sectionSubjectList",""+sectionSubjectList);
		
	}

	/**
	 * Opens a new database handle on currentDbFile each time; closeDb closes the current one if
	 * there is one.
	 */
	public void openDb() {
		sdb = new SubjectDb();
		sdb.openSubjectDb(currentDbFile);
	}

	public void closeDb() {
		if (sdb != null)
			sdb.close();
	}

	public void showReadme()
	{
		setExerciseMode(XMODE.readme);
		setContentView(R.layout.readme);
	}
	


	/**
	 * Adds an ad view only when the current layout has the layoutAd container.
	 */
	public void showAd() { 
		RelativeLayout adlayout=(RelativeLayout)findViewById(R.id.layoutAd);
		if(adlayout!=null)
		{
			WoobooAdView ad = new WoobooAdView(this, "YOUR_WOOBOO_APP_ID", 0, -1, false, 30);
			ad.RequstAdOnce();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ad.setLayoutParams(params);
			adlayout.addView(ad);
		}
		
	}

	/**
	 * Closes the database and rebuilds the menu. One listener tells the buttons apart by identity.
	 */
	public void showMainMenu() {
		closeDb();
		setExerciseMode(XMODE.main);
		setContentView(R.layout.main);
		showAd();
		mm = new MainMenu();
		mainMenuBtnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v.equals(mm.btnStartTraining)) {
					Log.i("MAIN_MENU", "btnStartTraining");
					trainingType();
				}
				if (v.equals(mm.btnStartTest)) {
					Log.i("MAIN_MENU", "btnStartTest");
					startTest();
				}
				if (v.equals(mm.btnSelectSubjectDb)) {
					Log.i("MAIN_MENU", "btnSelectSubjectDb");
					showSelectSubjectDb();
				}
				if(v.equals(mm.btnReadme))
				{
					showReadme();
				}
				if (v.equals(mm.btnExit)) {
					exitApp();
				}
			}
		};

		mm.btnStartTraining.setOnClickListener(mainMenuBtnClickListener);
		mm.btnStartTest.setOnClickListener(mainMenuBtnClickListener);
		mm.btnSelectSubjectDb.setOnClickListener(mainMenuBtnClickListener);
		mm.btnExit.setOnClickListener(mainMenuBtnClickListener);
		mm.btnReadme.setOnClickListener(mainMenuBtnClickListener);

		// Training and test are enabled only when a database path is set.
		if (!currentDbFile.equals("")) {
			mm.btnStartTraining.setEnabled(true);
			mm.btnStartTest.setEnabled(true);
		}
	}

	/**
	 * Lists the .db3 files in the external directory as radio buttons. Picking one switches
	 * currentDbFile, saves it to the memory file and reloads dbinfo.
	 */
	public void showSelectSubjectDb() {
		setExerciseMode(XMODE.selectdb);
		setContentView(R.layout.dbsrc);

		final Hashtable<Integer, String> dbfiles = new Hashtable<Integer, String>();
		final ArrayList<View> dboptions = new ArrayList<View>();

		dbsrc = new DbSrc();

		dbSrcViewClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Only the generated radio buttons are in dboptions, so the back button falls
				// through to the check below.
				if (dboptions.contains(v)) {
					Log.i("DBOPtion", v.getId() + "");
					currentDbFile = dbfiles.get(v.getId());
					Xmem.setCurrentDbFile(currentDbFile);
					writeMemory();
					dbinfo = new DbInfo(currentDbFile);

				}
				if (v.equals(dbsrc.dbsrc_btnBack)) {
					Log.i("DBSRC", "dbsrc_btnBack");
					showMainMenu();
				}
			}
		};

		dbsrc.dbsrc_btnBack.setOnClickListener(dbSrcViewClickListener);


		// Also points DATABASE_PATH at the external directory, so later memory reads and writes
		// use that path.
		if (isSdcardReady()) {
			File[] files = DbDir.listFiles();
			if (files == null) files = new File[0];
			RadioButton rb;
			dbsrc.dbsrc_rgSubjectDbList.removeAllViews();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String filename = file.getAbsolutePath();

				// getFileExt returns the last three characters, so "x.db3" qualifies.
				if (getFileExt(filename).toString().equals("db3")) {
					DbInfo candidate = new DbInfo(filename);
					rb = new RadioButton(this);
					if (currentDbFile.equals(filename)) {
						rb.setChecked(true);
					}
					dboptions.add(rb);
					rb.setOnClickListener(dbSrcViewClickListener);
					// The button id is the file's index, which is also the key into dbfiles for
					// the click handler.
					rb.setId(i);
					rb.setText(candidate.getDbname() + "(" + file.getName() + ")");
					dbsrc.dbsrc_rgSubjectDbList.addView(rb);					
					dbfiles.put(i, filename);
					candidate.closeDb();
				}
				Log.i("FILE", "" + file.getName());
			}

		}

	}
	
    /**
     * True when external storage is mounted. Creates the directory if needed and repoints
     * DATABASE_PATH and DbDir at it.
     */
    public boolean isSdcardReady() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
            	DATABASE_PATH =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ExerciseX";
                DbDir = new File(DATABASE_PATH);
                if (!DbDir.exists()) {
                    DbDir.mkdir();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

	public void setExerciseMode(XMODE mod) {
		exerciseMode = mod;
	}

	/**
	 * Shows the score summary and copies wrongly answered test subjects into the frequently-wrong
	 * list.
	 */
	public void showResult()
	{
		// Read before the mode changes. Returning here from the wrong-answer review arrives in
		// wrongsubject mode, so the list update does not run twice.
		boolean handedIn = exerciseMode.equals(XMODE.test);
		setExerciseMode(XMODE.result);
		this.loadResultTpl();
		this.showAd();
		
		int cnt=wrongSubjectList.size();

		// The holder is built after loadResultTpl has set the result layout, which its lookups
		// need.
		resultTpl = new ResultTpl();

		resultTpl.txtTotalSubjects.setText(""+this.curTestSubjectList.size());
		resultTpl.txtTotalScore.setText(""+this.testSubjectTotalScore);
		resultTpl.txtMyScore.setText(""+myTotalScore);
		resultTpl.txtWrongSubjectCount.setText("" + cnt);
		resultTpl.txtDoneSubjects.setText("" + this.doneSubjectList.size());
		
		if(cnt>0)
		{
			resultTpl.btnReviewWrongSubjects.setOnClickListener(resultTplBtnClickListener);
			resultTpl.btnReviewWrongSubjects.setEnabled(true);
			int wrongcount=0;
			for(int i=0;i<cnt;i++)
			{
				String id=wrongSubjectList.get(i);
				// Only subjects that were answered count; ones left blank also sit in
				// wrongSubjectList but are skipped. A known id has its count raised and a new one
				// is added.
				if(handedIn && doneSubjectList.contains(id))
				{
					//更新易错题目出错频率，易错题库中存在的直接累加，不存在则添加。
					if(dbinfo.freqwrongsubjectids.contains(id))
						sdb.updateFreqWrongSubjectCountById(id);
					else
					{
						sdb.addFreqWrongSubjectId(id);
						dbinfo.freqwrongsubjectids.add(id);	
					}
					wrongcount++;						
				}
			}
			if(wrongcount>0)
				Toast.makeText(getApplicationContext(), "有"+wrongcount+"道做错题目自动加入易错题库。", Toast.LENGTH_LONG).show();
		}
		else
			resultTpl.btnReviewWrongSubjects.setEnabled(false);
		resultTpl.rslt_btnReturnMainMenu.setOnClickListener(resultTplBtnClickListener);

	}

	/**
	 * Sets the result layout and creates the listener. The listener reads resultTpl when a button
	 * is clicked, not when it is created.
	 */
	public void loadResultTpl() {
		setContentView(R.layout.result);
		resultTplBtnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == resultTpl.btnReviewWrongSubjects) {
					Log.i("ExerciseX", "btnReviewWrongSubjects");
					reviewWrongSubjects();
				}
				if(v == resultTpl.rslt_btnReturnMainMenu)
				{
					Log.i("ExerciseX", "rslt_btnReturnMainMenu");
					showMainMenu();
				}
			}
		};
	}
	
	/**
	 * Switches the walk to the marked list from its first entry.
	 */
	public void reviewMarkedSubjects() {
		exerciseMode = XMODE.markedsubject;
		fillCurSubjectListWith(markedSubjectList);
		curSubjectPos = curSubjectListIdx + 1;
		loadSubjectTpl();

	}

	/**
	 * Walks the wrong list read-only; the option handler ignores clicks in this mode.
	 */
	public void reviewWrongSubjects() {
		exerciseMode = XMODE.wrongsubject;
		fillCurSubjectListWith(wrongSubjectList);
		curSubjectPos = curSubjectListIdx + 1;
		loadSubjectTpl();
	}

	/**
	 * Holder for the result layout's labels and buttons.
	 */
	class ResultTpl {
		TextView txtTotalSubjects = (TextView) findViewById(R.id.totalSubjects);
		TextView txtTotalScore = (TextView) findViewById(R.id.totalScore);
		
		TextView txtDoneSubjects = (TextView) findViewById(R.id.doneSubjects);

		TextView txtMyScore = (TextView) findViewById(R.id.myScore);
		TextView txtWrongSubjects = (TextView) findViewById(R.id.wrongSubjectList); 
		TextView txtWrongSubjectCount = (TextView) findViewById(R.id.txtWrongSubjectCount);
		Button btnReviewWrongSubjects = (Button) findViewById(R.id.btnReviewWrongSubjects);
		Button rslt_btnReturnMainMenu = (Button) findViewById(R.id.rslt_btnReturnMainMenu);
		

	}
	
	/**
	 * Compares by reference, so only the same view object matches.
	 */
	protected boolean inViewList(View v, ArrayList<View> vl) {
		boolean ret = false;
		for (int i = 0; i < vl.size(); i++) {
			if (v == vl.get(i)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Exact string match by compareTo.
	 */
	protected boolean inStringList(String s, ArrayList<String> sl) {
		boolean ret = false;
		for (int i = 0; i < sl.size(); i++) {
			if (s.compareTo(sl.get(i)) == 0) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Each Integer is unboxed, so the values are compared, not the objects.
	 */
	protected boolean inIntegerList(int v, ArrayList<Integer> vl) {
		boolean ret = false;
		for (int i = 0; i < vl.size(); i++) {
			if (v == vl.get(i)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Removes only the first entry equal to v.
	 */
	protected void removeIntegerFromList(int v, ArrayList<Integer> vl) {
		for (int i = 0; i < vl.size(); i++) {
			if (v == vl.get(i)) {
				vl.remove(i);
				break;
			}
		}
	}

	/**
	 * Empties the option groups, hides them and resets the per-subject answer state before the
	 * next subject is drawn.
	 */
	public void clearSubject() {
		subjectTpl.txtSubjectTitle.setText("");
		subjectTpl.singleOptionsGroup.removeAllViews();
		subjectTpl.multiOptionsGroup.removeAllViews();
		subjectTpl.judgeOptionsGroup.removeAllViews();
		subjectTpl.subjectTitleImg.removeAllViews();
		subjectTpl.singleOptionsGroup.setVisibility(View.GONE);
		subjectTpl.multiOptionsGroup.setVisibility(View.GONE);
		subjectTpl.judgeOptionsGroup.setVisibility(View.GONE);
		subjectTpl.options.clear();
		subjectTpl.userAnswer.clear();
		subjectTpl.txtUserAnswer.setText("");
	}

	/**
	 * Builds the question screen for the current mode, wires the buttons that mode uses, loads the
	 * subject at curSubjectListIdx and draws it.
	 */
	public void loadSubjectTpl() {
		setContentView(R.layout.subject);
		subjectTpl = new SubjectTpl();

		radio_group_listener = new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup rg, int rid) {
				subjectTpl.userAnswer.clear();
				subjectTpl.userAnswer.add(rid);
			}
		};

		subjectTplBtnClickListener = new View.OnClickListener() {
			public void onClick(View v) {

				// Answer clicks are recorded in every mode except the wrong-answer review.
				if (inViewList(v, subjectTpl.options)&&!exerciseMode.equals(XMODE.wrongsubject)) {
					// Takes the answer stored before this click, so the score change below
					// compares old and new.
					if (userAnswerTable.containsKey(currentSubject.id))
						strOldAnswer = arrayAnswerToString(
								userAnswerTable.get(currentSubject.id))
								.toString();

					// Matches only views whose runtime class is exactly CheckBox.
					if (v.getClass().getName().compareTo("android.widget.CheckBox") == 0) {
						CheckBox tmpcb = (CheckBox) v;

						if (tmpcb.isChecked() == false) {
							if (inIntegerList(tmpcb.getId(),
									subjectTpl.userAnswer)) {
								removeIntegerFromList(tmpcb.getId(),
										subjectTpl.userAnswer);
							}

						} else {
							if (!inIntegerList(tmpcb.getId(),
									subjectTpl.userAnswer)) {
								subjectTpl.userAnswer.add(tmpcb.getId());
							}
						}

						// Stores a copy, so clearing subjectTpl.userAnswer for the next subject
						// leaves the saved answer intact.
						ArrayList<Integer> tmpAnswerList = new ArrayList<Integer>();
						for (int i = 0; i < subjectTpl.userAnswer.size(); i++) {
							tmpAnswerList.add(subjectTpl.userAnswer
									.get(i));
						}
						userAnswerTable.put(currentSubject.id, tmpAnswerList);
					}

					if (v.getClass().getName().compareTo("android.widget.RadioButton") == 0) {
						RadioButton tmprb = (RadioButton) v;
						Log.i("RadioButton ID:", v.getId() + "");

						if (currentSubject.type.equals("s")) {
							ArrayList<Integer> tmpAnswerList = new ArrayList<Integer>();
							tmpAnswerList.add(tmprb.getId());
							userAnswerTable
									.put(currentSubject.id, tmpAnswerList);
							subjectTpl.userAnswer.clear();
							subjectTpl.userAnswer.add(tmprb.getId());
						}

						if (currentSubject.type.equals("j")) {
							ArrayList<Integer> tmpAnswerList = new ArrayList<Integer>();
							tmpAnswerList.add(tmprb.getId());
							userAnswerTable
									.put(currentSubject.id, tmpAnswerList);
							subjectTpl.userAnswer.clear();
							subjectTpl.userAnswer.add(tmprb.getId());
						}
					}

					// arrayAnswerToString sorts the list in place; for example, ticking 2 then 0
					// gives "02".
					strCurAnswer = arrayAnswerToString(subjectTpl.userAnswer)
							.toString();

					if (currentSubject.type.equals("j")) {
						subjectTpl.txtUserAnswer.setText(judgeAnswerToString(strCurAnswer));
					}

					if (currentSubject.type.equals("s")
							|| currentSubject.type.equals("m")) {
						subjectTpl.txtUserAnswer.setText(numToAlpha(strCurAnswer));
					}

					// A first answer adds rscore if it is right. A change then removes rscore if
					// the old answer was right and adds it if the new one is. For example, with
					// answer "1" and rscore 2: picking 1 gives +2, and switching to 2 gives -2.
					if (strOldAnswer.equals("")) {
						if (currentSubject.answer.equals(strCurAnswer)) {
							myTotalScore += currentSubject.rscore;
						}
					} else {
						if (!strOldAnswer.equals(strCurAnswer)
								&& strOldAnswer.equals(currentSubject.answer)) {
							myTotalScore -= currentSubject.rscore;
						}
						if (!strOldAnswer.equals(strCurAnswer)
								&& strCurAnswer.equals(currentSubject.answer))
							myTotalScore += currentSubject.rscore;
					}

					if (strCurAnswer.equals(currentSubject.answer)) {
						wrongSubjectList.remove(currentSubject.id);
					} else {
						if (!wrongSubjectList.contains(currentSubject.id))
							wrongSubjectList.add(currentSubject.id);
					}
					
					Log.i("ANSWER", "old:" + strOldAnswer + ",cur:"
							+ strCurAnswer + ",score:" + myTotalScore);
					Log.i("Wrong", String.valueOf(wrongSubjectList));
					// The next click on this subject compares against this answer.
					strOldAnswer = strCurAnswer;
					
					if(!doneSubjectList.contains(currentSubject.id))
						doneSubjectList.add(currentSubject.id);
				}

				if (v == subjectTpl.btnSetMark) {
					Log.i("ExerciseX", "btnSetMark");
					if (!markedSubjectList.contains(currentSubject.id)) {
						markedSubjectList.add(currentSubject.id);
						subjectTpl.updateButtonStat();
					}
				}

				// Adds to both the in-memory list and the database; an id already listed is not
				// added again.
				if(v==subjectTpl.btnAddFreqWorngSubject)
				{
					
					if(!dbinfo.freqwrongsubjectids.contains(currentSubject.id))
					{
						Log.i("ExerciseX", "AddFreqWorngSubject id:"+currentSubject.id);
						dbinfo.freqwrongsubjectids.add(currentSubject.id);
						sdb.addFreqWrongSubjectId(currentSubject.id);
					}
					Log.i("ExerciseX", ""+sdb.getFreqWongSubjectIds());
					subjectTpl.updateButtonStat();
				}
				
				if(v==subjectTpl.btnRmvFreqWorngSubject)
				{
					dbinfo.freqwrongsubjectids.remove(currentSubject.id);
					sdb.deleteFreqWrongSubjectId(currentSubject.id);
					Log.i("ExerciseX", "RMV"+sdb.getFreqWongSubjectIds());
					
					// The only subject left: its progress is zeroed and saved, and the user goes
					// back to the training type screen.
					if(curSubjectPos==1&&curSubjectPos==totalSubjectPos)
					{
						
						trainingWrongSubjectSubjectIdxMem=0;
						saveTrainingMemory();
						trainingType();
					}
					else
					{
						// Not the last subject: it leaves curSubjectList, so the next entry moves
						// into the current index and position and only the total shrinks.
						if(curSubjectPos<totalSubjectPos&&curSubjectPos>=1)
						{
							// For example, with five subjects at index 1 and position 2, index 1
							// now holds what was the third id, and the total becomes 4.
							curSubjectList.remove(curSubjectListIdx);
							totalSubjectPos--;
							
							currentSubject = sdb.subjectById(curSubjectList.get(curSubjectListIdx));
							fillSubjectTpl(currentSubject);
							subjectTpl.updateButtonStat();
							subjectTpl.updateSubjectStat();
						}
						else if(curSubjectPos==totalSubjectPos)
						{
							// The last subject: the view steps back one, so with five subjects
							// position 5 and index 4 become 4 and 3, and the total drops to 4.
							curSubjectPos--;
							curSubjectListIdx--;
							totalSubjectPos--;
							currentSubject = sdb.subjectById(curSubjectList.get(curSubjectListIdx));
							fillSubjectTpl(currentSubject);
							subjectTpl.updateButtonStat();
							subjectTpl.updateSubjectStat();
						}
					}
					Log.i("curSubjectListIdx:",curSubjectListIdx+"");
					
				}

				if (v == subjectTpl.btnSetUnMark) {
					Log.i("ExerciseX", "btnSetUnMark");
					markedSubjectList.remove(currentSubject.id);
					subjectTpl.updateButtonStat();
				}

				if (v == subjectTpl.btnNext) {
					Log.i("ExerciseX", "next subject");
					// fillSubjectTpl sets strCurAnswer to the subject's stored answer, so "" means it
					// has no answer. In a test that counts as wrong.
					if (exerciseMode.equals(XMODE.test)) {
						if (strCurAnswer.equals("")
								&&!wrongSubjectList.contains(currentSubject.id))
							wrongSubjectList.add(currentSubject.id);

						currentSubject = sdb.nextSubject();
					}
					
					// Random mode draws a fresh index; every other mode, the test included, moves
					// to the next list index.
					if(exerciseMode.equals(XMODE.randomtraining))
					{
						curSubjectListIdx = nextRandomListIdx();
						currentSubject = sdb.subjectById(curSubjectList.get(curSubjectListIdx));
					}
					else
					{
						curSubjectListIdx++;
						currentSubject = sdb.subjectById(curSubjectList.get(curSubjectListIdx));
					}
					

					curSubjectPos++;
					fillSubjectTpl(currentSubject);
					subjectTpl.updateButtonStat();
					subjectTpl.updateSubjectStat();
				}

				// A blank answer in a test is recorded as wrong before moving back one.
				if (v == subjectTpl.btnPrevious) {
					Log.i("ExerciseX", "previous subject");
					if (exerciseMode.equals(XMODE.test) && strCurAnswer.equals(""))
					{
						if(!wrongSubjectList.contains(currentSubject.id))
							wrongSubjectList.add(currentSubject.id);
					}
					curSubjectListIdx--;
					currentSubject = sdb
							.subjectById(curSubjectList.get(curSubjectListIdx));

					curSubjectPos--;
					fillSubjectTpl(currentSubject);
					subjectTpl.updateButtonStat();
					subjectTpl.updateSubjectStat();
				}

				if (v == subjectTpl.btnShowAnswer) {
					showAnswer();
					Log.i("ExerciseX", "show answer");
				}

				// A blank answer on the last test subject is recorded as wrong before the hand-in
				// prompt.
				if (v == subjectTpl.btnShowResult) {
					Log.i("ExerciseX", "show Result");
					if (strCurAnswer.equals("")
							&& !wrongSubjectList.contains(currentSubject.id))
						wrongSubjectList.add(currentSubject.id);

					alertResult.setTitle("交卷").setMessage("确定要交卷？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											showResult();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).show();
				}

				if (v == subjectTpl.btnReturn) {
					Log.i("ExerciseX", "btnReturn");
					if (exerciseMode.equals(XMODE.wrongsubject))
						showResult();
					if (exerciseMode.equals(XMODE.training))
						;
					if (exerciseMode.equals(XMODE.markedsubject)) {
						returnFromMarked();
					}
				}
				
				if(v==subjectTpl.btnReturnMainMenu)
				{
					Log.i("ExerciseX", "btnReturnMainMenu");
					showMainMenu();
				}

				if (v == subjectTpl.btnMarkedSubject) {
					Log.i("ExerciseX", "btnMarkedSubject");
					reviewMarkedSubjects();
				}
			}
		};

		// Mark, unmark, hand-in and marked-review buttons are wired only in a test.
		if (exerciseMode.equals(XMODE.test)) {
			subjectTpl.btnSetMark.setOnClickListener(subjectTplBtnClickListener);
			subjectTpl.btnSetUnMark
					.setOnClickListener(subjectTplBtnClickListener);
			subjectTpl.btnShowResult
					.setOnClickListener(subjectTplBtnClickListener);
			subjectTpl.btnMarkedSubject
					.setOnClickListener(subjectTplBtnClickListener);
		}

		// Show-answer is visible in training flows and in the wrong-answer review.
		if (exerciseMode.equals(XMODE.training) || exerciseMode.equals(XMODE.wrongsubject)||exerciseMode.equals(XMODE.trainingbysection)||exerciseMode.equals(XMODE.randomtraining)
				||exerciseMode.equals(XMODE.wrongsubjecttraining)) {
			subjectTpl.btnShowAnswer.setVisibility(View.VISIBLE);
			subjectTpl.btnShowAnswer
					.setOnClickListener(subjectTplBtnClickListener);
		}

		subjectTpl.btnNext.setOnClickListener(subjectTplBtnClickListener);
		subjectTpl.btnPrevious.setOnClickListener(subjectTplBtnClickListener);
		
		
		if (exerciseMode.equals(XMODE.training)) {
			subjectTpl.btnReturnMainMenu.setOnClickListener(subjectTplBtnClickListener);
		}
		
		
		if (exerciseMode.equals(XMODE.trainingbysection)||exerciseMode.equals(XMODE.training)||exerciseMode.equals(XMODE.randomtraining)||exerciseMode.equals(XMODE.wrongsubjecttraining)) {
			subjectTpl.btnAddFreqWorngSubject.setVisibility(View.VISIBLE);
			subjectTpl.btnAddFreqWorngSubject.setOnClickListener(subjectTplBtnClickListener);
		}
		
		// The review modes get the return button; the subject is loaded by index here.
		if (exerciseMode.equals(XMODE.wrongsubject) || exerciseMode.equals(XMODE.markedsubject)) {
			Log.i("CUR", "mode:"+this.exerciseMode+","+this.curSubjectList);
			subjectTpl.btnReturn.setOnClickListener(subjectTplBtnClickListener);
			subjectTpl.btnReturn.setVisibility(View.VISIBLE);
			currentSubject = sdb
					.subjectById(curSubjectList.get(curSubjectListIdx));

			
		} 
		
		// Random mode cannot go back, since drawn indices have left the pool.
		if(exerciseMode.equals(XMODE.randomtraining))
			subjectTpl.btnPrevious.setVisibility(View.GONE);
		
		if (exerciseMode.equals(XMODE.trainingbysection)||exerciseMode.equals(XMODE.training)||exerciseMode.equals(XMODE.randomtraining)
				||exerciseMode.equals(XMODE.test)||exerciseMode.equals(XMODE.wrongsubjecttraining)) 
		{
				Log.i("curSubjectList",""+curSubjectList);
				Log.i("CurSubjectIdx",""+curSubjectListIdx);
				currentSubject = sdb
				.subjectById(curSubjectList.get(curSubjectListIdx));
		}
		
		// This mode swaps the add button for the remove button.
		if(exerciseMode.equals(XMODE.wrongsubjecttraining)) 
		{
			subjectTpl.btnRmvFreqWorngSubject.setVisibility(View.VISIBLE);
			subjectTpl.btnRmvFreqWorngSubject.setOnClickListener(subjectTplBtnClickListener);
			subjectTpl.btnAddFreqWorngSubject.setVisibility(View.GONE);
		}
		
		

		// Filling comes before the state updates, because updateButtonStat reads currentSubject.
		fillSubjectTpl(currentSubject);
		subjectTpl.updateButtonStat();
		subjectTpl.updateSubjectStat();

	}

	/**
	 * Shows the correct answer, as letters or the right/wrong label, with the explanation. The
	 * shared builder is reused on each call.
	 */
	public void showAnswer() {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tvanswer=new TextView(this);
		TextView tvexplain=new TextView(this);
		tvexplain.setText(currentSubject.answerExplain);
		ll.addView(tvanswer);
		ll.addView(tvexplain);
		ll.setPadding(10, 5, 10, 5);
		if (currentSubject.type.equals("j")) {
			tvanswer.setText(judgeAnswerToString(currentSubject.answer));
		}

		if (currentSubject.type.equals("s") || currentSubject.type.equals("m")) {
			tvanswer.setText(numToAlpha(currentSubject.answer));
		}
		tvanswer.setTextSize(20);
		alertAnswer.setTitle(trueAnswer).setView(ll)
				.setNegativeButton(strClose, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}
	
	private MainMenu mm;
	private SubjectTpl subjectTpl;
	private DbSrc dbsrc;

	/**
	 * Holder for the question layout, built by loadSubjectTpl after setContentView. options and
	 * userAnswer hold the current subject's option views and chosen indices.
	 */
	class SubjectTpl {
		ArrayList<View> options = new ArrayList<View>();
		ArrayList<Integer> userAnswer = new ArrayList<Integer>();

		TextView txtSubjectTitle = (TextView) findViewById(R.id.txtSubjectTitle);
		TextView txtSubjectMark = (TextView) findViewById(R.id.txtSubjectMark);
		LinearLayout subjectTitleImg=(LinearLayout) findViewById(R.id.subjectTitleImg);
		LinearLayout subjectTitle=(LinearLayout) findViewById(R.id.subjectTitle);
		TextView txtUserAnswer = (TextView) findViewById(R.id.userAnswer);
		TextView txtSubjectStat = (TextView) findViewById(R.id.subject_txtSubjectStat);

		RadioGroup singleOptionsGroup = (RadioGroup) findViewById(R.id.singleOptionsGroup);
		LinearLayout multiOptionsGroup = (LinearLayout) findViewById(R.id.multiOptionsGroup);
		RadioGroup judgeOptionsGroup = (RadioGroup) findViewById(R.id.judgeOptionsGroup);

		Button btnSetMark = (Button) findViewById(R.id.btnSetMark);
		Button btnSetUnMark = (Button) findViewById(R.id.btnSetUnMark);

		Button btnNext = (Button) findViewById(R.id.btnNext);
		Button btnPrevious = (Button) findViewById(R.id.btnPrevious);

		Button btnShowAnswer = (Button) findViewById(R.id.btnShowAnswer);
		Button btnShowResult = (Button) findViewById(R.id.btnShowResult);
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		Button btnReturnMainMenu = (Button) findViewById(R.id.btnReturnMainMenu);
		Button btnMarkedSubject = (Button) findViewById(R.id.btnMarkedSubject);
		Button btnAddFreqWorngSubject = (Button) findViewById(R.id.btnAddFreqWrongSubject);
		Button btnRmvFreqWorngSubject = (Button) findViewById(R.id.btnRmvFreqWrongSubject);

		/**
		 * Prefixes the position with a mode label and shows "pos/total".
		 */
		public void updateSubjectStat() {
			String strmode="当前题目：";
			if(exerciseMode.equals(XMODE.trainingbysection))
				strmode="[按章节练习] "+strmode;
			if(exerciseMode.equals(XMODE.training))
				strmode="[按顺序练习] "+strmode;
			if(exerciseMode.equals(XMODE.randomtraining))
				strmode="[随机题练习] "+strmode;
			if(exerciseMode.equals(XMODE.wrongsubjecttraining))
				strmode="[易错题练习] "+strmode;
			if(exerciseMode.equals(XMODE.test))
				strmode="[模拟测试] "+strmode;
					
			subjectTpl.txtSubjectStat.setText(strmode+curSubjectPos + "/" + totalSubjectPos);
		}
		/**
		 * Enables Previous after the first entry and Next before the last. In a test, the last
		 * subject shows hand-in and hides marking, and marked review appears once anything is
		 * marked.
		 */
		public void updateButtonStat()
		{
			if (curSubjectPos > 1) {
				subjectTpl.btnPrevious.setEnabled(true);
			}
			if (curSubjectPos < totalSubjectPos) {
				subjectTpl.btnNext.setEnabled(true);
			}

			// Index 0 always disables Previous, whatever the position.
			if (curSubjectListIdx == 0) {
				subjectTpl.btnPrevious.setEnabled(false);
			}

			boolean isLast = false;
			if (curSubjectPos == totalSubjectPos) {
				subjectTpl.btnNext.setEnabled(false);
				isLast = true;
			}

			if (exerciseMode.equals(XMODE.test)) {
				if (!isLast) {
					subjectTpl.btnShowResult.setVisibility(View.GONE);
					subjectTpl.btnMarkedSubject.setVisibility(View.GONE);
				}

				if (isLast) {
					subjectTpl.btnShowResult.setVisibility(View.VISIBLE);
					subjectTpl.btnSetMark.setVisibility(View.GONE);
					subjectTpl.btnSetUnMark.setVisibility(View.GONE);
					if (markedSubjectList.size() > 0) {
						subjectTpl.btnMarkedSubject.setVisibility(View.VISIBLE);
					}
				}

				if (markedSubjectList.contains(currentSubject.id)) {
					if (!isLast) {
						subjectTpl.btnSetUnMark.setVisibility(View.VISIBLE);
						subjectTpl.btnSetMark.setVisibility(View.GONE);
					}
					subjectTpl.txtSubjectMark.setVisibility(View.VISIBLE);
				} else {
					if (!isLast) {
						subjectTpl.btnSetMark.setVisibility(View.VISIBLE);
						subjectTpl.btnSetUnMark.setVisibility(View.GONE);
					}
					subjectTpl.txtSubjectMark.setVisibility(View.GONE);
				}
			}

			// The add button is disabled when the subject is already in the frequently-wrong list.
			if (exerciseMode.equals(XMODE.training)||exerciseMode.equals(XMODE.trainingbysection)) {
				
				if (isLast) {
					subjectTpl.btnNext.setEnabled(false);
				}
				else
				{
					subjectTpl.btnNext.setEnabled(true);
				}

				if(dbinfo.freqwrongsubjectids.contains(currentSubject.id))
					subjectTpl.btnAddFreqWorngSubject.setEnabled(false);
				else
					subjectTpl.btnAddFreqWorngSubject.setEnabled(true);
			}
			if (exerciseMode.equals(XMODE.wrongsubject) || exerciseMode.equals(XMODE.markedsubject)) {
				if(exerciseMode.equals(XMODE.markedsubject)) {
					subjectTpl.txtSubjectMark.setVisibility(View.VISIBLE);
				}
			}
			
			if(exerciseMode.equals(XMODE.randomtraining))
			{
				// In random mode Next stops once every subject has been drawn.
				if(curSubjectPos==curSubjectListSize)
					subjectTpl.btnNext.setEnabled(false);
				
			}
		}

	}

	/**
	 * Draws one subject: the title, decoded when the database flag is "1", and an optional image.
	 * It then adds one option view per option for single ("s"), multi ("m") or judge ("j") types,
	 * re-checking answers stored in userAnswerTable.
	 */
	public void fillSubjectTpl(Subject subject) {
		clearSubject();
		if(dbinfo.info.get("encrypt").equals("1"))
			subjectTpl.txtSubjectTitle.setText(decodeTitle(subject.title));
		else
			subjectTpl.txtSubjectTitle.setText(subject.title);

		// Images are loaded from the database by id only when the id is set.
		if(!"".equals(subject.titleImgId)&&subject.titleImgId!=null)
		{
			ImageView ivtitle=new  ImageView(this);
			Drawable imagetitle = Drawable.createFromStream(sdb.getImageStream(subject.titleImgId),"image");
			ivtitle.setImageDrawable(imagetitle);
			subjectTpl.subjectTitleImg.addView(ivtitle);
			subjectTpl.subjectTitleImg.setVisibility(View.VISIBLE);
		}
		subjectTpl.subjectTitle.setVisibility(View.VISIBLE);
		
		if (subject.type.compareTo("s") == 0) {
			int cnt = subject.opions.size();
			boolean needfk=true;
			for (int i = 0; i < cnt; i++) {
				RadioButton rb = new RadioButton(this);
				subjectTpl.options.add(rb);
				rb.setOnClickListener(subjectTplBtnClickListener);
				rb.setText(numToAlpha(Integer.toString(i)) + "."
						+ subject.opions.get(i));

				// The view id is the option index, so stored answers and the digit string use
				// indices; arrayAnswerToString followed by numToAlpha turns 0 into "A".
				rb.setId(i);

				if (userAnswerTable.containsKey(currentSubject.id)) {
					for (int j = 0; j < userAnswerTable.get(currentSubject.id)
							.size(); j++) {
						if (userAnswerTable.get(currentSubject.id).get(j) == i) {
							rb.setChecked(true);
							needfk=false;
							subjectTpl.userAnswer.add(userAnswerTable
									.get(currentSubject.id).get(j));
						}
					}					
					subjectTpl.txtUserAnswer.setText(numToAlpha(arrayAnswerToString(userAnswerTable.get(currentSubject.id)).toString()));
				}

				subjectTpl.singleOptionsGroup.addView(rb);
				
				if(!"".equals(subject.opionsImgIds.get(i))&&subject.opionsImgIds.get(i)!=null)
				{
					LinearLayout llimg=new LinearLayout(this);
					llimg.setPadding(30, 0, 0, 0);
					ImageView iv=new  ImageView(this);
					Drawable image = Drawable.createFromStream(sdb.getImageStream(subject.opionsImgIds.get(i)),"image");
					iv.setImageDrawable(image);
					
					llimg.addView(iv);
					subjectTpl.singleOptionsGroup.addView(llimg);
				}
				
				
			}
			// a hidden extra button clears the radio group's selection
			if(needfk)
			{
				// Reached only when no stored answer matched any option index.
				RadioButton fkrb=new RadioButton(this);
				subjectTpl.singleOptionsGroup.addView(fkrb);
				fkrb.setChecked(true);
				fkrb.setChecked(false);
				fkrb.setVisibility(View.GONE);
			}
			subjectTpl.singleOptionsGroup.setVisibility(View.VISIBLE);
		}

		if (subject.type.compareTo("m") == 0) {

			for (int i = 0; i < subject.opions.size(); i++) {
				CheckBox cb = new CheckBox(this);
				cb.setChecked(false);
				subjectTpl.options.add(cb);
				cb.setOnClickListener(subjectTplBtnClickListener);
				cb.setText(numToAlpha(Integer.toString(i)) + "."
						+ subject.opions.get(i));

				cb.setId(i);

				if (userAnswerTable.containsKey(currentSubject.id)) {
					for (int j = 0; j < userAnswerTable.get(currentSubject.id)
							.size(); j++) {
						if (userAnswerTable.get(currentSubject.id).get(j) == i) {
							cb.setChecked(true);
							subjectTpl.userAnswer.add(userAnswerTable.get(currentSubject.id).get(j));
						}
					}
					subjectTpl.txtUserAnswer.setText(numToAlpha(arrayAnswerToString(userAnswerTable.get(currentSubject.id)).toString()));
				}
				subjectTpl.multiOptionsGroup.addView(cb);
				
				if(!"".equals(subject.opionsImgIds.get(i))&&subject.opionsImgIds.get(i)!=null)
				{
					LinearLayout llimg=new LinearLayout(this);
					llimg.setPadding(30, 0, 0, 0);
					ImageView iv=new  ImageView(this);
					Drawable image = Drawable.createFromStream(sdb.getImageStream(subject.opionsImgIds.get(i)),"image");
					iv.setImageDrawable(image);
					
					llimg.addView(iv);
					subjectTpl.multiOptionsGroup.addView(llimg);
				}
			
			}
			subjectTpl.multiOptionsGroup.setVisibility(View.VISIBLE);
		}

		if (subject.type.compareTo("j") == 0) {
			boolean needfk=true;
			// Judge questions always have two buttons, ids 0 and 1, labelled by
			// judgeAnswerToString.
			for (int i = 0; i < 2; i++) {
				RadioButton rb = new RadioButton(this);
				subjectTpl.options.add(rb);
				rb.setOnClickListener(subjectTplBtnClickListener);
				if (i == 0)
					rb.setText(judgeAnswerToString("0"));
				if (i == 1)
					rb.setText(judgeAnswerToString("1"));
				rb.setId(i);
				if (userAnswerTable.containsKey(currentSubject.id)) {
					for (int j = 0; j < userAnswerTable.get(currentSubject.id)
							.size(); j++) {
						if (userAnswerTable.get(currentSubject.id).get(j) == i) {

							rb.setChecked(true);
							needfk=false;
							subjectTpl.userAnswer.add(userAnswerTable.get(currentSubject.id).get(j));
						}
					}
					// Shows the label for the first stored index.
					subjectTpl.txtUserAnswer.setText(judgeAnswerToString(userAnswerTable.get(currentSubject.id).get(0).toString()));
				}
				subjectTpl.judgeOptionsGroup.addView(rb);
				
			}

			if(needfk)
			{
				RadioButton fkrb=new RadioButton(this);
				subjectTpl.judgeOptionsGroup.addView(fkrb);
				fkrb.setChecked(true);
				fkrb.setChecked(false);
				fkrb.setVisibility(View.GONE);
			}
			subjectTpl.judgeOptionsGroup.setVisibility(View.VISIBLE);
		}

		// Clears the old answer and sets the current one to the restored selection. Next, Previous
		// and hand-in treat a blank string as unanswered.
		strOldAnswer = "";
		strCurAnswer = arrayAnswerToString(subjectTpl.userAnswer).toString();

	}

	/**
	 * Reads the stream to the end and decodes it with the platform default charset. An IOException
	 * is swallowed and whatever was read so far is returned.
	 */
	private String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}
		return outputStream.toString();
	}

	/**
	 * Shifts each character by 17, so digits map to letters; for example, "013" becomes "ABD".
	 */
	public static StringBuffer numToAlpha(String num) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < num.length(); i++) {
			sb.append((char) (num.charAt(i) + 17));
		}
		return sb;
	}
	
	/**
	 * Returns the last three characters when the name is longer than four; shorter names give an
	 * empty result.
	 */
	public static StringBuffer getFileExt(String filename) {
		StringBuffer sb = new StringBuffer();
		if(filename.length()>4)
		{
			sb.append(filename.charAt(filename.length()-3));
			sb.append(filename.charAt(filename.length()-2));
			sb.append(filename.charAt(filename.length()-1));
		}
		else
			sb.append("");
		return sb;
	}

	/**
	 * The reverse of numToAlpha after upper-casing; for example, "abd" becomes "013".
	 */
	public static StringBuffer alphaToNum(String alpha) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < alpha.length(); i++) {
			sb.append((char) (alpha.toUpperCase().charAt(i) - 17));
		}
		return sb;
	}

	/**
	 * Sorts the given list in place and joins the indices as digits; for example, [2, 0] becomes
	 * "02".
	 */
	public static StringBuffer arrayAnswerToString(ArrayList<Integer> vl) {
		StringBuffer sb = new StringBuffer();
		Collections.sort(vl);
		for (int i = 0; i < vl.size(); i++) {
			sb.append(Integer.toString(vl.get(i)));
		}
		return sb;
	}

	/**
	 * "0" gives the right label and any other value the wrong label.
	 */
	public static StringBuffer judgeAnswerToString(String v) {
		StringBuffer sb = new StringBuffer();
		if (v.equals("0"))
			sb.append(strAnswerRight);
		else
			sb.append(strAnswerWrong);
		return sb;
	}
	
	/**
	 * Small JSON wrapper whose only key is the chosen database file.
	 */
	class XMemory {
		JSONObject json;

		/**
		 * Text that does not parse as a JSON object falls back to the default content.
		 */
		XMemory(String text) {
			try {
				json = new JSONObject(text);
			} catch (JSONException e) {
				init();
			}
		}

		XMemory() {
			init();
		}

		public void init() {
			json = new JSONObject();

			setValue("currentDbFile", "");
		}

		/**
		 * put errors are swallowed, so a failed set leaves the old value.
		 */
		public void setValue(String key, Object val) {
			try {
				json.put(key, val);
			} catch (JSONException e) {
			}
		}

		public void setCurrentDbFile(String dbfn) {
			setValue("currentDbFile", dbfn);
		}

		/**
		 * A missing key yields an empty path instead of an exception.
		 */
		public String getCurrentDbFile() {
			String s = "";
			try {
				s = json.getString("currentDbFile");
			} catch (JSONException e) {

			}
			return s;
		}

		public String toString() {
			return json.toString();
		}
	}
	
	

	
	/**
	 * List adapter that binds section rows itself and keeps each row's checkbox state in map by
	 * position.
	 */
	public class MyAdapter extends SimpleAdapter {
		  LayoutInflater mInflater;
		  private List<? extends Map<String, ?>> mList;  
		  Map<Integer, Boolean> map=new HashMap<Integer, Boolean>();  
		  public MyAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to) {
		   super(context, data, resource, from, to);
		   mInflater = LayoutInflater.from(context);
		   
		   mList=data;  
		    
	        // Every row starts unticked.
	        for(int i=0;i<data.size();i++) {  
	            map.put(i, false);//初始化map。默认数据  
	        }
		  }
		  
		  @Override
		  public int getCount() {
		   return mList.size();
		  }
		  @Override
		  public Object getItem(int position) {
		   return position;
		  }
		  @Override
		  public long getItemId(int position) {
		   return position;
		  }

		  @Override
		  public View getView(final int position, View convertView, ViewGroup parent) 
		  {
			  
			  // Reuses a recycled row when one is given and inflates a new one otherwise.
			  if ( convertView == null ) { 
				   convertView = mInflater.inflate(R.layout.setion_item, null);
			   } 
		   
			  TextView tN = ( TextView ) convertView.findViewById( R.id.section_descr );
			  tN.setText((String)mList.get(position).get(SEC_DESC));
			  TextView tP = ( TextView ) convertView.findViewById( R.id.section_tip );
			  tP.setText((String)mList.get(position).get(SEC_TIP));
			     
			  
		      CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.section_checkbox);  
		      
		      // Restores the stored state, so a reused row does not keep another section's tick.
		      checkBox.setChecked(map.get(position));  
		       
		      
		      return convertView;
		  }
		 
		 }
	
	

}
