/*
 * Decides once per instance whether an Activity should use home as up, and caches the answer for
 * all later calls.
 */
package com.velletor.romantic.saudimusic;

import android.app.Activity;

public final class HomeUpPolicy
{

    public final boolean shouldUseHomeAsUp(Activity activity, String s)
    {
        // The first call fixes the result, and later calls return it even with a different
        // activity or s. The result is false only when s is "none" and UiHelper.findParent returns
        // null. For example, s "none" with no parent gives false, and any other s gives true.
        if(!homeUpChecked)
        {
            String message = (new StringBuilder("shouldUseHomeAsUp called from ")).append(activity).toString();
            boolean enabled;
            if("none".equals(s) && UiHelper.findParent(activity) == null)
                enabled = false;
            else
                enabled = true;
            homeUpEnabled = enabled;
            homeUpChecked = true;
        }
        return homeUpEnabled;
    }

    private boolean homeUpEnabled;
    private boolean homeUpChecked;

    public HomeUpPolicy()
    {
    }
}
