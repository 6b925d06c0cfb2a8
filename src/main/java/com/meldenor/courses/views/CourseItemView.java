/*
 * A checkable row for a course that shows an icon, a title and a percent from an inflated layout,
 * with a background picked from its checked and selected flags. bind resets the children and fills
 * them again. onRemove slides the three children to the right by the row's width, and onUndo
 * slides them back to zero. These calls move only the children, so the row and its background stay
 * in place.
 */
package com.meldenor.courses.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.meldenor.courses.R;
import com.squareup.picasso.Picasso;

public class CourseItemView extends RelativeLayout implements Checkable {

    /**
     * Milliseconds for both the slide-out and the slide-back animations.
     */
    private static final long REMOVE_ANIMATION_DURATION = 200;

    private boolean isChecked;
    /**
     * Set only by bind; it is separate from the checked state and ranks below it when the
     * background is picked.
     */
    private boolean isSelected;

    private final ImageView icon_IV;
    private final TextView title_TV;
    private final TextView percent_TV;

    private final int selectedColor;
    private final int checkedColor;

    public CourseItemView(Context context) {
        this(context, null);
    }

    public CourseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        isChecked = false;

        inflate(context, R.layout.li_drawer_course, this);

        icon_IV = (ImageView) findViewById(R.id.icon_IV);
        title_TV = (TextView) findViewById(R.id.title_TV);
        percent_TV = (TextView) findViewById(R.id.percent_TV);

        selectedColor = getResources().getColor(R.color.bg_darker);
        checkedColor = getResources().getColor(R.color.q_accent);
    }


    // BIND

    public void bind(String iconURL, String title, int percent, boolean isSelected) {
        // A recycled row may still be slid out from an earlier remove, so each bind first moves
        // the children back to their place.
        ViewHelper.setTranslationX(icon_IV, 0);
        ViewHelper.setTranslationX(title_TV, 0);
        ViewHelper.setTranslationX(percent_TV, 0);

        Picasso.with(getContext()).load(iconURL).into(icon_IV);
        title_TV.setText(title);
        percent_TV.setText(percent + "%");


        this.isSelected = isSelected;
        updateBackground();
    }

    private void updateBackground() {
        // Checked wins over selected, and neither flag gives 0, a fully transparent colour, so a
        // row that is both checked and selected shows checkedColor.
        setBackgroundColor(isChecked() ? checkedColor : isSelected ? selectedColor : 0);
    }

    // REMOVE

    public void onRemove(boolean animate) {
        // Read once so the animated and instant paths use the same distance; in a row 480 px wide
        // the children end 480 px to the right, just past its right edge.
        final int measuredWidth = getMeasuredWidth();

        if (animate) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(measuredWidth);
            valueAnimator.setDuration(CourseItemView.REMOVE_ANIMATION_DURATION);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Float value = (Float) animator.getAnimatedValue();
                    ViewHelper.setTranslationX(icon_IV, value);
                    ViewHelper.setTranslationX(title_TV, value);
                    ViewHelper.setTranslationX(percent_TV, value);
                }
            });
            valueAnimator.start();
        } else {
            ViewHelper.setTranslationX(icon_IV, measuredWidth);
            ViewHelper.setTranslationX(title_TV, measuredWidth);
            ViewHelper.setTranslationX(percent_TV, measuredWidth);
        }

    }

    // UNDO

    public void onUndo(boolean animate) {
        // Animates from the row's width back to 0, so it also returns children that
        // onRemove(false) moved at once.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(getMeasuredWidth(), 0);
        valueAnimator.setDuration(CourseItemView.REMOVE_ANIMATION_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Float value = (Float) animator.getAnimatedValue();
                ViewHelper.setTranslationX(icon_IV, value);
                ViewHelper.setTranslationX(title_TV, value);
                ViewHelper.setTranslationX(percent_TV, value);
            }
        });
        valueAnimator.start();
        // Without animation the views are back at once.
        if (!animate) valueAnimator.end();
    }

    // CHECKED INTERFACE

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The background follows the flag at once, as a list in choice mode sets it after binding.
        this.isChecked = checked;
        updateBackground();
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the background is refreshed too.
        setChecked(!isChecked);
    }



}
