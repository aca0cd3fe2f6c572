package com.eldezo.photo_real;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

// Plays Android's part: an app that targets an SDK below 30 gets a toast with a view.
@Implements(Toast.class)
public class ToastWithView extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // ShadowToast still records the toast for getTextOfLatestToast. The TextView gives
        // Host.apply a view to attach and remove.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
