// Stand-in for the dialog library com.hb.dialog (no registry here serves it): a dialog with a
// title, a message and two buttons; each button runs its listener and closes the dialog.
package com.hb.dialog.myDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyAlertDialog {
    private final Dialog dialog;
    private final TextView msgView;
    private final Button positiveButton;
    private final Button negativeButton;

    public MyAlertDialog(Context context) {
        dialog = new Dialog(context);
        msgView = new TextView(context);
        msgView.setPadding(48, 24, 48, 24);
        positiveButton = new Button(context);
        negativeButton = new Button(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(msgView);
        content.addView(buttons);
        dialog.setContentView(content);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
    }

    public MyAlertDialog builder() {
        return this;
    }

    public MyAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        msgView.setText(msg);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positiveButton, text, listener);
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negativeButton, text, listener);
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public void show() {
        dialog.show();
    }

    private MyAlertDialog setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(view -> {
            dialog.dismiss();
            listener.onClick(view);
        });
        return this;
    }
}
