/*
 * Gson model of the server's score for a submitted batch of answers; both counts read as 0 when
 * their keys are absent.
 */
package com.evdavex.apptrailers.api;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

/**
 * Score of posted quiz answers.
 */
public class PostAnswersModel extends Data {

  private static final long serialVersionUID = 1L;

  @SerializedName("total_points_awarded")
  private int totalPointsAwarded;

  @SerializedName("correct_answers")
  private int correctAnswers;

  public int getTotalPointsAwarded() {
    return totalPointsAwarded;
  }

  public int getCorrectAnswers() {
    return correctAnswers;
  }
}
