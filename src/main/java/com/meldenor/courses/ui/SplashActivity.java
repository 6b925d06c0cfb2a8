/*
 * Shows a splash screen that sends an already logged-in user straight to the topics screen and
 * otherwise registers a guest while login texts rotate. In the guest path, onCreate sets up the
 * text switcher, a repeating timer and an AuthHandlerFragment found or added under FRAGMENT_LOGIN.
 * Attaching that fragment starts registerGuest, and the fragment reports back through
 * onAuthActionStarted and onAuthActionFinished. Success opens the topics and store screens and
 * finishes; failure shows an error and a try-again button that calls registerGuest again. Between
 * onResume and onPause the accelerometer nudges the login animation view.
 */
package com.meldenor.courses.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.ActionBar;
import com.anddev.utils.NetworkUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.meldenor.courses.R;
import com.meldenor.courses.ui.store.StoreActivity;
import com.meldenor.courses.ui.topics.TopicsActivity;
import com.meldenor.courses.ui.users.AuthHandlerFragment;
import com.meldenor.courses.utils.User;
import com.meldenor.courses.views.LoginAnimView;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AbstractActivity implements ViewSwitcher.ViewFactory, SensorEventListener, AuthHandlerFragment.AuthHandlerListener, View.OnClickListener {

    private static final String FRAGMENT_LOGIN = "FRAGMENT_LOGIN";

    private TextSwitcher login_TV;
    private LoginAnimView loginAnim_V;
    private Button tryAgain_B;
    private TextView error_TV;

    private Timer loginTimer;
    private int loginTextCounter;
    private String[] loginTexts;

    // accelerometer
    private SensorManager sensorManager;
    private Sensor sensorAccelerometer;
    private float sensorMaxPixels;

    private AuthHandlerFragment handleLogin_F;

    @SuppressLint({"DefaultLocale"})
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set splash activity background
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.q_accent)));
        setContentView(R.layout.activity_splash);
        final ActionBar ab = getSupportActionBar();
        ab.hide();

        // 2.5dp converted to pixels; onSensorChanged multiplies the raw accelerometer reading by
        // it, so on a screen where 1dp is 2px this is 5 and a reading of 2.0 shifts the view 10px.
        sensorMaxPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources().getDisplayMetrics());
        User user = User.getDefaultUser(this);
        // The logged-in branch leaves sensorAccelerometer and loginTimer null, so the null checks
        // in onResume, onPause and onDestroy skip their work for it.
        if (user.isLoggedIn()) {
            TopicsActivity.startTopics(this);
            finish();
        } else {
            login_TV = (TextSwitcher) findViewById(R.id.login_TV);
            loginAnim_V = (LoginAnimView) findViewById(R.id.loginAnim_V);

            tryAgain_B = (Button) findViewById(R.id.tryAgain_B);
            error_TV = (TextView) findViewById(R.id.error_TV);

            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            tryAgain_B.setText(getString(R.string.try_again).toUpperCase());

            login_TV.setFactory(this);
            loginTexts = getResources().getStringArray(R.array.a_log_in);
            login_TV.setInAnimation(this, R.anim.login_text_in);
            login_TV.setOutAnimation(this, R.anim.login_text_out);
            // The first text is shown at once and the counter starts at 1; because the timer's
            // first run has delay 0, it immediately posts loginTexts[1 % length] (index 0 again if
            // the array has one entry).
            login_TV.setText(loginTexts[0]);
            loginTextCounter = 1;
            loginTimer = new Timer();
            loginTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The modulo wraps the counter, so with three texts the runs pick indexes 1,
                    // 2, 0, 1 and so on.
                    final int pos = loginTextCounter % loginTexts.length;
                    final String text = loginTexts[pos];
                    // run() executes on the Timer's background thread, so setText is handed to the
                    // view's UI thread through post.
                    login_TV.post(new Runnable() {
                        @Override
                        public void run() {
                            login_TV.setText(text);
                        }
                    });
                    loginTextCounter++;

                }
            }, 0, 5000);

            // Looking the fragment up by tag reuses one the fragment manager restored after
            // recreation instead of adding a second one.
            handleLogin_F = (AuthHandlerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_LOGIN);
            if (handleLogin_F == null) {
                handleLogin_F = AuthHandlerFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, handleLogin_F, FRAGMENT_LOGIN).commit();
            }
            tryAgain_B.setOnClickListener(this);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (sensorAccelerometer != null) {
            sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (sensorAccelerometer != null) {
            sensorManager.unregisterListener(this);
        }

    }

    @Override
    protected void onDestroy() {
        if (loginTimer != null) {
            loginTimer.cancel();
            loginTimer = null;
        }
        super.onDestroy();

    }

    @Override
    public void onAttachFragment(Fragment attachedFragment) {
        super.onAttachFragment(attachedFragment);
        // Guest registration is started from here, as the auth fragment attaches, rather than
        // after the add in onCreate.
        if (attachedFragment instanceof AuthHandlerFragment) {
            ((AuthHandlerFragment) attachedFragment).registerGuest();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tryAgain_B:
                if (handleLogin_F != null) {
                    handleLogin_F.registerGuest();
                }
                break;
        }
    }

    @Override
    public void onAuthCurrentState(AuthHandlerFragment.AuthAction.Platform platform, boolean loggedIn) {
    }

    @Override
    public void onAuthActionStarted(AuthHandlerFragment.AuthAction authAction) {
        // A new attempt hides any earlier error and the try-again button and brings the rotating
        // text back.
        tryAgain_B.setVisibility(View.GONE);
        error_TV.setVisibility(View.GONE);
        login_TV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAuthActionFinished(AuthHandlerFragment.AuthAction authAction) {
        // Both screens are started, store last, and the splash finishes so it is not left on the
        // back stack.
        if (authAction.getError() == null) {
            TopicsActivity.startTopics(this);
            StoreActivity.startStore(this);
            finish();
        } else {
            tryAgain_B.setVisibility(View.VISIBLE);
            error_TV.setVisibility(View.VISIBLE);
            // With no network connection, a fixed no-internet message replaces the error's own
            // message.
            if (!NetworkUtils.hasNewtorkConnection(this)) error_TV.setText(R.string.l_no_internet);
            else error_TV.setText(authAction.getError().getMessage());
            login_TV.setVisibility(View.GONE);

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // X tilt moves the view horizontally and Y tilt is negated for the vertical move; each
        // sensor event starts two short 50 ms animations.
        ObjectAnimator.ofFloat(loginAnim_V, "translationX", event.values[0] * sensorMaxPixels).setDuration(50).start();
        ObjectAnimator.ofFloat(loginAnim_V, "translationY", event.values[1] * -sensorMaxPixels).setDuration(50).start();
    }

    @Override
    public View makeView() {
        // Called by the TextSwitcher through setFactory to build the text views it switches
        // between.
        TextView t = new TextView(this);
        t.setTextColor(getResources().getColor(R.color.text_inverse));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_large));
        t.setGravity(Gravity.CENTER);
        return t;
    }
}
