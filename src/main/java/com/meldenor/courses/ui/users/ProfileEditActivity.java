/*
 * Lets a signed-in user edit their profile, starting from a ProfileEditFragment that can open a
 * login-details editor or a register screen, each replacing it as a back-stack entry. A custom
 * action-bar view with a done button saves a changed name and closes the screen; back also tries
 * to save the name. Name, email and password changes, registration and social connect or
 * disconnect all go through one tagged AuthHandlerFragment. Its callbacks show or update a tagged
 * progress dialog and refresh the editor views. Dismissal of a dialog that reports to this
 * activity pops the login-edit or register screen and re-applies the custom action bar.
 */
package com.meldenor.courses.ui.users;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.utils.User;
import com.meldenor.courses.views.SocialButton;

public class ProfileEditActivity extends AbstractActivity implements
        AuthHandlerFragment.AuthHandlerListener, ProfileEditFragment.ProfileEditListener,
        LoginFragment.RegisterFragmentListener, LoginEditFragment.LoginEditListener,
        DialogInterface.OnDismissListener, SocialButton.SocialButtonListener {

    /**
     * Tags let onCreate and the callbacks find the editor, sub-screens, handler and progress
     * dialog, including after recreation.
     */
    private static final String FRAGMENT_EDIT = "FRAGMENT_EDIT";
    private static final String FRAGMENT_REGISTER = "FRAGMENT_REGISTER";
    private static final String FRAGMENT_LOGIN_EDIT = "FRAGMENT_LOGIN_EDIT";
    private static final String FRAGMENT_AUTH_HANDLER = "FRAGMENT_AUTH_HANDLER";
    private static final String FRAGMENT_AUTH_PROGRESS = "FRAGMENT_AUTH_PROGRESS";

    /**
     * Always assigned in onCreate, to the restored handler or a newly added one.
     */
    private AuthHandlerFragment authHandler_F;

    /* Lifecycle Methods **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the done button before any fragment is shown.
        setupActionBar();

        // Profile Edit Fragment
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_EDIT) == null) {
            // Added only when no restored editor exists, so recreation does not stack a second
            // copy.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, ProfileEditFragment.newInstance(), FRAGMENT_EDIT)
                    .commit();
        }

        // Auth Handler
        authHandler_F = (AuthHandlerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_AUTH_HANDLER);
        if (authHandler_F == null) {
            authHandler_F = AuthHandlerFragment.newInstance();
            // Added without a container, since the handler has no view; a restored instance is
            // reused.
            getSupportFragmentManager().beginTransaction().add(authHandler_F, FRAGMENT_AUTH_HANDLER).commit();
        }
    }

    @Override
    public void onBackPressed() {

        // When leaving the register or login-edit screen, the custom done bar is set up again
        // before the pop returns to the editor.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_REGISTER) != null ||
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN_EDIT) != null) {
            setupActionBar();
        }

        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_EDIT) != null) {
            // The result is ignored, so an empty name does not block going back; it only prevents
            // the update.
            updateUserName();
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Passes every result to the handler with its codes unchanged.
        authHandler_F.handleOnActivityResult(requestCode, responseCode, data);
    }

    /* Abstract Methods ***********************************************************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same menu handling as the profile screen: the refresh and store items are hidden when
        // present.
        super.onCreateOptionsMenu(menu);

        // Override refresh and store button visibility.
        final MenuItem refresh_MI = menu.findItem(R.id.menu_refresh);
        if (refresh_MI != null) {
            refresh_MI.setVisible(false);
        }

        final MenuItem store_MI = menu.findItem(R.id.menu_store);
        if (store_MI != null) {
            store_MI.setVisible(false);
        }

        return true;
    }

    /* Private Methods ************************************************************************************************/

    private void setupActionBar () {
        // Set the custom view.
        final View customActionBarView = LayoutInflater.from(getSupportActionBar().getThemedContext())
                .inflate(R.layout.v_actionbar_done, null);
        // The screen closes only when updateUserName accepts the name; an empty name keeps the
        // editor open.
        customActionBarView.findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (updateUserName()) {
                    finish();
                }
            }
        });

        // Customize the action bar for a custom edit view.
        final ActionBar actionBar = getSupportActionBar();
        // Within the mask of custom, home and title, only custom is set, so home and title are
        // hidden and the custom view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(customActionBarView);
    }

    /**
     * Returns false only when the editor is found and its name is empty; otherwise returns true.
     * Example: with a stored name "Ann", a field of "Ann" sends nothing, an empty field returns
     * false, and "Bo" calls updateMeldenor with only the name set.
     */
    private boolean updateUserName () {

        final ProfileEditFragment f =
                (ProfileEditFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_EDIT);

        if (f != null) {
            final String name = f.getName();

            // Validate the text.
            if (TextUtils.isEmpty(name)) {
                // TextUtils.isEmpty rejects only null or zero length, so a name of spaces passes
                // this check.
                return false;

            } else if (!name.equals(User.getDefaultUser(this).getName()) &&
                    authHandler_F != null) {
                // The null arguments leave every field other than the name out of the update.
                authHandler_F.updateMeldenor(null, null, name, null);
            }
        }

        return true;
    }

    /* AuthHandler Methods ********************************************************************************************/

    @Override
    public void onAuthCurrentState(AuthHandlerFragment.AuthAction.Platform platform, boolean isConnected) {
        // Dummy callback.
    }

    @Override
    public void onAuthActionStarted(AuthHandlerFragment.AuthAction authAction) {

        // A progress dialog appears for every action except a logout, but a Google or Facebook
        // logout still shows one. A logout on any other platform runs without it.
        if (authAction.getAction() != AuthHandlerFragment.AuthAction.Action.LOGOUT ||
                (authAction.getPlatform() == AuthHandlerFragment.AuthAction.Platform.GOOGLE
                        || authAction.getPlatform() == AuthHandlerFragment.AuthAction.Platform.FACEBOOK)) {
            AuthProgressFragment.newInstance(authAction.getPlatform(), authAction.getAction())
                    .show(getSupportFragmentManager(), FRAGMENT_AUTH_PROGRESS);
        }
    }

    @Override
    public void onAuthActionFinished(AuthHandlerFragment.AuthAction authAction) {
        // Update the login progress view.
        final AuthProgressFragment loginProgress_F =
                (AuthProgressFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_AUTH_PROGRESS);
        if (loginProgress_F != null) {
            // The error is passed in both cases and is null on success.
            loginProgress_F.setStatus(authAction.getError() == null ? AuthProgressFragment.Status.SUCCESS
                            : AuthProgressFragment.Status.ERROR,
                    authAction.getError());
        }

        // Update the ProfileEditFragment
        final ProfileEditFragment profileEdit_F =
                (ProfileEditFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_EDIT);
        if (profileEdit_F != null) {
            // The editor views are refreshed after every action, whether it succeeded or failed.
            profileEdit_F.updateViews(true);
        }
    }

    /* RegisterFragment Methods ***************************************************************************************/

    @Override
    public void onRequestRegisterFragment() {
        // Unlike the login flow, the register screen opens with no prefilled email or password.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content,
                        LoginFragment.newInstance(true, null, null), FRAGMENT_REGISTER)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    /* ProfileEditFragment Methods *************************************************************************************/

    @Override
    public void onRequestLoginEditFragment() {
        // The login-details editor replaces the profile editor, and back returns to it.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content,
                        LoginEditFragment.newInstance(), FRAGMENT_LOGIN_EDIT)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    /* SocialButtonListener Methods ***********************************************************************************/

    @Override
    public void onSocialConnect(AuthHandlerFragment.AuthAction.Platform platform) {
        // Only GOOGLE and FACEBOOK start a connection; any other platform is ignored.
        switch (platform) {

            case GOOGLE:
                if (authHandler_F != null) {
                    authHandler_F.loginGoogle();
                }
                break;

            case FACEBOOK:
                if (authHandler_F != null) {
                    authHandler_F.loginFacebook();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onSocialDisconnect(AuthHandlerFragment.AuthAction.Platform platform) {
        // Mirrors onSocialConnect, with the matching logout calls for the two supported platforms.
        switch (platform) {

            case GOOGLE:
                if (authHandler_F != null) {
                    authHandler_F.logoutGoogle();
                }
                break;

            case FACEBOOK:
                if (authHandler_F != null) {
                    authHandler_F.logoutFacebook();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRegisterMeldenor(String email, String password, String name) {
        if (authHandler_F != null) {
            authHandler_F.registerMeldenor(email, password, name);
        }
    }

    /* LoginEditFragment Methods **************************************************************************************/

    @Override
    public void onUpdateLoginDetails(String newEmail, String newPassword) {

        // Each field is kept only when it is non-empty and differs from the stored value;
        // otherwise it stays null and the update leaves it unchanged.
        final User user = User.getDefaultUser(this);

        String email = null;
        String password = null;

        if (!TextUtils.isEmpty(newEmail) && !newEmail.equals(user.getEmail())) {
            email = newEmail;
        }

        if (!TextUtils.isEmpty(newPassword) && !newPassword.equals(user.getPassword())) {
            password = newPassword;
        }

        // Nothing changed, so the editor closes locally with no server call. Example: the same
        // email and an empty password leave both values null.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(password)) {

            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN_EDIT) != null) {
                // The pop returns to the profile editor, and the custom bar is set up again.
                getSupportFragmentManager().popBackStack();
                setupActionBar();
            }

        } else if (authHandler_F != null) {
            // Example: only a new email gives updateMeldenor a non-null email, while password,
            // name and the last argument stay null.
            authHandler_F.updateMeldenor(email, password, null, null);
        }
    }


    /* DialogInterface.OnDismissListener ******************************************************************************/

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Remove LoginEditFragment or RegisterFragment.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN_EDIT) != null ||
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_REGISTER) != null) {
            // This pop happens on any dismissal while a sub-screen is open, whether the action
            // succeeded or failed.
            getSupportFragmentManager().popBackStack();
            setupActionBar();
        }
    }

    /* Public Methods ************************************************************************************************/

    public static void startProfileEdit(Context context) {
        // Explicit intent with no extras; the activity needs no arguments to start.
        final Intent intent = new Intent(context, ProfileEditActivity.class);
        context.startActivity(intent);
    }
}
