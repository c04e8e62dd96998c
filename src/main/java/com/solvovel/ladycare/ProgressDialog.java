/*
 * A dialog fragment with no title and a transparent background that shows the progressdialog
 * layout. A flag makes repeated show calls add it only once until it is dismissed.
 */
package com.solvovel.ladycare;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ProgressDialog extends DialogFragment {

    /**
     * Set by show and cleared by onDismiss; it is the only guard against adding the fragment
     * twice.
     */
    boolean showing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.progressdialog, container, false);
        } catch (Exception e) {
            Functions.error(getActivity(), "ProgressDialog", "129", e.getMessage());
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        try {
            dialog = super.onCreateDialog(savedInstanceState);
            // The title feature is requested on the fresh dialog, before any content is set,
            // because a window feature cannot be requested after that.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Make it transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Functions.error(getActivity(), "ProgressDialog", "130", e.getMessage());
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second call while showing returns early, so callers may call show freely. The flag is
        // set only after super.show returns.
        if (showing) return;
        super.show(manager, tag);
        showing = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before super.onDismiss, so any dismissal lets the fragment be shown again.
        showing = false;
        super.onDismiss(dialog);
    }
}
