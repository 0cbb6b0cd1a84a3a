/*
 * Gson model of a quiz batch: an id for the batch and a list of questions, each with its text, an
 * img string, a true/false flag, the hashed correct answer and a list of answers with numeric ids.
 * With the hash, an answer can be checked on the device by hashing the token with the chosen
 * answer's id and comparing the result with getCorrect.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.io.Serializable;
import java.util.List;

/**
 * A batch of quiz questions. A question's "correct" is the lowercase hex SHA-1 of the access token
 * followed by the correct answer's id.
 */
public class QuestionsData extends Data {

  private static final long serialVersionUID = 1L;

  @SerializedName("batch_id")
  private String batchId;

  @SerializedName("questions")
  private List<Question> questions;

  public String getBatchId() {
    return batchId;
  }

  public List<Question> getQuestions() {
    return questions;
  }

  public static class Question implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;

    @SerializedName("question_text")
    private String questionText;

    @SerializedName("img")
    private String img;

    /**
     * Read through getIsBoolean; false when the key is missing.
     */
    @SerializedName("is_boolean")
    private boolean isBoolean;

    @SerializedName("correct")
    private String correct;

    @SerializedName("answers")
    private List<Answer> answers;

    public String getId() {
      return id;
    }

    public String getQuestionText() {
      return questionText;
    }

    public String getImg() {
      return img;
    }

    public boolean getIsBoolean() {
      return isBoolean;
    }

    public String getCorrect() {
      return correct;
    }

    public List<Answer> getAnswers() {
      return answers;
    }
  }

  public static class Answer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int, so it has to be turned into text before it can follow the token in the hashed
     * string.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("answer_text")
    private String answerText;

    public int getId() {
      return id;
    }

    public String getAnswerText() {
      return answerText;
    }
  }
}
