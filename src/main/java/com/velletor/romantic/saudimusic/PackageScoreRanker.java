/*
 * Ranks activity choices by past use. Each candidate's weight is reset to 0, and history entries
 * then add to the candidate with the same package name, newest first, under a shrinking
 * multiplier. The list is then sorted in place by WeightedResolveInfo's natural order.
 */
package com.velletor.romantic.saudimusic;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageScoreRanker implements ActivitySorter {
    final ActivityChooserHistory owner;
    /**
     * Reused map from package name to candidate, cleared on every sort; with two candidates from
     * one package only the later is kept, so the earlier stays at weight 0.
     */
    private final Map packageMap;

    private PackageScoreRanker(ActivityChooserHistory activitychooserhistory) {
        owner = activitychooserhistory;
        packageMap = new HashMap();
    }

    /**
     * The byte argument is ignored and only selects this constructor.
     */
    PackageScoreRanker(ActivityChooserHistory activitychooserhistory, byte unused) {
        this(activitychooserhistory);
    }

    @Override
    public final void sort(List list, List history) {
        Map map = packageMap;
        map.clear();
        int i = 0;
        for (int j = list.size(); i < j; i++) {
            WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo) list.get(i);
            weightedresolveinfo.weight = 0.0F;
            map.put(weightedresolveinfo.resolveInfo.activityInfo.packageName, weightedresolveinfo);
        }

        // Newest history entries count fully; each older one counts 5% less.
        float f = 1.0F;
        for (int k = history.size() - 1; k >= 0;) {
            ActivityTimeWeight activitytimeweight = (ActivityTimeWeight) history.get(k);
            WeightedResolveInfo weightedresolveinfo1 = (WeightedResolveInfo) map.get(activitytimeweight.activity.getPackageName());
            if (weightedresolveinfo1 != null) {
                weightedresolveinfo1.weight += activitytimeweight.weight * f;
                // The factor shrinks only after a matching entry, so history for packages not in
                // the list does not reduce later entries; three matched entries of weight 1 add
                // 1.0, 0.95 and 0.9025.
                f *= 0.95F;
            }
            k--;
        }

        Collections.sort(list);
    }
}
