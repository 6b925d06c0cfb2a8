/*
 * Serves both the login and the registration screen, chosen by the isRegister argument. Login mode
 * hides the confirm, name and more-info fields, and shows the social buttons plus a register
 * button that passes the typed email and password to the host to open register mode. Register mode
 * hides the social buttons and the quick-connect text, and focuses the first empty field. Checked
 * input goes to LoginFragmentListener when logging in and to RegisterFragmentListener when
 * registering.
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
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.ui.AbstractFragment;
import com.meldenor.courses.ui.users.AuthHandlerFragment.AuthAction.Platform;
import com.meldenor.courses.utils.AnimUtils;
import com.meldenor.courses.views.SocialButton;

public class LoginFragment extends AbstractFragment implements OnClickListener, SocialButton.SocialButtonListener {

	/**
	 * Argument keys. Email and password carry prefilled text into a new instance.
	 */
	private static final String ARG_IS_REGISTER = "ARG_IS_REGISTER";
	private static final String ARG_EMAIL = "ARG_EMAIL";
	private static final String ARG_PASSWORD = "ARG_PASSWORD";
	
	/**
	 * Host callbacks for login mode: social sign-in, forgot password, email login, and switching
	 * to register mode with the typed values.
	 */
	public interface LoginFragmentListener {
		void onLoginGoogle();
		void onLoginFacebook();
		void onForgotPassword();
		void onLoginMeldenor(String email, String password);
		void onRequestRegisterFragment(String email, String password);
	}
	
	/**
	 * Host callback for register mode. name may be empty, since its field is optional.
	 */
	public interface RegisterFragmentListener {
		void onRegisterMeldenor(String email, String password, String name);
	}
	
	private LoginFragmentListener loginListener;
	private RegisterFragmentListener registerListener;
	
	private boolean isRegister;
	
	private EditText email_ET;
	private EditText password_ET;
	private EditText passwordConfirm_ET;
	private EditText name_ET;
	
	private TextView moreInfo_TV;
	private View moreInfoContainer_V;
	
	private TextView quickConnect_TV;
	private View buttonContainer_V;
	private Button login_B;
	private Button register_B;
	private SocialButton google_SB;
	private SocialButton facebook_SB;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host may implement either listener alone, e.g. ProfileEditActivity only registers.
		if (activity instanceof LoginFragmentListener) loginListener = (LoginFragmentListener)activity;
		if (activity instanceof RegisterFragmentListener) registerListener = (RegisterFragmentListener)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Mode is read from the arguments and defaults to login when the flag is missing.
		isRegister = args.getBoolean(ARG_IS_REGISTER, false);
		super.onCreate(savedInstanceState);
		// The options menu carries the forgot-password item.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_v2, container, false);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		quickConnect_TV = (TextView)view.findViewById(R.id.quickConnect_TV);
		buttonContainer_V = view.findViewById(R.id.buttonContainer_V);
		google_SB = (SocialButton)view.findViewById(R.id.google_SB);
		facebook_SB = (SocialButton)view.findViewById(R.id.facebook_SB);
		email_ET = (EditText)view.findViewById(R.id.email_ET);
		password_ET = (EditText)view.findViewById(R.id.password_ET);
		name_ET = (EditText)view.findViewById(R.id.name_ET);
		moreInfo_TV = (TextView)view.findViewById(R.id.moreInfo_TV);
		moreInfoContainer_V = view.findViewById(R.id.moreInfoContainer_V);
		passwordConfirm_ET = (EditText)view.findViewById(R.id.passwordConfirm_ET);
		login_B = (Button)view.findViewById(R.id.login_B);
		register_B = (Button)view.findViewById(R.id.register_B);
		
		
		email_ET.setHint(getString(R.string.hint_email).toUpperCase());
		password_ET.setHint(getString(R.string.hint_password).toUpperCase());
		passwordConfirm_ET.setHint(getString(R.string.hint_confirm_password).toUpperCase());
		name_ET.setHint(getString(R.string.hint_name_optional).toUpperCase());
		// Prefills the fields, for example with values passed from login mode through
		// onRequestRegisterFragment.
		email_ET.setText(getArguments().getString(ARG_EMAIL));
		password_ET.setText(getArguments().getString(ARG_PASSWORD));
		// login_B is the main submit button in both modes, and its label switches to "register" in
		// register mode. register_B only moves from login to register mode.
		login_B.setText(getString(isRegister ? R.string.register : R.string.login).toUpperCase());
		register_B.setText(getString(R.string.register).toUpperCase());
		google_SB.setPlatform(Platform.GOOGLE);
		google_SB.setCanUnlink(false);
		facebook_SB.setPlatform(Platform.FACEBOOK);
		facebook_SB.setCanUnlink(false);
		
		google_SB.setListener(this);
		facebook_SB.setListener(this);
		login_B.setOnClickListener(this);
		register_B.setOnClickListener(this);
		
		if (isRegister) {
			quickConnect_TV.setVisibility(View.GONE);
			buttonContainer_V.setVisibility(View.GONE);
			// INVISIBLE rather than GONE, so the button still takes up its layout space.
			register_B.setVisibility(View.INVISIBLE);
			// Focus goes to the first empty field in order: email, then password, else confirm.
			if (TextUtils.isEmpty(email_ET.getText().toString())) {
				email_ET.requestFocus();
			} else if (TextUtils.isEmpty(password_ET.getText().toString())) {
				password_ET.requestFocus();
			} else {
				passwordConfirm_ET.requestFocus();
			}
			
		} else {
			moreInfo_TV.setVisibility(View.GONE);
			moreInfoContainer_V.setVisibility(View.GONE);
			passwordConfirm_ET.setVisibility(View.GONE);
			name_ET.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		{
			getSherlockActivity().getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
			getSherlockActivity().getSupportActionBar().setTitle(AbstractActivity.makeActionBarTitle(getActivity(), getString(R.string.user), getString(isRegister ? R.string.register : R.string.login)));
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.login, menu);
		// Forgot password appears only in login mode.
		menu.findItem(R.id.menu_forgot_password).setVisible(!isRegister);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_forgot_password:
			// Null-checked because the host may implement only the register listener.
			if (loginListener != null) loginListener.onForgotPassword();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Every check runs, so each invalid field shakes. Register mode also checks the confirm field
	 * and sends the name field, even when it is empty. Login mode sends only email and password.
	 */
	public void login() {
		boolean isOk = true;
		isOk = checkEmail() && isOk;
		isOk = checkPassword() && isOk;
		if (isRegister) {
			isOk = checkPasswordConfirm() && isOk;
			if (isOk) registerListener.onRegisterMeldenor(email_ET.getText().toString(), password_ET.getText().toString(), name_ET.getText().toString());
		} else {
			if (isOk) loginListener.onLoginMeldenor(email_ET.getText().toString(), password_ET.getText().toString());
		}
	}
	
	private boolean checkEmail() {
		boolean result = true;
		if (TextUtils.isEmpty(email_ET.getText().toString())) {
			AnimUtils.shake(email_ET);
			result = false;
		}
		return result;
	}

	private boolean checkPassword() {
		boolean result = true;
		if (TextUtils.isEmpty(password_ET.getText().toString())) {
			AnimUtils.shake(password_ET);
			result = false;
		}
		return result;
	}

	private boolean checkPasswordConfirm() {
		boolean result = true;
		// The confirm field must be non-empty and match the password exactly, with case mattering.
		// "Secret" against "secret" fails.
		if (TextUtils.isEmpty(passwordConfirm_ET.getText().toString()) || !passwordConfirm_ET.getText().toString().equals(password_ET.getText().toString())) {
			AnimUtils.shake(passwordConfirm_ET);
			result = false;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		boolean isOk;
		switch (v.getId()) {
		case R.id.login_B:
			login();
			break;
		case R.id.register_B:
			// Checks only email and password, since the confirm field is hidden in login mode.
			// Then it asks the host to switch to register mode with the typed values.
			isOk = true;
			isOk = checkEmail() && isOk;
			isOk = checkPassword() && isOk;
			if (isOk) loginListener.onRequestRegisterFragment(email_ET.getText().toString(), password_ET.getText().toString());
			break;
		}
	}
	
	@Override
	public void onSocialConnect(Platform platform) {
		// Only FACEBOOK and GOOGLE start a sign-in; other platforms are ignored.
		switch (platform) {
		case FACEBOOK:
			loginListener.onLoginFacebook();
			break;
		case GOOGLE:
			loginListener.onLoginGoogle();
			break;
		default:
			break;
		}
	}

	/**
	 * Intentionally empty: this screen only connects and has nothing to unlink.
	 */
	@Override
	public void onSocialDisconnect(Platform platform) {
	}
	
	/**
	 * All three values go into the arguments, so they survive when the fragment is recreated.
	 * onCreate and onViewCreated read them back.
	 */
	public static LoginFragment newInstance(boolean isRegister, String email, String password) {
		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_REGISTER, isRegister);
		args.putString(ARG_EMAIL, email);
		args.putString(ARG_PASSWORD, password);
		LoginFragment f = new LoginFragment();
		f.setArguments(args);
		return f;
	}
}
