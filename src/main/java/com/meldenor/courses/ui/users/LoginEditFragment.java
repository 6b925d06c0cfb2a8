/*
 * Edits the signed-in account's email and password, filled in from the default user. Save checks
 * both fields, shakes each invalid one, and only when all pass hands the email and new password to
 * the host activity through LoginEditListener. A blank new password passes the check and is sent
 * as an empty string.
 */
package com.meldenor.courses.ui.users;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.ui.AbstractFragment;
import com.meldenor.courses.utils.AnimUtils;
import com.meldenor.courses.utils.User;

public class LoginEditFragment extends AbstractFragment implements OnClickListener {

	/**
	 * Implemented by the host activity. newPassword is empty when the user left the password field
	 * blank.
	 */
	public interface LoginEditListener {
		void onUpdateLoginDetails(String email, String newPassword);
	}
	
	private LoginEditListener listener;
	
	private EditText email_ET;
	private EditText passwordNew_ET;
	private EditText passwordConfirm_ET;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement LoginEditListener leaves listener null, and the cast
		// failure is ignored.
		try {
			listener = (LoginEditListener)activity;
		} catch (ClassCastException e) {
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_edit, container, false);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		email_ET = (EditText)view.findViewById(R.id.email_ET);
		passwordNew_ET = (EditText)view.findViewById(R.id.passwordNew_ET);
		passwordConfirm_ET = (EditText)view.findViewById(R.id.passwordConfirm_ET);
		Button save_B = (Button)view.findViewById(R.id.save_B);
		
		// Hints are upper-cased with the default locale, which is what the SuppressLint covers.
		email_ET.setHint(getString(R.string.hint_email).toUpperCase());
		passwordNew_ET.setHint(getString(R.string.hint_new_password).toUpperCase());
		passwordConfirm_ET.setHint(getString(R.string.hint_confirm_password).toUpperCase());
		
		User user = User.getDefaultUser(getActivity());
		// Shows the account email, or the username when the email is empty.
		email_ET.setText(TextUtils.isEmpty(user.getEmail()) ? user.getUsername() : user.getEmail());
		
		save_B.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		{
			// The second argument is the mask. Home and title are turned on, and the custom view
			// is turned off.
			getSherlockActivity().getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
			getSherlockActivity().getSupportActionBar().setTitle(AbstractActivity.makeActionBarTitle(getActivity(), getString(R.string.edit), getString(R.string.user)));
		}
	}
	
	/**
	 * Returns true whenever the new password is empty. Otherwise the confirm text must be
	 * non-empty and exactly equal: "abc" and "abC" fail and shake the confirm field.
	 */
	private boolean checkPasswordConfirm() {
		boolean result = true;
		if (!TextUtils.isEmpty(passwordNew_ET.getText().toString())) { // Only bother with the confirm password if they entered a new password.
			if (TextUtils.isEmpty(passwordConfirm_ET.getText().toString()) || !passwordNew_ET.getText().toString().equals(passwordConfirm_ET.getText().toString())) {
				AnimUtils.shake(passwordConfirm_ET);
				result = false;
			}
		}
		return result;
	}
	
	private boolean checkEmail() {
		boolean result = true;
		if (TextUtils.isEmpty(email_ET.getText().toString())) {
			AnimUtils.shake(email_ET);
			result = false;
		}
		return result;
	}
	
	private void save() {
		boolean isOk = true;
		// Each check runs before "&& isOk", so a failing field never skips the later checks. With
		// an empty email and a mismatched confirm, both fields shake.
		isOk = checkEmail() && isOk;
		isOk = checkPasswordConfirm() && isOk;
		if (isOk) listener.onUpdateLoginDetails(email_ET.getText().toString(), passwordNew_ET.getText().toString());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_B:
			save();
			break;
		}
	}
	
	public static LoginEditFragment newInstance() {
		return new LoginEditFragment();
	}
}
