package com.solvovel.ladycare;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** What a user does on the account forms: types, clicks, picks spinner rows. */
final class AccountForms {
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for the spinner's rows to come from the service, then picks row i (0 is the placeholder). */
    static void pick(View root, int id, int i) {
        Spinner s = root.findViewById(id);
        AppTest.waitFor(() -> s.getAdapter() != null && s.getAdapter().getCount() > i);
        s.setSelection(i);
        AppTest.settle();
    }

    /** Waits for a toast and checks it shows the string id. */
    static void toasted(int id) {
        AppTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(id), AppTest.toast());
    }

    /** Types value into field (the others hold valid input), sends the form: the check's toast shows; the field gets its text back. */
    static void refused(Activity a, int button, int field, String value, int toast) {
        TextView f = a.findViewById(field);
        String good = f.getText().toString();
        f.setText(value);
        ShadowToast.reset();
        click(a, button);
        toasted(toast);
        f.setText(good);
    }
}
