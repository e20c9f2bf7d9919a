package com.weltazo.exercisex;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int dark=0x7f040002;
        public static final int red=0x7f040003;
        public static final int white=0x7f040000;
        public static final int yellow=0x7f040001;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int ScrollView01=0x7f060009;
        public static final int btnAddFreqWrongSubject=0x7f06002a;
        public static final int btnExit=0x7f060007;
        public static final int btnMarkedSubject=0x7f060028;
        public static final int btnNext=0x7f060025;
        public static final int btnPrevious=0x7f060024;
        public static final int btnReadme=0x7f060006;
        public static final int btnReturn=0x7f06002d;
        public static final int btnReturnMainMenu=0x7f06002e;
        public static final int btnReviewWrongSubjects=0x7f060011;
        public static final int btnRmvFreqWrongSubject=0x7f06002b;
        public static final int btnSelectSubjectDb=0x7f060005;
        public static final int btnSetMark=0x7f060026;
        public static final int btnSetUnMark=0x7f060027;
        public static final int btnShowAnswer=0x7f060029;
        public static final int btnShowResult=0x7f06002c;
        public static final int btnStartTest=0x7f060004;
        public static final int btnStartTraining=0x7f060003;
        public static final int controlContainer=0x7f060014;
        public static final int dbsrc_btnBack=0x7f060001;
        public static final int dbsrc_rgSubjectDbList=0x7f060000;
        public static final int doneSubjects=0x7f06000e;
        public static final int judgeOptionsGroup=0x7f060022;
        public static final int layoutAd=0x7f060008;
        public static final int mainmenu_txtaAppVer=0x7f060002;
        public static final int multiOptionsGroup=0x7f060021;
        public static final int myScore=0x7f06000b;
        public static final int row=0x7f060017;
        public static final int rslt_btnReturnMainMenu=0x7f060012;
        public static final int sec_btnStartTrainng=0x7f060016;
        public static final int sec_txtTotalSubjects=0x7f060015;
        public static final int section_checkbox=0x7f060018;
        public static final int section_descr=0x7f060019;
        public static final int section_list=0x7f060013;
        public static final int section_tip=0x7f06001a;
        public static final int singleOptionsGroup=0x7f060020;
        public static final int subjectTitle=0x7f06001d;
        public static final int subjectTitleImg=0x7f06001f;
        public static final int subject_txtSubjectStat=0x7f06001b;
        public static final int totalScore=0x7f06000d;
        public static final int totalSubjects=0x7f06000c;
        public static final int trainingtype_btnRandomTraining=0x7f060032;
        public static final int trainingtype_btnSectionTraining=0x7f060031;
        public static final int trainingtype_btnSqueTraining=0x7f060030;
        public static final int trainingtype_btnWrongSubjectTraining=0x7f060033;
        public static final int txtReadme=0x7f06000a;
        public static final int txtSubjectInfo=0x7f06002f;
        public static final int txtSubjectMark=0x7f06001c;
        public static final int txtSubjectTitle=0x7f06001e;
        public static final int txtWrongSubjectCount=0x7f06000f;
        public static final int userAnswer=0x7f060023;
        public static final int wrongSubjectList=0x7f060010;
    }
    public static final class layout {
        public static final int dbsrc=0x7f030000;
        public static final int main=0x7f030001;
        public static final int procdata=0x7f030002;
        public static final int readme=0x7f030003;
        public static final int result=0x7f030004;
        public static final int section=0x7f030005;
        public static final int setion_item=0x7f030006;
        public static final int subject=0x7f030007;
        public static final int trainingtype=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f050002;
        public static final int hello=0x7f050001;
        public static final int readme=0x7f050003;
        public static final int version=0x7f050000;
    }
}
