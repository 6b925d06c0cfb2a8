/*
 * Shows a course's store stats (star rating, number of ratings, downloads, date) plus one action
 * button whose label, style and click behaviour depend on whether the course is purchased and
 * installed. The constructor inflates the layout, caches the child views and the uppercased
 * labels. bind stores the course id and flags and fills the views, and setWorking swaps the button
 * for a progress bar and status text. A tap buys, downloads or opens the course based on the flags
 * bind last stored. Before any bind, courseId is 0 and both flags are false, so a tap requests
 * purchase of course 0.
 */
package com.meldenor.courses.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldenor.courses.API;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.topics.TopicsActivity;
import com.meldenor.courses.utils.DateTimeUtils;
import com.meldenor.courses.utils.PriceUtils;
import com.meldenor.courses.utils.User;

public class CourseStoreStatsView extends RelativeLayout implements View.OnClickListener {

    /**
     * isWorking starts false, while courseId, isPurchased and isInstalled are set only by bind and
     * read on click.
     */
    private boolean isWorking = false, isPurchased, isInstalled;
    private long courseId;

    private final RatingBar rate_RB;
    private final TextView rate_TV;
    private final TextView downloads_TV;
    private final TextView date_TV;
    private final Button action_B;
    private final ProgressBar working_PB;
    private final TextView status_TV;

    private final String freeStr;
    private final String openStr;
    private final String installStr;

    public CourseStoreStatsView(Context context) {
        this(context, null);
    }

    public CourseStoreStatsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("DefaultLocale")
    public CourseStoreStatsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.v_course_store_stats, this);
        rate_RB = (RatingBar) findViewById(R.id.rate_RB);
        rate_TV = (TextView) findViewById(R.id.rate_TV);
        downloads_TV = (TextView) findViewById(R.id.downloads_TV);
        date_TV = (TextView) findViewById(R.id.date_TV);
        action_B = (Button) findViewById(R.id.action_B);
        working_PB = (ProgressBar) findViewById(R.id.working_PB);
        status_TV = (TextView) findViewById(R.id.status_TV);

        // Uppercased once here so every bind reuses the same labels.
        freeStr = context.getString(R.string.free).toUpperCase();
        openStr = context.getString(R.string.open).toUpperCase();
        installStr = context.getString(R.string.install).toUpperCase();

        // Size the download icon relative to the text height
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_download_inverted);
        Rect rect = new Rect();
        // Measures the height of a single digit in the text view's paint and sizes the icon to a
        // square twice that height, e.g. a 12px digit gives a 24x24 icon; setCompoundDrawables
        // uses these explicit bounds.
        downloads_TV.getPaint().getTextBounds("0", 0, 1, rect);
        drawable.setBounds(0, 0, rect.height() * 2, rect.height() * 2);
        downloads_TV.setCompoundDrawables(drawable, null, null, null);

        action_B.setOnClickListener(this);
    }

    public void bind(float rate, int numberOfRates, int numberOfDownloads,
            long date, long courseId, double currentPrice, boolean isPurchased, boolean isInstalled) {
        this.courseId = courseId;
        this.isPurchased = isPurchased;
        this.isInstalled = isInstalled;

        rate_RB.setRating(rate);

        rate_TV.setText("" + numberOfRates);
        downloads_TV.setText("" + numberOfDownloads);
        date_TV.setText(DateTimeUtils.getDate(getContext(), date));
        // Purchased and installed shows the open label, purchased but not installed shows install,
        // and otherwise the price is formatted by PriceUtils with the uppercased free label as its
        // second argument.
        action_B.setText(isPurchased ? isInstalled ? openStr : installStr
                : PriceUtils.getPriceFormatted(currentPrice, freeStr));

        // Purchased courses get the secondary button style with primary text, unpurchased ones the
        // regular style with inverse text.
        action_B.setBackgroundResource(isPurchased ? R.drawable.btn_secondary : R.drawable.btn);
        action_B.setTextColor(getResources().getColor(
                isPurchased ? R.color.text_primary : R.color.text_inverse));
        // Set after setBackgroundResource, which can replace the padding with the drawable's own.
        // Both sides get space_huge, and the bottom copies the top.
        action_B.setPadding(getResources().getDimensionPixelSize(R.dimen.space_huge),
                action_B.getPaddingTop(), getResources()
                        .getDimensionPixelSize(R.dimen.space_huge), action_B.getPaddingTop());

        // Reapplied because bind may run after setWorking and must not reset which views are
        // visible.
        updateViewState();
    }

    /**
     * While working is true the action button is hidden, so no further taps reach
     * onActionButtonClick.
     */
    public void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
        updateViewState();
    }

    /**
     * Purchased but not installed starts a download. Purchased and installed makes this course the
     * default user's current course before opening the topics screen. Anything else starts a
     * purchase.
     */
    private void onActionButtonClick() {
        if (isPurchased) {
            if (!isInstalled) {
                API.downloadCourse(getContext(), courseId, true);
            } else {
                User.getDefaultUser(getContext()).setCurrentCourseId(getContext(), courseId);
                TopicsActivity.startTopics(getContext());
            }
        } else {
            API.purchaseCourse(getContext(), courseId);
        }
    }

    /**
     * Exactly one side is visible at a time: the progress bar with its status text, or the action
     * button.
     */
    private void updateViewState() {
        if (isWorking) {
            working_PB.setVisibility(View.VISIBLE);
            status_TV.setVisibility(View.VISIBLE);
            action_B.setVisibility(View.GONE);
        } else {
            working_PB.setVisibility(View.GONE);
            status_TV.setVisibility(View.GONE);
            action_B.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the action button registers this listener, so every other id falls through to
        // default.
        switch (view.getId()) {
            case R.id.action_B:
                onActionButtonClick();
                break;

            default:
                break;
        }
    }
}
