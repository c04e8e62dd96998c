/*
 * Dialog telling the user that the cart's prices changed, shown without a title over a transparent
 * window that spans the screen width. Cancel only closes it. Done calls the host's receiveResponse
 * with an empty result and id 2, then closes, so the host must be a ReceiverActivity or the cast
 * throws. onCreateDialog strips the frame, onCreateView wires the two buttons, and onStart widens
 * the window once it exists.
 */
package com.solvovel.ladycare;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

/**
 * Tells that the prices of the cart changed; confirming makes the host refresh them (code 2).
 */
public class ChangedPrices extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.changedprices, container, false);
        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ChangedPrices.this.dismiss();
            }
        });
        ((Button) view.findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ReceiverActivity) getActivity()).receiveResponse("", 2);
                ChangedPrices.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog gets its content, which is why
        // it is done as the dialog is built.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is set after super.onStart, when the window is in place; the null checks cover
        // the fragment being used without a dialog.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
