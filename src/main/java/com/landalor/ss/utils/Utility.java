/*
 * Shows a message as a long-duration Toast on the given context.
 */
package com.landalor.ss.utils;

import android.content.Context;
import android.widget.Toast;

public class Utility {

    public void errorMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
