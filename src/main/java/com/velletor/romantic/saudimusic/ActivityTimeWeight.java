/*
 * Immutable value holding a component name, a time in milliseconds and a float weight, with
 * value-based equality, hashing and a bracketed text form. The string constructor parses a
 * flattened component name through ComponentName.unflattenFromString and passes it to the main
 * constructor, so both constructors fill the same three fields.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight
{

    public final ComponentName component;
    public final long timeMs;
    public final float weight;

    public ActivityTimeWeight(ComponentName component1, long time, float weight1)
    {
        component = component1;
        timeMs = time;
        weight = weight1;
    }

    public ActivityTimeWeight(String componentStr, long time, float weight1)
    {
        // A string that unflattenFromString cannot parse gives a null component, which equals and
        // hashCode both accept as an ordinary value.
        this(ComponentName.unflattenFromString(componentStr), time, weight1);
    }

    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        ActivityTimeWeight activitytimeweight = (ActivityTimeWeight)obj;
        if (component == null)
        {
            if (activitytimeweight.component != null)
            {
                return false;
            }
        } else
        if (!component.equals(activitytimeweight.component))
        {
            return false;
        }
        if (timeMs != activitytimeweight.timeMs)
        {
            return false;
        }
        // Comparing raw float bits makes NaN equal to NaN and keeps 0.0f and -0.0f apart, unlike
        // ==, so equality stays consistent with hashCode.
        return Float.floatToIntBits(weight) == Float.floatToIntBits(activitytimeweight.weight);
    }

    public final int hashCode()
    {
        int i;
        if (component == null)
        {
            i = 0;
        } else
        {
            i = component.hashCode();
        }
        // The long time is folded into 32 bits by XOR of its high and low halves; the leading +31
        // is a running hash seeded with 1, since 1*31 + i equals i + 31.
        return (((i + 31) * 31 + (int)(timeMs ^ timeMs >>> 32)) * 31 + Float.floatToIntBits(weight));
    }

    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("; activity:").append(component);
        stringbuilder.append("; time:").append(timeMs);
        // new BigDecimal(float) widens to double and prints the exact binary value, so 0.1f
        // appears as 0.100000001490116119384765625.
        stringbuilder.append("; weight:").append(new BigDecimal(weight));
        stringbuilder.append("]");
        return stringbuilder.toString();
    }
}
