/*
 * Pairs a resolved activity with a mutable weight so that entries sort by weight.
 */
package com.velletor.romantic.saudimusic;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public final ResolveInfo resolveInfo;
    public float weight;
    final ActivityChooserHistory history;

    public WeightedResolveInfo(ActivityChooserHistory activityChooserHistory, ResolveInfo resolveInfo) {
        history = activityChooserHistory;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object obj) {
        // Sorts in descending order by comparing raw float bits, which follow numeric order for
        // non-negative weights: an entry weighing 1.0 compared to one weighing 2.0 gives a
        // positive result, so 2.0 comes first.
        return Float.floatToIntBits(((WeightedResolveInfo)obj).weight) - Float.floatToIntBits(weight);
    }

    /**
     * Equality and the hash look only at the class and weight, so two entries for different
     * activities with the same weight are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean flag = true;
        if (this != obj) {
            if (obj == null)
                flag = false;
            else if (getClass() != obj.getClass())
                flag = false;
            else if (Float.floatToIntBits(weight) != Float.floatToIntBits(((WeightedResolveInfo)obj).weight))
                flag = false;
        }
        return flag;
    }

    @Override
    public final int hashCode() {
        return 31 + Float.floatToIntBits(weight);
    }

    @Override
    public final String toString() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, so 0.1f appears as
        // 0.100000001490116119384765625.
        stringbuilder.append("; weight:").append(new BigDecimal(weight));
        return stringbuilder.append("]").toString();
    }
}
