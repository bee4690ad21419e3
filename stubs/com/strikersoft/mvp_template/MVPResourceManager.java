// Stand-in for com.strikersoft.mvp_template.MVPResourceManager, part of an in-house MVP library of
// the larger program that can't be had here. Holds only the members this project's code uses.
package com.strikersoft.mvp_template;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * Gives presenters the app's strings without handing them a Context.
 */
public class MVPResourceManager {

    private final Context context;

    public MVPResourceManager(Context context) {
        this.context = context;
    }

    public String getString(@StringRes int resId) {
        return context.getString(resId);
    }

    public String getString(@StringRes int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }
}
