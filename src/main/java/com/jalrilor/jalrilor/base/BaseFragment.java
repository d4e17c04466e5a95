package com.jalrilor.jalrilor.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/** Inflates getLayout() into view_layout, then runs init() and setListener(). */
public abstract class BaseFragment extends Fragment {
    protected View view_layout;

    public View getView_layout() {
        return view_layout;
    }

    public abstract int getLayout();

    public abstract void init();

    public abstract void setListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_layout = inflater.inflate(getLayout(), container, false);
        return view_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        setListener();
    }

    public void showToast(String msg) {
        Toast.makeText(view_layout.getContext().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
