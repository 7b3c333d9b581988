/*
 * Popup dialog with a title, a list and one negative button, built by inflating a layout into the
 * popup window that TFPopupWindow provides. setRootViewId does the inflating and wiring. Tapping a
 * list row reports its position to the OnMyDialogResult callback, the button reports
 * DialogInterface.BUTTON2, and either action then dismisses the popup. show calls preShow and then
 * centers the window over the given parent view.
 */
package com.ralmenix.android.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ralmenix.android.R;

public class TFAlertListDialog extends TFPopupWindow {

    @Inject
    SharedPreferences mSettings;

    private Context mContext = null;
    private LayoutInflater inflater = null;
    private TextView title = null;
    private ListView listView = null;
    private Button negative = null;
    private OnMyDialogResult mDialogResult;

    final Messenger profileMessenger = new Messenger(new IncomingHandler());

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public TFAlertListDialog(Context context) {
        super(context);

        mContext = context;
        inflater = LayoutInflater.from(context);

        // Building the root view here means the title, list and button fields are filled before
        // any setter runs; the setters below use those fields directly.
        setRootViewId(R.layout.wp_alertlistdialog);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setView(ListView listview) {
        // Replaces only the reference that setAdapter uses; this method gives the new list no
        // row-click handler.
        this.listView = listview;
    }

    public void setAdapter(ListAdapter adapter) {
        this.listView.setAdapter(adapter);
    }

    public void setNegativeText(String text) {
        this.negative.setText(text);
    }

    public void setRootViewId(int id) {

        mRootView = (ViewGroup)inflater.inflate(id, null);

        title = (TextView)mRootView.findViewById(R.id.title);
        listView = (ListView)mRootView.findViewById(android.R.id.list);

        // Without an android.R.id.list view in the layout, no row handler is set.
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (null != mDialogResult) {
                        // Row positions are 0 or more, while BUTTON2 is -2, so the callback can
                        // tell a row from the button by the value alone.
                        mDialogResult.finish(position);
                    }

                    TFAlertListDialog.this.dismiss();
                }
            });
        }

        negative = (Button)mRootView.findViewById(R.id.button_negative);
        // The label stays "No" until setNegativeText changes it.
        negative.setText("No");
        // The button's view id is replaced by the result code, so after this it is no longer found
        // by R.id.button_negative in this tree.
        negative.setId(DialogInterface.BUTTON2);
        negative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != mDialogResult) {
                    mDialogResult.finish(DialogInterface.BUTTON2);
                }

                TFAlertListDialog.this.dismiss();
            }
        });

        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(mRootView);
    }

    public void setDialogResult(OnMyDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }

    public void show(View parent) {

        preShow();

        // Gravity.CENTER with zero offsets centers the popup in the window that holds the parent
        // view.
        mWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void cancel() {
    }

    public static interface OnMyDialogResult {
        void finish(int result);
    }

    public void setTitleTypeface(Typeface textTypeface) {
        title.setTypeface(textTypeface);
    }

    public void setButtonTypeface(Typeface textTypeface) {
        negative.setTypeface(textTypeface);
    }
}
