/*
 * Callback that receives two lists in a single call when they change together.
 */
package com.velletor.romantic.saudimusic;

import java.util.List;

public interface PairListCallback
{

    public abstract void onListsChanged(List list, List list1);
}
