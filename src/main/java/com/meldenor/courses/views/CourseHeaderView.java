/*
 * A header that shows a course's icon, title and author, using a child layout inflated into this
 * view. The constructor looks up the three children once, and bind fills them; Picasso fetches the
 * icon from its URL and sets it when it arrives.
 */
package com.meldenor.courses.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldenor.courses.R;
import com.squareup.picasso.Picasso;

public class CourseHeaderView extends RelativeLayout {

    private final ImageView icon_IV;
    private final TextView title_TV;
    private final TextView author_TV;

    // constructors

    public CourseHeaderView(Context context) {
        this(context, null);
    }

    public CourseHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.v_course_header, this);

        icon_IV = (ImageView) findViewById(R.id.icon_IV);
        title_TV = (TextView) findViewById(R.id.title_TV);
        author_TV = (TextView) findViewById(R.id.author_TV);

        // A TextView runs its marquee only while it is selected or focused, so the title is marked
        // selected once here.
        title_TV.setSelected(true);
    }

    // BINDER

    @SuppressLint("DefaultLocale")
    public void bind(String iconURL, String title, String author) {
        Picasso.with(getContext()).load(iconURL).into(icon_IV);
        title_TV.setText(title);
        author_TV.setText(author);
    }

}
