/*
 * Filters a sorted upgradeable list of Benefit entries, returning a new list of those whose base
 * identifier matches a name ignoring case.
 */
package app.model.collections;

import com.dorrefen.bk.model.server.Benefit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BenefitList extends SortedUpgradeableList {

    /**
     * A null name returns an empty list; otherwise every entry whose computeBaseIdentifier()
     * equals name ignoring case is kept in iteration order, duplicates included.
     */
    public final List findByName(String name) {
        ArrayList result = new ArrayList();
        if (name != null) {
            ArrayList matches = new ArrayList();
            for (Object next : this) {
                if (kotlin.text.StringsKt.equals(((Benefit) next).computeBaseIdentifier(), name, true)) {
                    matches.add(next);
                }
            }
            Collection addResults = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(matches, 10));
            for (Object benefit : matches) {
                addResults.add(result.add((Benefit) benefit));
            }
        }
        return result;
    }

    public BenefitList(int callerFunction) {
        super(callerFunction);
    }
}
