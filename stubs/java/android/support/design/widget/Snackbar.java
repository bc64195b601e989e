/*
 * Stand-in for the Android design support library's Snackbar: a bar (LinearLayout) holding the
 * message (TextView, R.id.snackbar_text) and an action button (R.id.snackbar_action). show() adds
 * the bar at the bottom of the nearest FrameLayout at or above the given view (such as the
 * activity's content view); it stays until its action is clicked or dismiss() is called.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.design.R;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {

    /** The only duration used here: shown until dismissed. */
    public static final int LENGTH_INDEFINITE = -2;

    private final FrameLayout parent;
    private final LinearLayout view;
    private final Button actionButton;

    private Snackbar(FrameLayout parent, CharSequence text) {
        this.parent = parent;
        Context context = parent.getContext();
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(0xFF323232);

        TextView textView = new TextView(context);
        textView.setId(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        actionButton = new Button(context);
        actionButton.setId(R.id.snackbar_action);
        actionButton.setVisibility(View.GONE);
        view.addView(actionButton);
    }

    /** The duration is not kept: every bar stays until dismissed. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        // This stops at the nearest FrameLayout, while the library's Snackbar keeps going up to a
        // CoordinatorLayout or the content frame.
        while (!(view instanceof FrameLayout)) {
            view = (View) view.getParent();
        }
        return new Snackbar((FrameLayout) view, text);
    }

    /** Shows the action button; a click runs the listener and dismisses the bar. */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        actionButton.setText(text);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        actionButton.setTextColor(color);
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void dismiss() {
        parent.removeView(view);
    }
}
