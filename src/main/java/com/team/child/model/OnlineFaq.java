/*
 * Holds one question and its answer as mutable fields: ids and flags as ints, texts and times as
 * strings, and startLevel as a float. Every int reads 0 and every string reads null until set,
 * except append.
 */
package com.team.child.model;

/**
 * An online question with its answer state. append holds the JSON array text of the appended entries and starts as
 * "[]" when the server sends none.
 */
public class OnlineFaq {
	/**
	 * uid, creatorid, answerid and doctorId are separate ints. Nothing here ties them together or
	 * checks that they refer to real records.
	 */
	private int uid;
	private int qid;
	private int type;
	private int creatorid;
	/**
	 * status and autoReply are plain ints with no values defined here, and an unset one reads 0
	 * like any other int field.
	 */
	private int status;
	private int answerid;
	private int autoReply;
	private int doctorId;
	private String title;
	private String content;
	private String creatorname;
	private String questiontime;
	private String answer;
	private String answername;
	private String answertime;
	/**
	 * diagnosisUrl is text stored as given, is null until set, and is not checked for form.
	 */
	private String diagnosisUrl;
	/**
	 * The "[]" default parses as an empty JSON array, so a reader can parse append without a null
	 * check. Calling setAppend with null or with text that isn't an array removes that guarantee.
	 */
	private String append = "[]";
	/**
	 * startLevel is a float that reads 0.0 until set, and no range is checked on it.
	 */
	private float startLevel;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(int creatorid) {
		this.creatorid = creatorid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAnswerid() {
		return answerid;
	}

	public void setAnswerid(int answerid) {
		this.answerid = answerid;
	}

	public int getAutoReply() {
		return autoReply;
	}

	public void setAutoReply(int autoReply) {
		this.autoReply = autoReply;
	}

	public int getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatorname() {
		return creatorname;
	}

	public void setCreatorname(String creatorname) {
		this.creatorname = creatorname;
	}

	public String getQuestiontime() {
		return questiontime;
	}

	public void setQuestiontime(String questiontime) {
		this.questiontime = questiontime;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswername() {
		return answername;
	}

	public void setAnswername(String answername) {
		this.answername = answername;
	}

	public String getAnswertime() {
		return answertime;
	}

	public void setAnswertime(String answertime) {
		this.answertime = answertime;
	}

	public String getDiagnosisUrl() {
		return diagnosisUrl;
	}

	public void setDiagnosisUrl(String diagnosisUrl) {
		this.diagnosisUrl = diagnosisUrl;
	}

	public String getAppend() {
		return append;
	}

	public void setAppend(String append) {
		this.append = append;
	}

	public float getStartLevel() {
		return startLevel;
	}

	public void setStartLevel(float startLevel) {
		this.startLevel = startLevel;
	}
}
