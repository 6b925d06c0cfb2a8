/*
 * Shows the result screen for a finished topic: the current and best scores as percentages, the
 * question counts and the time spent. The constructor inflates the layout into this view and
 * caches its text fields and two buttons. The bind methods fill those fields, and a button click
 * posts a restart or finish event on the default EventBus for whichever component subscribes.
 */
package com.meldenor.courses.views.questions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldenor.courses.R;

import de.greenrobot.event.EventBus;

public class TopicCompleteView extends LinearLayout implements View.OnClickListener {

    // content:
    private final TextView yourScore_TV;
    private final TextView bestScore_TV;

    private final TextView questionsCount_TV;

    private final TextView rightAnswers_TV;

    private final TextView wrongAnswers_TV;

    private final TextView timeSpent_TV;

    // actions area
    private final Button restart_B;
    private final Button finish_B;

    public TopicCompleteView(Context context) {
        this(context, null);
    }

    public TopicCompleteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The button labels are uppercased in code with the device's default locale, which is what the
     * lint suppression covers.
     */
    @SuppressLint("DefaultLocale")
    public TopicCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.v_topic_complete, this, true);

        yourScore_TV = (TextView) findViewById(R.id.yourScore_TV);
        bestScore_TV = (TextView) findViewById(R.id.bestScore_TV);

        questionsCount_TV = (TextView) findViewById(R.id.questionsCount_TV);

        rightAnswers_TV = (TextView) findViewById(R.id.rightAnswers_TV);

        wrongAnswers_TV = (TextView) findViewById(R.id.wrongAnswers_TV);

        timeSpent_TV = (TextView) findViewById(R.id.timeSpent_TV);

        restart_B = (Button) findViewById(R.id.restart_B);
        finish_B = (Button) findViewById(R.id.finish_B);

        finish_B.setText(context.getString(R.string.finish).toUpperCase());
        restart_B.setText(context.getString(R.string.restart).toUpperCase());

        finish_B.setOnClickListener(this);
        restart_B.setOnClickListener(this);
    }

    public void setIDs(long courseId, long topicId) {
    }

    /**
     * Scores are shown as whole percentages; for example, 75 appears as "75%".
     */
    public void bindCurrent(int currentScore, long timeSpent) {
        yourScore_TV.setText(currentScore + "%");

        // TODO fix time
        timeSpent_TV.setText("0:00");
    }

    public void bindBest(int bestScore) {
        bestScore_TV.setText(bestScore + "%");
    }

    public void bindQuestions(int total, int rightCount, int wrongCount) {
        questionsCount_TV.setText(String.valueOf(total));

        rightAnswers_TV.setText(String.valueOf(rightCount));
        wrongAnswers_TV.setText(String.valueOf(wrongCount));
    }

    /**
     * The view identifies each button by its ID, so both buttons share this one handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restart_B:
                EventBus.getDefault().post(new RestartTopicEvent());
                break;

            case R.id.finish_B:
                EventBus.getDefault().post(new FinishTopicEvent());
                break;
        }
    }

    /**
     * Carries no data; subscribers tell the two events apart by their class alone.
     */
    public static class RestartTopicEvent {
    }

    public static class FinishTopicEvent {
    }

}
