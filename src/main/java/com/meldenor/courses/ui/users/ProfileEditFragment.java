/*
 * Shows the signed-in user's avatar, an editable name and the account's link state with Google,
 * Facebook and a password login, and turns button taps into requests to the host activity. Views
 * are bound once in onViewCreated, which then sizes the avatar to the screen width and fills
 * everything through updateViews(true). Each later GetUserEvent passed to onEventMainThread
 * refreshes the views once it is finished, but with force false, so a name the user is typing is
 * not overwritten. Social link and unlink taps are forwarded to the activity when it implements
 * SocialButtonListener.
 */
package com.meldenor.courses.ui.users;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.anddev.WorkActivity.EventToTrack;
import com.anddev.utils.APIUtils;
import com.meldenor.courses.R;
import com.meldenor.courses.services.Events.GetUserEvent;
import com.meldenor.courses.ui.AbstractFragment;
import com.meldenor.courses.ui.users.AuthHandlerFragment.AuthAction;
import com.meldenor.courses.ui.users.AuthHandlerFragment.AuthAction.Platform;
import com.meldenor.courses.utils.AnimUtils;
import com.meldenor.courses.utils.User;
import com.meldenor.courses.views.SocialButton;
import com.meldenor.courses.views.SocialButton.SocialButtonListener;
import com.squareup.picasso.Picasso;

public class ProfileEditFragment extends AbstractFragment implements
		OnClickListener, SocialButtonListener {

	public interface ProfileEditListener {
		void onRequestRegisterFragment();

		void onRequestLoginEditFragment();
	}

	/**
	 * Set in onAttach; if the activity does not implement ProfileEditListener the cast fails, the
	 * exception is swallowed and this stays null.
	 */
	private ProfileEditListener listener;

	private ImageView photo_IV;
	private EditText name_ET;
	private Button register_B;
	private TextView email_TV;
	private TextView password_TV;
	private Button edit_B;
	private SocialButton google_SB;
	private SocialButton facebook_SB;
	private View container_V;

	/**
	 * Avatar target size in pixels: the screen width and a fixed height from resources, so Picasso
	 * crops every avatar to a full-width band.
	 */
	private int profileImageWidth;
	private int profileImageHeight;

	public ProfileEditFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (ProfileEditListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile_edit, container,
				false);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		photo_IV = (ImageView) view.findViewById(R.id.photo_IV);
		name_ET = (EditText) view.findViewById(R.id.name_ET);

		register_B = (Button) view.findViewById(R.id.register_B);
		email_TV = (TextView) view.findViewById(R.id.email_TV);
		password_TV = (TextView) view.findViewById(R.id.password_TV);
		edit_B = (Button) view.findViewById(R.id.edit_B);
		google_SB = (SocialButton) view.findViewById(R.id.google_SB);
		facebook_SB = (SocialButton) view.findViewById(R.id.facebook_SB);
		container_V = view.findViewById(R.id.container_V);

		// Both buttons may unlink, so a linked platform can be disconnected from here as well as
		// connected.
		google_SB.setPlatform(AuthAction.Platform.GOOGLE);
		google_SB.setCanUnlink(true);
		facebook_SB.setPlatform(AuthAction.Platform.FACEBOOK);
		facebook_SB.setCanUnlink(true);

		google_SB.setListener(this);
		facebook_SB.setListener(this);
		register_B.setOnClickListener(this);
		edit_B.setOnClickListener(this);

		// Display.getSize is only used where the API supports it; older devices read the same
		// width through getWidth.
		if (APIUtils.SUPPORTS_HONEYCOMB_MR2) {
			Point size = new Point();
			getActivity().getWindowManager().getDefaultDisplay()
					.getSize(size);
			profileImageWidth = size.x;
		} else {
			profileImageWidth = getActivity().getWindowManager()
					.getDefaultDisplay().getWidth();
		}
		profileImageHeight = getResources().getDimensionPixelSize(R.dimen.img_profile_height);
		// Runs last, because updateViews needs both the bound views and the image size set above.
		updateViews(true);
	}

	@Override
	protected EventToTrack[] getEventsToTrack() {
		EventToTrack getUserEvent = new EventToTrack(new GetUserEvent(), true,
				false, false);
		return new EventToTrack[] { getUserEvent };
	}

	/**
	 * Does nothing until onViewCreated has bound photo_IV. force decides whether the name field is
	 * reset from the stored user: true on first display, false on background refreshes so the
	 * user's typing survives.
	 */
	public void updateViews(boolean force) {
		if (photo_IV != null) {
			User user = User.getDefaultUser(getActivity());
			Picasso.with(getActivity()).load(user.getUrlAvatar())
					.resize(profileImageWidth, profileImageHeight)
					.centerCrop().into(photo_IV);
			if (force)
				name_ET.setText(user.getName());
			// With a password login, the email or username, the password row and the edit button
			// are shown; otherwise only the register button is. For example, an account with an
			// empty email shows its username in email_TV.
			if (user.isPasswordRegistered()) {
				email_TV.setVisibility(View.VISIBLE);
				password_TV.setVisibility(View.VISIBLE);
				edit_B.setVisibility(View.VISIBLE);
				register_B.setVisibility(View.GONE);
				container_V.setVisibility(View.VISIBLE);
				email_TV.setText(TextUtils.isEmpty(user.getEmail())?user.getUsername():user.getEmail());
			} else {
				email_TV.setVisibility(View.GONE);
				password_TV.setVisibility(View.GONE);
				edit_B.setVisibility(View.GONE);
				register_B.setVisibility(View.VISIBLE);
				container_V.setVisibility(View.GONE);
			}
			google_SB.setLinked(User.getDefaultUser(getActivity())
					.isLoggedInGoogle());
			facebook_SB.setLinked(User.getDefaultUser(getActivity())
					.isLoggedInFacebook());
		}
	}

	/**
	 * Returns the field's text even when it is empty; the shake only signals the problem, so the
	 * caller must still check for an empty result.
	 */
	public String getName() {
		String name = name_ET.getText().toString();
		if (TextUtils.isEmpty(name)) {
			AnimUtils.shake(name_ET);
		}
		return name;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_B:
			listener.onRequestRegisterFragment();
			break;
		case R.id.edit_B:
			listener.onRequestLoginEditFragment();
			break;
		}
	}

	@Override
	public void onSocialConnect(Platform platform) {
		// Social actions are handled by the activity; if it does not implement
		// SocialButtonListener the tap is ignored.
		if (getActivity() instanceof SocialButtonListener) {
			((SocialButtonListener) getActivity()).onSocialConnect(platform);
		}
	}

	@Override
	public void onSocialDisconnect(Platform platform) {
		if (getActivity() instanceof SocialButtonListener) {
			((SocialButtonListener) getActivity()).onSocialDisconnect(platform);
		}
	}

	public void onEventMainThread(GetUserEvent event) {
		onWorkEvent(event);
		// Only finished events refresh the views.
		if(event.isFinished()) {
			updateViews(false);
		}
	}

	public static ProfileEditFragment newInstance() {
		return new ProfileEditFragment();
	}

}
