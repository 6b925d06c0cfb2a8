/*
 * Shows a question's hint sections with a button that opens the related lesson. setValues supplies
 * the course, topic and title the button needs, bind fills the content, and toggleHint flips
 * visibility between shown and gone. While a touch is in progress inside it, the parent is asked
 * not to intercept.
 */
package com.meldenor.courses.views.questions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meldenor.courses.R;
import com.meldenor.courses.ui.topics.LessonActivity;

import java.util.List;

/**
 * HintView
 *
 * View presenting a hint for current question, with a button opening the related lesson.<br>
 * <br>
 *
 */
public class HintView extends RelativeLayout implements View.OnClickListener {

    private final QSectionsView hint_QSV;
    private final Button lesson_B;

    /**
     * Both IDs stay 0 until setValues is called, and the lesson button does nothing while either
     * is not positive.
     */
    private long courseId, topicId;
    private String topicTitle;


    public HintView(Context context) { this(context, null); }
    public HintView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    @SuppressLint("DefaultLocale")
    public HintView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.v_hint, this, true);

        hint_QSV = (QSectionsView) findViewById(R.id.hint_QSV);
        lesson_B = (Button) findViewById(R.id.lesson_B);

        lesson_B.setText(context.getString(R.string.read_lesson).toUpperCase());
        lesson_B.setOnClickListener(this);
    }

    public void setValues(long courseId, long topicId, String topicTitle) {
        this.courseId = courseId;
        this.topicId = topicId;
        this.topicTitle = topicTitle;
    }

    public void bind(List<QSectionsView.QSection> sections) {
        hint_QSV.setSections(sections);
    }

    public void toggleHint() {
        // Any state other than VISIBLE, including INVISIBLE, toggles to VISIBLE.
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public boolean isHintExpanded() {
        return getVisibility() == VISIBLE;
    }

    public boolean hasHint() {
        return hint_QSV.getSections().size() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // From touch down until up or cancel, a scrolling parent cannot take over the
                // gesture, so touches on the hint's content and button stay with this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL: case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The return value stays that of the default implementation; only the parent flag changes.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.lesson_B:
                if(courseId > 0 && topicId > 0) {
                    // The cast requires the view to live in an Activity context.
                    LessonActivity.startLesson((Activity) getContext(), courseId, topicId, topicTitle, false, v);
                }
                break;
        }
    }
}
