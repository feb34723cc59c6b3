/*
 * Ranks resolved activity targets by usage history. Each time the lists change, it resets every
 * target's weight to 0 and indexes the targets by package name. It then walks the history from its
 * last entry back to its first and adds each matching entry's weight, scaled by a factor that
 * shrinks with each match. Finally it sorts the target list in its natural order.
 */
package com.mivorio.dev450419.app527921;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UsageRanker
    implements DualListCallback
{

    final IntentTargetModel host;
    /**
     * Reused across calls and cleared at the start of each one.
     */
    private final Map scores;

    private UsageRanker(IntentTargetModel intenttargetmodel)
    {
        host = intenttargetmodel;
        scores = new HashMap<>();
    }

    UsageRanker(IntentTargetModel intenttargetmodel, byte byte0)
    {
        this(intenttargetmodel);
    }

    @Override
    public final void onListsChanged(List list, List list1)
    {
        Map map = scores;
        map.clear();
        int k = list.size();
        for(int j = 0; j < k; j++)
        {
            WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)list.get(j);
            weightedresolveinfo.weight = 0.0F;
            // Keyed by package name, so with two targets from one package the later one replaces
            // the earlier in the map and gets no history weight.
            map.put(weightedresolveinfo.resolveInfo.activityInfo.packageName, weightedresolveinfo);
        }

        // newer history entries count more; each older one is decayed by 0.95
        float f = 1.0F;
        // Example: three matching entries of weight 1 add 1 + 0.95 + 0.9025 = 2.8525; entries with
        // no matching target leave the factor unchanged.
        for(int l = list1.size() - 1; l >= 0; l--)
        {
            ActivityWeight activityweight = (ActivityWeight)list1.get(l);
            WeightedResolveInfo weightedresolveinfo1 = (WeightedResolveInfo)map.get(activityweight.activity.getPackageName());
            if(weightedresolveinfo1 != null)
            {
                weightedresolveinfo1.weight += activityweight.weight * f;
                f *= 0.95F;
            }
        }

        // Requires a mutable list whose elements are mutually Comparable; otherwise
        // Collections.sort throws.
        Collections.sort(list);
    }

}
