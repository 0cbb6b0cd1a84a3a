package com.evdavex.apptrailers;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shown after the daily quiz: the points earned ("nEarnedPoints") and a button that closes it.
 * QuestionsActivity starts it for result and closes the quiz when it returns.
 */
public class DailyQuizCompletedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_dailyquizcompleted);

        int nEarnedPoints = getIntent().getIntExtra("nEarnedPoints", 0);
        TextView points = (TextView) findViewById(R.id.dailyquiz_points);
        points.setText(getString(R.string.dailyquiz_points, nEarnedPoints));

        findViewById(R.id.dailyquiz_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
