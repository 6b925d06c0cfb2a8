/*
 * Shows a question's explanation sections with a button that posts a NextQuestionEvent on the
 * default EventBus. Visibility combines a requested flag with whether any sections exist, and
 * bindState only relabels the button.
 */
package com.meldenor.courses.views.questions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meldenor.courses.R;
import com.meldenor.courses.ui.questions.QuestionFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * ExplanationView
 *
 * View presenting the explanation for current question.<br>
 * Its button posts a {@link QuestionFragment.NextQuestionEvent}<br>
 * <br>
 *
 */
public class ExplanationView extends RelativeLayout implements View.OnClickListener {


    private final QSectionsView explanation_QSV;
    private final Button next_B;

    /**
     * Last visibility requested, kept so bind can reapply it to newly bound sections.
     */
    private boolean shouldBeVisible = false;
    private boolean isAllAnswered = false;
    private boolean isReview = false;


    public ExplanationView(Context context) { this(context, null); }
    public ExplanationView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public ExplanationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.v_explanation, this, true);

        explanation_QSV = (QSectionsView) findViewById(R.id.explanation_QSV);
        next_B = (Button) findViewById(R.id.next_B);

        //Hidden until the explanation is requested
        setVisibility(GONE);

        next_B.setOnClickListener(this);
    }


    public void bind(List<QSectionsView.QSection> sections) {
        explanation_QSV.setSections(sections);
        // Rebinding reapplies the stored request, so a view asked to show stays hidden while the
        // new question has no sections and appears once it has some.
        setExplanationVisible(shouldBeVisible);
    }

    public void bindState(boolean isAllAnswered, boolean isReview) {
        this.isAllAnswered = isAllAnswered;
        this.isReview = isReview;

        updateActionButton();
    }

    public void setExplanationVisible(boolean visible) {
        // Shown only when requested and at least one section exists; the request is stored either
        // way.
        int visibility = visible && hasExplanation() ? View.VISIBLE : View.GONE;
        shouldBeVisible = visible;

        setVisibility(visibility);
    }

    public boolean hasExplanation() {
        return explanation_QSV.getSections().size() > 0;
    }


    @SuppressLint("DefaultLocale")
    private void updateActionButton() {
        // Uses the report label only when all questions are answered outside review mode, the next
        // label otherwise; both are uppercased, and the click posts the same event in either case.
        next_B.setText(getResources().getString(
                isAllAnswered && !isReview
                        ? R.string.report
                        : R.string.next)
                        .toUpperCase());
    }



    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.next_B:
                EventBus.getDefault().post(new QuestionFragment.NextQuestionEvent());
                break;
        }
    }
}
