/*
 * A dialog anchored to the bottom at full width, listing the given names in a ListView. Tapping a
 * row closes the dialog and then passes the tap to the listener. The cancel button and outside
 * touches only close it.
 */
package com.jalrilor.jalrilor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrilor.jalrilor.R;

import java.util.List;

/** A bottom sheet listing choices (e.g. 拍照 / 相册) and a cancel button; a choice closes it. */
public class SelectDialog extends Dialog {

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * listener must be non-null, since it is called without a check. The position matches the
     * index in names.
     */
    public SelectDialog(Activity activity, int theme, final SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        setContentView(R.layout.widget_select_dialog);
        ListView list = findViewById(R.id.select_dialog_list);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first lets the listener open another dialog or screen without this
                // one still showing.
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        findViewById(R.id.select_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Gravity and layout are set on the window after setContentView, so the sheet spans the
        // screen width at the bottom.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }
}
