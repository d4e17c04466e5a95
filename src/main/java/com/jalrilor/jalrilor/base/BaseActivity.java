package com.jalrilor.jalrilor.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrilor.jalrilor.R;

/**
 * Every screen: getLayout() (which may call Steep() first) gives the content view, then init() and
 * setListener() run. The action bar shows only on screens that ask for it with showActionBar(s).
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayout();

    public abstract void init();

    public abstract void setListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getLayout();
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(layout);
        init();
        setListener();
    }

    /** The title bar's back button, or the screen's own where its layout has one. */
    public View getAction_left() {
        return findViewById(R.id.action_left);
    }

    /** The title bar's right-hand text. */
    public TextView getAction_right() {
        return findViewById(R.id.action_right);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    public void showActionBar(String title, String right) {
        showBar(R.layout.action_bar, title, right);
    }

    /** The title bar of the publishing and payment screens, whose back button they handle themselves. */
    public void showActionBars(String title, String right) {
        showBar(R.layout.action_bars, title, right);
    }

    private void showBar(int layout, String title, String right) {
        ActionBar bar = getSupportActionBar();
        if (bar == null) return;
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        View custom = getLayoutInflater().inflate(layout, null);
        bar.setCustomView(custom, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        bar.show();
        ((TextView) custom.findViewById(R.id.action_title)).setText(title);
        TextView rightView = custom.findViewById(R.id.action_right);
        rightView.setText(right);
        rightView.setVisibility(right.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        custom.findViewById(R.id.action_left).setOnClickListener(v -> finish());
    }

    public void skip(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** Immersive screen: content under a transparent status bar. */
    public void Steep() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
