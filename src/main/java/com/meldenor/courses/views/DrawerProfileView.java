/*
 * Drawer row for the user's profile, which inflates its layout and makes the whole row clickable
 * with a borderless button background. bind shows the real name when logged in, otherwise the
 * uppercased "my profile" label. A tap always opens the profile screen, whatever the login state.
 */
package com.meldenor.courses.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldenor.courses.R;
import com.meldenor.courses.ui.users.ProfileActivity;

public class DrawerProfileView extends RelativeLayout implements View.OnClickListener {

    private final TextView title_TV;

    public DrawerProfileView(Context context) {
        this(context, null);
    }

    public DrawerProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.v_drawer_profile, this);

        setBackgroundResource(R.drawable.btn_borderless);

        title_TV = (TextView) findViewById(R.id.title_TV);

        setOnClickListener(this);
    }

    @SuppressLint("DefaultLocale")
    public void bind(String realname, boolean isLoggedIn) {
        // realname is used as given only when logged in and ignored otherwise.
        if (isLoggedIn) {
            title_TV.setText(realname);
        } else {
            title_TV.setText(getResources().getString(R.string.my_profile).toUpperCase());
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view is not checked because the row registers itself as its only click
        // source.
        ProfileActivity.startProfile(getContext());
    }
}
