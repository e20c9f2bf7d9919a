/*
 * Plain holder for one question as read by SubjectDb: its text, type, options with image ids,
 * answer, explanation and scores.
 */
package com.weltazo.exercisex;

import java.util.ArrayList;

final class Subject {
   String id = "";
   String title = "";
   ArrayList<String> opions = new ArrayList<String>();
   String type = "";
   String answer = "";
   String answerExplain = "";
   ArrayList<String> userAnswer = new ArrayList<String>();
   String titleImgId = "";
   ArrayList<String> opionsImgIds = new ArrayList<String>();
   /**
    * Cursor row the subject came from; stays -1 unless filled in by SubjectDb.
    */
   int dbCursorPos = -1;
   float rscore = 0;
   float wscore = 0;
}
