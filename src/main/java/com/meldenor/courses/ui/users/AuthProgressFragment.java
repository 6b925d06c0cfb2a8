/*
 * Shows a dialog with the progress of one sign-in, connect or logout action for one platform,
 * coloured and badged for that platform. newInstance puts the platform and action into the
 * arguments, and onCreate reads them back together with the last saved status, which starts as
 * WORKING. Callers report progress through setStatus. Before the view exists, setStatus only
 * records the status, and onViewCreated applies it later. onSaveInstanceState keeps the status and
 * the shown text, so a recreated dialog in ERROR shows the same message again.
 */
package com.meldenor.courses.ui.users;

import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.anddev.utils.NetworkUtils;
import com.meldenor.client.internal.Client.MeldenorRequestException;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.users.AuthHandlerFragment.AuthAction.Action;
import com.meldenor.courses.ui.users.AuthHandlerFragment.AuthAction.Platform;

public class AuthProgressFragment extends SherlockDialogFragment implements OnClickListener {

	/**
	 * WORKING hides the button. ERROR shows the button, and so does SUCCESS on a connect; SUCCESS
	 * on any other action closes the dialog.
	 */
	public enum Status {
		WORKING, SUCCESS, ERROR
	}
	
	private static final String ARG_PLATFORM = "ARG_PLATFORM";
	private static final String ARG_ACTION = "ARG_ACTION";
	/**
	 * These keys belong to the saved instance state, not the arguments. They hold the status enum
	 * name and the status text.
	 */
	private static final String STATE_STATUS = "ARG_STATUS";
	private static final String STATE_ERROR_MESSAGE = "ARG_ERROR_MESSAGE";
	
	private Platform platform;
	private Action action;
	private Status status;
	
	private ImageView logo_IV;
	private TextView status_TV;
	private Button action_B;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		platform = Platform.valueOf(args.getString(ARG_PLATFORM));
		action = Action.valueOf(args.getString(ARG_ACTION));
		// Status comes back only from a saved bundle. A freshly created dialog falls through to
		// WORKING.
		if (savedInstanceState != null) status = Status.valueOf(savedInstanceState.getString(STATE_STATUS));
		if (status == null) status = Status.WORKING;
		// Drops the title bar but keeps the fragment's current theme.
		setStyle(SherlockDialogFragment.STYLE_NO_TITLE, getTheme());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_progress, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		logo_IV = (ImageView)view.findViewById(R.id.logo_IV);
		status_TV = (TextView)view.findViewById(R.id.status_TV);
		action_B = (Button)view.findViewById(R.id.action_B);
		int color, logoResId;
		// Any platform other than FACEBOOK or GOOGLE gets the accent colour and the app's own
		// logo.
		switch (platform) {
		case FACEBOOK:
			color = getResources().getColor(R.color.facebook);
			logoResId = R.drawable.logo_facebook_white;
			break;
		case GOOGLE:
			color = getResources().getColor(R.color.google);
			logoResId = R.drawable.logo_google_white;
			break;
		default:
			color = getResources().getColor(R.color.q_accent);
			logoResId = R.drawable.logo_meldenor_white;
			break;
		}
		view.findViewById(R.id.container_V).setBackgroundColor(color);
		logo_IV.setImageResource(logoResId);
		Exception exception = null;
		// The saved text is wrapped in a plain Exception. The ERROR branch of setStatus reads
		// getMessage(), so the message is shown unchanged, as long as the network is up.
		if (savedInstanceState != null) exception = new Exception(savedInstanceState.getString(STATE_ERROR_MESSAGE));
		// Applies a status that was set before the view existed, or one restored from state.
		setStatus(status, exception);
		action_B.setOnClickListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_STATUS, status.name());
		// Saves whatever text is shown, even in WORKING or SUCCESS. It only shows up again through
		// the ERROR branch.
		outState.putString(STATE_ERROR_MESSAGE, status_TV.getText().toString());
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		Fragment f = manager.findFragmentByTag(tag);
		// Removing any fragment with the same tag first keeps two progress dialogs from stacking.
		if (f != null) manager.beginTransaction().remove(f).commit();
		// Only a logout can be cancelled by back or an outside touch. Other actions close only
		// through the button or dismiss().
		setCancelable(action == Action.LOGOUT);
		super.show(manager, tag);
		// The dialog exists at once, so a finish that comes in the same call finds it.
		manager.executePendingTransactions();
	}
	
	/**
	 * The status is always stored, but the text and button change only once the views are bound.
	 * In ERROR with no network, the no-internet text wins over any exception. Otherwise a
	 * MeldenorRequestException shows its errorMessage, any other exception shows its getMessage(),
	 * and null shows the unknown-error string.
	 */
	public void setStatus(Status status, Exception exception) {
		this.status = status;
		if (status_TV != null) {
			switch (status) {
			case ERROR:
				action_B.setVisibility(View.VISIBLE);
				if (!NetworkUtils.hasNewtorkConnection(getActivity())) {
					status_TV.setText(R.string.l_no_internet);
				} else {
					String message = exception != null ? exception instanceof MeldenorRequestException ? ((MeldenorRequestException)exception).errorMessage : exception.getMessage() : getString(R.string.l_unknown_error);
					status_TV.setText(message);
				}
				break;
			case SUCCESS:
				// A successful CONNECT keeps the dialog open with a message naming the platform,
				// for example "Facebook". Any other action dismisses at once.
				if (action == Action.CONNECT) {
					String name = "Meldenor";
					if (platform == Platform.GOOGLE) name = "Google Plus";
					else if (platform == Platform.FACEBOOK) name = "Facebook";
					status_TV.setText(getString(R.string.f_connected_to_x, name));
					action_B.setVisibility(View.VISIBLE);
				} else {
					dismiss();
				}
				break;
			case WORKING:
				status_TV.setText(action == Action.CONNECT ? R.string.connecting : R.string.disconnecting);
				action_B.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	public Status getStatus() {
		return status;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_B:
			try {
				// The host activity becomes the dismiss listener only when it implements
				// OnDismissListener; a failed cast is ignored and the dialog still closes. A
				// dismiss from setStatus on SUCCESS never reaches this listener.
				if (getDialog() != null) getDialog().setOnDismissListener((OnDismissListener)getActivity());
			} catch (ClassCastException e) {
			}
			dismiss();
			break;
		}
	}

	public static AuthProgressFragment newInstance(Platform platform, Action action) {
		Bundle args = new Bundle();
		// Enums are stored by name, and onCreate turns them back with valueOf.
		args.putString(ARG_PLATFORM, platform.name());
		args.putString(ARG_ACTION, action.name());
		AuthProgressFragment f = new AuthProgressFragment();
		f.setArguments(args);
		// show() reads the action before onCreate does.
		f.action = action;
		return f;
	}
}
