/*
 * Titled card that adds a HintView below the inherited title and dismiss button.
 * measureContentHeight takes the title block's height from the superclass and gives the hint at
 * most the remaining height; onLayout calls the superclass layout and then places the hint at
 * getContentTop. setValues, bind and hasHint forward directly to the hint view.
 */
package com.meldenor.courses.views.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meldenor.courses.R;
import com.meldenor.courses.views.questions.HintView;
import com.meldenor.courses.views.questions.QSectionsView;

import java.util.List;

public class HintCardView extends TitleCardView {

    private final HintView hint_V;

    public HintCardView(Context context) {
        this(context, null);
    }

    public HintCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTitle(R.string.hint);
        hint_V = new HintView(context);
        // The listener returns false for every action, so touches still reach the hint view's own
        // handling.
        hint_V.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    default:
                        return false;
                }
            }
        });
        addView(hint_V);
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    protected int measureContentHeight(int width, int heightMeasureSpec) {
        // The superclass returns the title height plus SPACE. For example, with a content spec of
        // 600 and a title block of 60, the hint may use at most 540.
        int height = super.measureContentHeight(width, heightMeasureSpec);
        hint_V.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - height, MeasureSpec.AT_MOST));
        return hint_V.getMeasuredHeight() + height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int hintL = getPaddingLeft();
        // getContentTop uses the same title height and SPACE that the superclass counted in
        // measurement, so the hint starts below the space reserved for the title block.
        int hintT = getContentTop();
        int hintR = hintL + hint_V.getMeasuredWidth();
        int hintB = hintT + hint_V.getMeasuredHeight();
        hint_V.layout(hintL, hintT, hintR, hintB);
    }

    public void setValues(long courseId, long topicId, String topicTitle) {
        hint_V.setValues(courseId, topicId, topicTitle);
    }

    public void bind(List<QSectionsView.QSection> sections) {
        hint_V.bind(sections);
    }

    public boolean hasHint() {
        return hint_V.hasHint();
    }

}
