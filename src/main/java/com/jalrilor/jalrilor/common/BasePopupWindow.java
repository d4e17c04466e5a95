/*
 * Base for popups whose subclass gives a layout and two setup hooks. On the first show, create
 * inflates the layout once, runs initUI and then setListener, and wraps the view in a focusable
 * PopupWindow that closes on an outside touch. The view and window are then kept and reused for
 * each later show. Showing dims the whole activity window to half alpha, and every dismissal sets
 * it back to full and tells the hide listener, if there is one.
 */
package com.jalrilor.jalrilor.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalrilor.jalrilor.R;

/**
 * PopupWindow基类,继承此类可以方便的编写出自己想要的PopupWindow
 */
public abstract class BasePopupWindow {

    private Activity activity;
    private View view;
    private PopupWindow window;


    private onWindowHideListener hideListener;

    //获取layout布局ID
    @LayoutRes
    protected abstract int getLayout();

    //初始化控件,此时view已经生成,可直接调用bind方法绑定View,如果需要设置Listener，不建议使用此方法
    protected abstract void initUI();

    //此时initUI已经执行完，可以放心的使用bind方法获取View并设置各种Listener。
    protected abstract void setListener();

    public BasePopupWindow(Activity activity) {
        this.activity = activity;
    }


    public onWindowHideListener getHideListener() {
        return hideListener;
    }

    public void setHideListener(onWindowHideListener hideListener) {
        this.hideListener = hideListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    //创建PopupWindow
    private void create() {
        // The view is built only once, so initUI and setListener run once per instance.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(getLayout(), null);
            // Both hooks run after view is set, so bind works in them, and initUI runs first, so
            // setListener can use the views it stored.
            initUI();
            setListener();
            window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            window.setFocusable(true);
            // A background is set so that outside touches can close the popup on older Android
            // versions.
            window.setBackgroundDrawable(new BitmapDrawable());
            window.setOutsideTouchable(true);
            // 设置弹出窗体的动画效果
            window.setAnimationStyle(R.style.BaseWindow);
            // Runs on any dismissal, whether from an outside touch, the back key or hide, so the
            // dimming is always undone.
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    alter(1f);
                    if (getHideListener() != null)
                        getHideListener().hide();
                }
            });
        }
    }


    public void show(View parent) {
        create();
        alter(0.5f);
        window.showAsDropDown(parent);
    }

    public void showBottom(View parent) {
        create();
        alter(0.5f);
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The window is built only on a show, so this needs show or showBottom first; dismiss also
     * sets the alpha again through the dismiss listener.
     */
    public void hide() {
        alter(1f);
        window.dismiss();
    }


    /**
     * Sets the alpha of the host activity's window, not the popup's, so the whole screen behind
     * the popup fades.
     */
    private void alter(float level) {
        WindowManager.LayoutParams wl = activity.getWindow().getAttributes();
        wl.alpha = level; //设置窗口透明度，0.0 全透明，1.0 不透明
        activity.getWindow().setAttributes(wl);

    }


    /**
     * Looks up rid in the inflated layout and casts it to the caller's type; view is set only just
     * before initUI, so call it from the hooks or later.
     */
    protected <T extends View> T bind(@IdRes int rid) {
        if (view == null) {
            NullPointerException npe = new NullPointerException("绑定的View不存在或者为空");
        } else if (view.findViewById(rid) == null) {
            NullPointerException npe = new NullPointerException("你输入的控件ID未找到");
        }
        return (T) view.findViewById(rid);
    }

    private interface onWindowHideListener {
        void hide();
    }
}
