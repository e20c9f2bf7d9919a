package com.weltazo.exercisex;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the jobs rest on: scoring, resuming, the test draw, the wrong list, reading a bank. */
public class RulesTest extends ExerciseXHarness {

	@Test
	public void scoreFollowsChangedAnswersAndMultiChoiceInAnyOrder() {
		firstStart();
		click(R.id.btnStartTest);
		choose(1, 0, 1);
		click(R.id.btnNext);
		choose(0, 1);
		click(R.id.btnNext);
		choose(3, 1, 0, 2);
		assertEquals("ABCD", text(R.id.userAnswer));
		choose(3);
		assertEquals("ABC", text(R.id.userAnswer));
		click(R.id.btnPrevious);
		click(R.id.btnPrevious);
		assertEquals("错", text(R.id.userAnswer));
		choose(0);
		for (int i = 2; i <= 8; i++)
			click(R.id.btnNext);
		click(R.id.btnShowResult);
		answer(BUTTON_POSITIVE);
		assertEquals("3.0", text(R.id.myScore));
	}

	private void orderTrainingWithSaved(int index) {
		SharedPreferences.Editor editor = app.getSharedPreferences("SETTING", 0).edit();
		editor.putInt("trainingSubjectIdxMem", index).commit();
		click(R.id.btnStartTraining);
		ShadowAlertDialog.reset();
		click(R.id.trainingtype_btnSqueTraining);
	}

	@Test
	public void resumeIsOfferedOnlyForASavedIndexInRange() {
		firstStart();
		orderTrainingWithSaved(0);
		assertNull(dialog());
		assertEquals("[按顺序练习] 当前题目：1/8", stat());
		click(R.id.btnReturnMainMenu);

		orderTrainingWithSaved(8);
		assertNull(dialog());
		assertEquals("[按顺序练习] 当前题目：1/8", stat());
		click(R.id.btnReturnMainMenu);

		orderTrainingWithSaved(7);
		assertEquals("最近一次练习到第8题，是否继续前一次的练习进度？", message());
		answer(BUTTON_NEGATIVE);
		assertEquals("[按顺序练习] 当前题目：1/8", stat());
		assertEquals(0, app.getSharedPreferences("SETTING", 0).getInt("trainingSubjectIdxMem", -1));
	}


	@Test
	public void testOverHundredDrawsEachSectionInProportion() {
		startWithBank(60, 50);
		click(R.id.btnStartTest);
		assertEquals("[模拟测试] 当前题目：1/100", stat());
		for (int i = 2; i <= 100; i++)
			click(R.id.btnNext);
		click(R.id.btnShowResult);
		answer(BUTTON_POSITIVE);
		assertEquals("100", text(R.id.totalSubjects));
		// 55 and 46 are drawn, one is dropped: subjects of section 2 score 2.
		String total = text(R.id.totalScore);
		assertTrue(total, total.equals("145.0") || total.equals("146.0"));
	}

	@Test
	public void removingWrongSubjectsStepsBackThenEndsTheRun() {
		startWithWrongSubjects("(1, 2), (2, 1)");
		click(R.id.btnStartTraining);
		click(R.id.trainingtype_btnWrongSubjectTraining);
		click(R.id.btnNext);
		assertEquals(JobsTest.FIRST, title());
		click(R.id.btnRmvFreqWrongSubject);
		assertEquals("[易错题练习] 当前题目：1/1", stat());
		assertEquals(JobsTest.SECOND, title());
		click(R.id.btnRmvFreqWrongSubject);
		assertEquals("", JobsTest.query("select subject_id from wrongsubjects"));
		assertEquals("总题目数：8，总章节数：2", text(R.id.txtSubjectInfo));
		assertFalse(enabled(R.id.trainingtype_btnWrongSubjectTraining));
	}

	@Test
	public void dbInfoAndSubjectDbReadTheBank() {
		firstStart();
		sql(DB, "insert into wrongsubjects values(1, 1), (7, 3)");
		DbInfo info = new DbInfo(DB);
		assertEquals("机动车驾驶人理论考试示例题库", info.getDbname());
		assertEquals(Arrays.asList("1", "2"), info.section_ids);
		assertEquals(Arrays.asList("道路交通安全法规", "安全行车常识"), info.section_names);
		assertEquals(Arrays.asList(4, 4), info.section_subject_count);
		assertEquals(Arrays.asList("2", "1", "3", "4", "6", "5", "7", "8"), info.allsubjectids);
		assertEquals(Arrays.asList("6", "5", "7", "8"), info.subjectidsbysection.get("2"));
		assertEquals(2.0f, info.rscoresbysubjectid.get("3"), 0);
		assertEquals(Arrays.asList("7", "1"), info.freqwrongsubjectids);
		assertEquals(8, info.subject_count);

		SubjectDb sdb = new SubjectDb();
		sdb.openSubjectDb(DB);
		assertEquals(8, sdb.subjectCount);
		assertEquals(10.0f, sdb.totalScore, 0);
		assertEquals("2", sdb.nextSubject().id);
		assertEquals("2", sdb.previousSubject().id);
		Subject multi = sdb.subjectById("3");
		assertEquals("m", multi.type);
		assertEquals(Arrays.asList("交叉路口", "铁路道口", "隧道", "停车场"), multi.opions);
		assertEquals("012", multi.answer);
		assertEquals(2.0f, multi.rscore, 0);
		Subject judge = sdb.subjectById("8");
		assertEquals("0", judge.answer);
		assertTrue(judge.opions.isEmpty());
		assertTrue(sdb.isLastSubject());
		assertEquals("8", sdb.nextSubject().id);
		Subject pictured = sdb.subjectById("4");
		assertEquals("1", pictured.titleImgId);
		assertEquals(Arrays.asList("2", "3", "4", "5"), pictured.opionsImgIds);
		ByteArrayInputStream png = sdb.getImageStream("1");
		assertEquals(0x89, png.read());
		assertNull(sdb.getImageStream("99"));
		sdb.close();

		DbInfo missing = new DbInfo(DB_DIR + "/missing.db3");
		assertEquals(0, missing.subject_count);
		assertFalse(new File(DB_DIR + "/missing.db3").exists());
	}
}
