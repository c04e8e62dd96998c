/*
 * Dialog that asks the user to empty the cart, showing the cart size and one of two messages
 * chosen by the "service" argument. Cancel only dismisses it. Clear empties the cart through
 * Functions, then notifies exactly one listener: the offer adapter, else the service adapter, else
 * receiverActivity with code 4, else the host activity, after resetting the city and restarting
 * it. The window loses its title and background when created and is stretched to full width on
 * start.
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
import android.widget.TextView;

public class EmptyCart extends DialogFragment {

    public ReceiverActivity receiverActivity;
    public SubProviderOfferAdapter adapter1;

    public SubProviderServiceAdapter adapter;
    /**
     * Holds -1 only until onCreateView reads argument "i", and getInt gives 0 if that key is
     * absent.
     */
    int id = -1;
    boolean service=true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=null;
        try {
            view=inflater.inflate(R.layout.emptydialog,container,false);
        ((TextView)view.findViewById(R.id.cart_badge)).setText("+"+Functions.currentCard.size());
        // Arguments must be set by the caller. If they are missing, the exception is reported and
        // the view is returned without its button listeners.
        id = getArguments().getInt("i");
            service = getArguments().getBoolean("service");

            if(service)
                ((TextView)view.findViewById(R.id.body)).setText(getString(R.string.emptycarttxt)+getString(R.string.otherservice));
            else
                ((TextView)view.findViewById(R.id.body)).setText(getString(R.string.emptycarttxt)+getString(R.string.othercountry));

            ((Button) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EmptyCart.this.dismiss();
            }
        });

        ((Button) view.findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Functions.ClearCart();
                try{
                    if(adapter1 != null){
                        adapter1.select(id);
                    }
                    else if(adapter!=null){
                        adapter.select(id);
                    }
                    else {
                        if(receiverActivity!=null){
                            receiverActivity.receiveResponse("",4);
                        }
                        else {
                            // In this last branch the host activity must be a ReceiverActivity, or
                            // the cast fails and is reported below.
                            Functions.resetcity(getActivity());
                            ((ReceiverActivity)getActivity()).onRestart();
                        }
                    }
                }
                catch (Exception ex)
                {
                    Functions.error(getActivity(),"EmptyCart","31", ex.getMessage());
                }
                EmptyCart.this.dismiss();
            }
        });
        } catch (Exception e) {
            Functions.error(getActivity(),"EmptyCart","29", e.getMessage());
        }
        return view;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        try {
        dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch ( Exception e){
            Functions.error(getActivity(),"EmptyCart","30", e.getMessage());
        }
        return dialog;
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            if(window != null)
            {
                // Full width and content height are set here, where getDialog and its window are
                // available, so the dialog spans the screen width.
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setLayout(width, height);
            }
        }
    }

}
