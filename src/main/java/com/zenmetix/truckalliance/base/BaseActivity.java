package com.zenmetix.truckalliance.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.uitls.common.activity_manager.ActivityManager;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;

/**
 * Base of every screen. Layouts draw behind a transparent status bar; each title bar's
 * fake_status_bar view takes the bar's place.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        ActivityManager.addActivity(this);
        Window window = getWindow();
        // On API 21+ the bar is fully transparent and the layout is drawn under it. API 19–20 only
        // offer a translucent bar. Below 19 the layout stays below a normal status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Sizes the fake status bar of the activity's own layout (fragments size their own).
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after every setContentView, so a replaced layout's fake status bar is sized again.
        new StatusBarUtils().setColor(this, R.color.colorPrimary).build(getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
    }

    /**
     * Adds the first fragment without a back-stack entry, so back on it closes the activity.
     */
    protected void initFragment(@IdRes int containerId, Fragment fragment) {
        // A recreated activity gets its fragments back from the saved state.
        if (getSupportFragmentManager().findFragmentById(containerId) != null) {
            return;
        }
        // commit throws once state is saved, so call this from onCreate. The class-name tag lets
        // findFragmentByTag find it.
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, fragment.getClass().getName())
                .commit();
    }
}
