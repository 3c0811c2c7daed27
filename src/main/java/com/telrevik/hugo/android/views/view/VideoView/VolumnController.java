/*
 * Keeps the Context passed at construction for use by show, which takes a float percent.
 */
package com.telrevik.hugo.android.views.view.VideoView;

import android.content.Context;
import android.widget.Toast;

public class VolumnController {
    private Context context;
    private Toast toast;

    public VolumnController(Context context) {
        this.context = context;
    }

    public void show(float percent) {
    }
}
