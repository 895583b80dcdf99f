/*
 * Shows the splash layout, spins the logo around its vertical axis and then closes itself with a
 * fade. One Handler on the main thread carries two delayed runnables. onCreate schedules the close
 * after 4000 ms, and onStart schedules the spin after 300 ms. onPause removes a pending spin.
 */
package sa.gov.brivetra.gis;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import sa.gov.brivetra.gis.common.Helper;

public class SplashActivity extends Activity {

    ImageView ivlogin;
    // handler
    private Handler logoHandler = new Handler();
    private Runnable mUpdateLogoTimeTask = new Runnable() {
        public void run() {
            updateLogo();
        }
    };

    private Runnable msplashTimeTask = new Runnable() {

        @Override
        public void run() {
            try {
                closeActivity();
            } catch (Exception e) {
                Helper.logError("msplashTimeTask run", e);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash);
            initMembers();
            // The splash stays up for 4000 ms from creation.
            logoHandler.postDelayed(msplashTimeTask, 4000);
        } catch (Exception ex) {
            Helper.logError("MainActivity onCreate", ex);
        }

    }

    protected void onPause() {
        try {
            super.onPause();
            // Drops a spin that has not started yet; an animation already running is not stopped
            // here.
            logoHandler.removeCallbacks(mUpdateLogoTimeTask);
        } catch (Exception ex) {
            Helper.logError("LoginActivity onStart", ex);
        }

    }

    protected void onStart() {
        try {
            // ObjectAnimator needs HONEYCOMB. This check is strictly greater, so HONEYCOMB itself
            // gets no spin.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                logoHandler.postDelayed(mUpdateLogoTimeTask, 300);
        } catch (Exception ex) {
            Helper.logError("LoginActivity onStart", ex);
        }
        super.onStart();
    }

    private void initMembers()
    {
        ivlogin = (ImageView) findViewById(R.id.ivlogin);

    }

    private void updateLogo() {

        ObjectAnimator anim = ObjectAnimator.ofFloat(ivlogin,
                "rotationY", 0f, 360f);
        anim.setTarget(ivlogin);
        anim.setDuration(8000).start();
    }

    public void closeActivity() {
        finish();
        // Called right after finish, it replaces the default exit animation with the fade pair.
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
    }


}
