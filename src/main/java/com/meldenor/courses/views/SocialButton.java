/*
 * Shows a platform sign-in button whose inflated layout holds a logo, a separator and an unlink
 * icon. A tap on the button body sends onSocialConnect to the listener, if one is set. A tap on
 * the unlink icon sends onSocialDisconnect the same way. Both carry the platform held at the time
 * of the tap. The platform, linked and can-unlink setters store their value and re-run
 * updateViews, which picks the background, the logo, the logo's scale type and whether the unlink
 * controls show. onLayout then widens the icon's touch area while it is visible.
 */
package com.meldenor.courses.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.meldenor.courses.R;
import com.meldenor.courses.ui.users.AuthHandlerFragment.AuthAction.Platform;

public class SocialButton extends LinearLayout {

	public interface SocialButtonListener {
		public void onSocialConnect(Platform platform);
		public void onSocialDisconnect(Platform platform);
	}
	
	private SocialButtonListener listener;
	
	private Platform platform = Platform.MELDENOR;
	private boolean isLinked = false;
	private boolean canUnlink = false;
	
	private final ImageView logo_IV;
	private final View separator_V;
	private final ImageView unlink_IV;
	
	public SocialButton(Context context) {
		this(context, null);
	}
	
	public SocialButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public SocialButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		// Attaching to this view places the layout's children inside the button, so the lookups
		// below find them.
		LayoutInflater.from(context).inflate(R.layout.v_social_button, this, true);
		
		logo_IV = (ImageView) findViewById(R.id.logo_IV);
		separator_V = findViewById(R.id.separator_V);
		unlink_IV = (ImageView) findViewById(R.id.unlink_IV);
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSocialConnect(platform);
				}
			}
		});
		
		unlink_IV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSocialDisconnect(platform);
				}
			}
		});
		
		// setPressed here is the button's own, so pressing the icon shows the whole button as
		// pressed. Returning false leaves the event to the icon, so its click listener still
		// fires.
		unlink_IV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						setPressed(true);
						break;
					}
					
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL: {
						setPressed(false);
						break;
					}
				}
				
				return false;
			}
		});
		
		updateViews();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// A delegate is only installed while the unlink icon is shown, and dropped once it hides.
		if (unlink_IV.getVisibility() == View.VISIBLE) {
			Rect bounds = new Rect();
			// The hit rect is in this button's coordinates. The four steps below reduce to left =
			// separator's right edge, top = 0, right = measured width and bottom = measured
			// height. For example, an icon at (200,10,240,50) in a 300x60 button whose separator
			// ends at 190 gets the touch area (190,0,300,60).
			unlink_IV.getHitRect(bounds);
			
			// Extend the unlink touch area from the separator to the button's edges.
			bounds.left -= bounds.left - separator_V.getRight();
			bounds.top -= bounds.top;
			bounds.right += getMeasuredWidth() - bounds.right;
			bounds.bottom += getMeasuredHeight() - bounds.bottom;
			
			setTouchDelegate(new TouchDelegate(bounds, unlink_IV));
		}
		else {
			// A hidden icon takes no taps, so the whole button is its own again.
			setTouchDelegate(null);
		}
	}

	public void setListener(SocialButtonListener listener) {
		this.listener = listener;
	}
	
	public void setPlatform(Platform platform) {
		this.platform = platform;
		updateViews();
	}
	
	public void setLinked(boolean linked) {
		this.isLinked = linked;
		updateViews();
	}
	
	public void setCanUnlink(boolean canUnlink) {
		this.canUnlink = canUnlink;
		updateViews();
	}
	
	@SuppressWarnings("deprecation")
	private void updateViews() {
		int bgId = 0;
		int logoId = 0;
		
		if (platform == Platform.GOOGLE) {
			bgId = R.drawable.btn_google_v2;
		}
		else if (platform == Platform.FACEBOOK) {
			bgId = R.drawable.btn_facebook_v2;
		}
		else {
			bgId = R.drawable.btn;
		}
		
		// An account that can be unlinked but is not yet linked gets the secondary background
		// instead of the platform one.
		setBackgroundResource(canUnlink && !isLinked 
			? R.drawable.btn_secondary 
			: bgId);
		
		// Light logos go on the platform backgrounds. The unlink controls appear only when the
		// account is both linked and unlinkable, and the logo then moves to the start to leave
		// them room.
		if (!canUnlink || isLinked) {
			if (platform == Platform.GOOGLE) {
				logoId = R.drawable.logo_google_full_light;
			}
			else if (platform == Platform.FACEBOOK) {
				logoId = R.drawable.logo_facebook_full_light;
			}
			else {
				logoId = R.drawable.logo_meldenor_white;
			}
			
			if (canUnlink) {
				separator_V.setVisibility(View.VISIBLE);
				unlink_IV.setVisibility(View.VISIBLE);
				logo_IV.setScaleType(ScaleType.FIT_START);
			}
			else {
				separator_V.setVisibility(View.GONE);
				unlink_IV.setVisibility(View.GONE);
				logo_IV.setScaleType(ScaleType.CENTER_INSIDE);
			}
		}
		else {
			// Reached only when canUnlink is true and the account is not linked, so the dark logos
			// match the secondary background and the scale type below always resolves to
			// FIT_START.
			if (platform == Platform.GOOGLE) {
				logoId = R.drawable.logo_google_full_dark;
			}
			else if (platform == Platform.FACEBOOK) {
				logoId = R.drawable.logo_facebook_full_dark;
			}
			else {
				logoId = R.drawable.logo_meldenor_dark;
			}
			
			separator_V.setVisibility(View.GONE);
			unlink_IV.setVisibility(View.GONE);
			logo_IV.setScaleType(canUnlink 
				? ScaleType.FIT_START 
				: ScaleType.CENTER_INSIDE);
		}
		
		logo_IV.setImageResource(logoId);
	}
	
}
