/*
 * Keeps a profile fragment as the base screen and, while the user is not logged into Meldenor,
 * stacks a login fragment over it as a back-stack entry, with a register fragment above that on
 * request. Sign-in, registration and logout requests are forwarded to one tagged
 * AuthHandlerFragment. Its start and finish callbacks show and update a tagged
 * AuthProgressFragment dialog, refresh the profile views, and push the login screen again after a
 * logout. When a dialog reports its dismissal here after a successful action, the register and
 * login entries are popped so the profile shows. A password reset runs through an EditTextDialog
 * whose answer arrives as a bus event, received only between onResume and onPause.
 */
package com.meldenor.courses.ui.users;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.anddev.dialogs.EditTextDialog;
import com.meldenor.courses.API;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.AbstractActivity;
import com.meldenor.courses.utils.User;

/**
 * Profile screen that shows the Meldenor login and register screens on top of the profile while the
 * user is logged out. All sign-in work goes through the headless AuthHandlerFragment, whose
 * callbacks land here.
 */
public class ProfileActivity extends AbstractActivity implements
        AuthHandlerFragment.AuthHandlerListener, LoginFragment.LoginFragmentListener,
        LoginFragment.RegisterFragmentListener, ProfileFragment.ProfileFragmentListener,
        DialogInterface.OnDismissListener {

    /**
     * Id handed to the forgot-password dialog builder; onEventMainThread does not compare it, so
     * any positive EditTextDialogEvent with text starts a reset.
     */
    private static final int DIALOG_FORGOT_PASSWORD = 101;

    /**
     * Tags let onCreate find fragments the manager restored after recreation, instead of adding a
     * second copy, and let the callbacks locate each screen.
     */
    private static final String FRAGMENT_PROFILE = "FRAGMENT_PROFILE";
    private static final String FRAGMENT_LOGIN = "FRAGMENT_LOGIN";
    private static final String FRAGMENT_REGISTER = "FRAGMENT_REGISTER";
    private static final String FRAGMENT_AUTH_HANDLER = "FRAGMENT_AUTH_HANDLER";
    private static final String FRAGMENT_AUTH_PROGRESS = "FRAGMENT_AUTH_PROGRESS";
    private static final String FRAGMENT_FORGOT_PASSWORD = "FRAGMENT_FORGOT_PASSWORD";

    /**
     * Always assigned in onCreate, either to the restored handler or to a newly added one.
     */
    private AuthHandlerFragment authHandler_F;

    /* Lifecycle Methods **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Profile Fragment
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROFILE) == null) {
            // Added rather than replaced, so the profile becomes the bottom of the stack that the
            // login and register entries sit on.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, ProfileFragment.newInstance(), FRAGMENT_PROFILE)
                    .commit();
        }

        // Login Fragment
        if (!User.getDefaultUser(this).isLoggedInMeldenor() &&
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN) == null) {
            // The replace hides the profile, and the back-stack entry lets a later pop bring the
            // profile back once login succeeds.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content,
                            LoginFragment.newInstance(false, null, null), FRAGMENT_LOGIN)
                    .addToBackStack(null)
                    .commit();
        }

        // Auth Handler
        authHandler_F = (AuthHandlerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_AUTH_HANDLER);
        // A non-null lookup means the manager restored the handler, so it is reused and its state
        // carries over.
        if (authHandler_F == null) {
            authHandler_F = AuthHandlerFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(authHandler_F, FRAGMENT_AUTH_HANDLER).commit();
            // Commit only schedules the add; executing pending transactions here runs it, and the
            // profile and login transactions queued above, before onCreate continues.
            getSupportFragmentManager().executePendingTransactions();
        }

        // Check for re-login requests.
        Intent intent = getIntent();
        // The action is compared without regard to case; any other or absent action skips the
        // relogin handling.
        if (intent.getAction() != null &&
                intent.getAction().equalsIgnoreCase("com.meldenor.client.internal.ACTION_RELOGIN")) {

            // authHandler_F is added and created above, so the relogin calls below reach a
            // handler that has its PlusClient and listener.
            final String platform = intent.getStringExtra("com.meldenor.client.internal.RESULT_EXTRA_PLATFORM");
            // A missing or unknown platform extra never matches "google" or "facebook" and falls
            // through to the Meldenor login screen.
            if ("google".equalsIgnoreCase(platform)) {
                // Uses the same entry point as the register screen's Google button, so progress
                // and results come back through the usual callbacks.
                onLoginGoogle();

            } else if ("facebook".equalsIgnoreCase(platform)) {
                onLoginFacebook();

            } else if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN) == null) {
                // Reached for a relogin without a Google or Facebook extra; the tag check stops a
                // second login entry when the logged-out branch above already pushed one.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(android.R.id.content,
                                LoginFragment.newInstance(false, null, null), FRAGMENT_LOGIN)
                        .addToBackStack(null)
                        .commit();
            }
        }

        // Refresh data
        refresh(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so forgot-password events reach this activity
        // only while it is in the foreground.
        eventBus.register(this, EditTextDialog.EditTextDialogEvent.class);
    }

    @Override
    public void onPause() {
        super.onPause();

        eventBus.unregister(this, EditTextDialog.EditTextDialogEvent.class);
    }

    @Override
    public void onBackPressed() {
        // Close the activity when back is pressed on the login screen while
        // logged out.
        if (!User.getDefaultUser(this).isLoggedInMeldenor() &&
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_REGISTER) == null &&
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN) != null) {
            // On the login screen while logged out, a pop would uncover the profile of a user who
            // is not signed in, so the activity closes. On the register screen the normal pop
            // returns to login.
            finish();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Every result is passed on with its codes unchanged, and the handler decides which ones
        // it acts on.
        authHandler_F.handleOnActivityResult(requestCode, responseCode, data);
    }

    /* Abstract Methods ***********************************************************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass builds the shared menu first; the two items are then hidden on this
        // screen, with null checks in case the menu lacks them.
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

        // Returning true keeps the menu displayed.
        return true;
    }

    /* AbstractActivity Methods ***************************************************************************************/

    @Override
    protected boolean refresh(boolean force) {
        // The superclass reports whether a connection exists; the user is fetched only then,
        // passing the force flag through.
        boolean hasConnection = super.refresh(force);

        if (hasConnection) {
            API.getUser(this, force);
        }

        return hasConnection;
    }

    /* AuthHandler Methods ********************************************************************************************/

    @Override
    public void onAuthCurrentState(AuthHandlerFragment.AuthAction.Platform platform, boolean isConnected) {
        // Dummy callback.
    }

    /**
     * The dialog is shown under a fixed tag so the finish callback and onDismiss can find it
     * again.
     */
    @Override
    public void onAuthActionStarted(AuthHandlerFragment.AuthAction authAction) {
        // Display the login progress.
        AuthProgressFragment.newInstance(authAction.getPlatform(), authAction.getAction())
                .show(getSupportFragmentManager(), FRAGMENT_AUTH_PROGRESS);
    }

    /**
     * A null error counts as success; either way the profile views are refreshed so they match the
     * new sign-in state.
     */
    @Override
    public void onAuthActionFinished(AuthHandlerFragment.AuthAction authAction) {
        // Update the login progress view.
        if (authAction.getError() == null) {
            final AuthProgressFragment loginProgress_F =
                    (AuthProgressFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_AUTH_PROGRESS);
            if (loginProgress_F != null) {
                loginProgress_F.setStatus(AuthProgressFragment.Status.SUCCESS, null);
            }

            // Update the ProfileFragment
            final ProfileFragment profile_F =
                    (ProfileFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROFILE);
            if (profile_F != null) {
                profile_F.updateViews();
            }

            // Login screen
            if (authAction.getAction() == AuthHandlerFragment.AuthAction.Action.LOGOUT &&
                    !User.getDefaultUser(this).isLoggedInMeldenor() &&
                    getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN) == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(android.R.id.content,
                                LoginFragment.newInstance(false, null, null), FRAGMENT_LOGIN)
                        .addToBackStack(null)
                        .commit();
            }

        } else {
            // On failure the dialog shows the error and any login or register screen stays in
            // place, so the user can retry.
            final AuthProgressFragment loginProgress_F =
                    (AuthProgressFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_AUTH_PROGRESS);
            if (loginProgress_F != null) {
                loginProgress_F.setStatus(AuthProgressFragment.Status.ERROR, authAction.getError());
            }

            // Update the ProfileFragment
            final ProfileFragment profile_F =
                    (ProfileFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROFILE);
            if (profile_F != null) {
                profile_F.updateViews();
            }
        }
    }

    /* LoginFragment Methods ******************************************************************************************/

    @Override
    public void onLoginMeldenor(String email, String password) {
        // Each forwarding method checks for null, although onCreate always assigns the handler.
        if (authHandler_F != null) {
            authHandler_F.loginMeldenor(email, password);
        }
    }

    /* RegisterFragment Methods ***************************************************************************************/

    @Override
    public void onLoginGoogle() {
        if (authHandler_F != null) {
            authHandler_F.loginGoogle();
        }
    }

    @Override
    public void onLoginFacebook() {
        if (authHandler_F != null) {
            authHandler_F.loginFacebook();
        }
    }

    @Override
    public void onRequestRegisterFragment(String email, String password) {
        // The register screen is a LoginFragment in register mode, prefilled with what the user
        // typed. Its own tag lets onBackPressed and onDismiss tell it apart from login, and its
        // back-stack entry returns to login.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content,
                        LoginFragment.newInstance(true, email, password), FRAGMENT_REGISTER)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onForgotPassword() {
        // The inflated layout supplies the input field, email_ET, whose text is sent back in the
        // dialog event.
        EditTextDialog.Builder builder = new EditTextDialog.Builder(DIALOG_FORGOT_PASSWORD)
                .setTitle(getString(R.string.dialog_title_forgot_password))
                .setMessage(getString(R.string.dialog_message_forgot_password))
                .setPositiveButton(getString(R.string.reset))
                .setNegativeButton(getString(R.string.cancel))
                .setEditTextView(LayoutInflater.from(this)
                        .inflate(R.layout.v_forgot_password, null), R.id.email_ET);

        builder.create().show(getSupportFragmentManager(), FRAGMENT_FORGOT_PASSWORD);
    }

    @Override
    public void onRegisterMeldenor(String email, String password, String name) {
        if (authHandler_F != null) {
            authHandler_F.registerMeldenor(email, password, name);
        }
    }

    /* ProfileFragment Methods ****************************************************************************************/

    @Override
    public void onLogoutMeldenor() {
        // Completion arrives in onAuthActionFinished, which re-shows the login screen once the
        // user is signed out.
        if (authHandler_F != null) {
            authHandler_F.logoutMeldenor();
        }
    }

    /* DialogInterface.OnDismissListener ******************************************************************************/

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a dialog left in SUCCESS state clears the auth screens; after an error they stay
        // open.
        final AuthProgressFragment loginProgress_F =
                (AuthProgressFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_AUTH_PROGRESS);
        if (loginProgress_F != null && loginProgress_F.getStatus() == AuthProgressFragment.Status.SUCCESS) {

            final FragmentManager fm = getSupportFragmentManager();

            // Remove register fragment.
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_REGISTER) != null) {
                // popBackStack is queued, not immediate, so the login lookup below still sees its
                // fragment. With stack profile, login, register, both tags are found and two pops
                // run, leaving the profile.
                fm.popBackStack();
            }

            // Remove login fragment.
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN) != null) {
                // With only the login entry present, this single pop uncovers the profile.
                fm.popBackStack();
            }
        }
    }

    /* Event Methods **************************************************************************************************/

    public void onEventMainThread(EditTextDialog.EditTextDialogEvent event) {

        // A negative answer or empty text sends nothing; TextUtils.isEmpty covers both null and a
        // zero-length string.
        if (event.isPositive()) {
            final String usernameOrEmail = event.getText();

            if (!TextUtils.isEmpty(usernameOrEmail)) {
                API.forgotPassword(this, usernameOrEmail);
            }
        }
    }

    /* Public Methods *************************************************************************************************/

    public static void startProfile(Context context) {
        // Plain explicit intent with no action, so the relogin branch in onCreate is not taken.
        final Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }
}
