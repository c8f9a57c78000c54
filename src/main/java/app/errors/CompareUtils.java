/*
 * Comparators for sorting offers, names, prices, reports, reward items, regions and plain values.
 * Most methods share one null rule: a null operand sorts before a non-null one, and two nulls are
 * equal. The reversed and directed variants keep nulls first and flip only the order of non-null
 * values. Reward items are ranked through a fixed table from identifier to position.
 */
package app.errors;

import com.dorrefen.bk.model.Named;
import com.dorrefen.bk.model.Region;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.common.model.BkDeviceDate;
import app.rewards.RewardContainerItem;
import com.dorrefen.bk.model.server.Product;
import ui.goldpopup.ProductPrice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CompareUtils {

    /**
     * Rank of each reward identifier for compareResourceIds, where lower numbers sort first. Ruby
     * (1) comes before Gold (2), and Ship (33) comes last among the listed entries. Keys must
     * match getIdentifier exactly, including case and spacing.
     */
    private static final Map resourceIds = new HashMap<>();

    static {
        resourceIds.put("Ruby", 1);

        resourceIds.put("Gold", 2);
        resourceIds.put("EventResource", 3);
        resourceIds.put("HeroPieceBarbarossa", 4);
        resourceIds.put("HeroPieceMaryStuart", 5);
        resourceIds.put("HeroPieceSaladin", 6);

        resourceIds.put("HeroPieceMarcoPolo", 7);
        resourceIds.put("HeroPieceDonatello", 8);
        resourceIds.put("HeroPieceRobinHood", 9);
        resourceIds.put("HeroPieceLegendary", 10);
        resourceIds.put("HeroPieceEpic", 11);

        resourceIds.put("HeroPieceRare", 12);

        resourceIds.put("HeroPieceCommon", 13);
        resourceIds.put("Silver", 14);
        resourceIds.put("Copper", 15);
        resourceIds.put("Wood", 16);
        resourceIds.put("Stone", 17);
        resourceIds.put("Ore", 18);
        resourceIds.put("SiegeTower", 19);
        resourceIds.put("Ballista", 20);
        resourceIds.put("Trebuchet", 21);
        resourceIds.put("Berserker", 22);
        resourceIds.put("NordicArcher", 23);
        resourceIds.put("AxeRider", 24);
        resourceIds.put("Spearman", 25);
        resourceIds.put("Crossbowman", 26);
        resourceIds.put("Scorpion Rider", 27);
        resourceIds.put("Swordman", 28);
        resourceIds.put("Archer", 29);
        resourceIds.put("Lancer", 30);
        resourceIds.put("Pushcart", 31);
        resourceIds.put("Oxcart", 32);
        resourceIds.put("Ship", 33);
    }

    public static int compareOffersDirected(final Product first, final Product second, final AtomicBoolean ascending) {
        // A difference of sort keys: a sort of 3 against 5 gives -2, so the lower sort key comes
        // first when ascending.
        int result = first.getSort() - second.getSort();

        // Equal sort keys fall back to the price amount, and a missing price sorts first.
        if (result == 0) {
            result = CompareUtils.comparePrices(first, second);
        }

        // Descending multiplies the whole result by -1, which reverses the price tie-break as
        // well. The flag is read on each call, so changing it between sorts changes the order of
        // later sorts.
        return result * (ascending.get() ? 1 : -1);
    }

    public static int compareNames(final Named first, final Named second) {

        // Null names sort first. Otherwise case is ignored, so "apple" precedes "Banana".
        if (first.getName() == null && second.getName() == null) {
            return 0;
        }
        if (first.getName() == null) {
            return -1;
        }
        if (second.getName() == null) {
            return 1;
        }

        return first.getName().compareToIgnoreCase(second.getName());
    }

    public static int comparePrices(final Product firstOffer, final Product secondOffer) {

        // A null product is treated like a product with no price; both sort before any priced
        // product.
        final ProductPrice firstPrice = firstOffer != null ? firstOffer.getPrice() : null;
        final ProductPrice secondPrice = secondOffer != null ? secondOffer.getPrice() : null;

        if (firstPrice == null && secondPrice == null) {
            return 0;
        }
        if (firstPrice == null) {
            return -1;
        }
        if (secondPrice == null) {
            return 1;
        }

        return firstPrice.getAmount().compareTo(secondPrice.getAmount());
    }

    public static int compareReports(final Report first, final Report second) {
        // Newest date first, with null dates still first. Ties go to fewer battle rounds first,
        // then to the higher type first, because the operands of the last step are swapped.
        int result = CompareUtils.compareDatesReversed(first.getDate(), second.getDate());
        if (result == 0) {
            result = Integer.compare(first.getBattleRounds(), second.getBattleRounds());
            if (result == 0) {
                result = Integer.compare(second.getType(), first.getType());
            }
        }
        return result;
    }

    public static int compareResourceIds(final RewardContainerItem first, final RewardContainerItem second) {
        /* The resource ids are hard coded, so items are ordered by them. */
        final Integer firstId = (Integer)resourceIds.get(first.getIdentifier());
        final Integer secondId = (Integer)resourceIds.get(second.getIdentifier());
        return CompareUtils.compareNullableIntegers(firstId, secondId);
    }

    public static int compareNumericStrings(final String first, final String second) {
        // The order is numeric only when both strings parse as int: "9" precedes "10", whereas the
        // string order puts "10" first. A numeric string paired with a non-numeric one is compared
        // as a string, with nulls first.
        if (isInteger(first) && isInteger(second)) {
            return CompareUtils.compareInts(Integer.parseInt(first), Integer.parseInt(second));
        } else {
            return CompareUtils.compareNullableStrings(first, second);
        }
    }

    /**
     * The fixed order of two regions of the same group: by region name (as compareNullableStrings),
     * then by region id.
     */
    public static int compareRegions(final Region first, final Region second) {
        final int result = CompareUtils.compareNullableStrings(first.getRegionName(), second.getRegionName());
        return result != 0 ? result : Integer.compare(first.getId(), second.getId());
    }

    public static int compareInts(final int first, final int second) {
        return Integer.compare(first, second);
    }

    public static int compareIntsDirected(final int first, final int second, final boolean ascending) {
        return ascending ? Integer.compare(first, second) : Integer.compare(second, first);
    }

    public static int compareLongs(final long first, final long second) {
        return Long.compare(first, second);
    }

    public static int compareDates(final BkDeviceDate first, final BkDeviceDate second) {

        if (first == null && second == null) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }

        return first.compareTo(second);
    }

    public static int compareDatesDirected(final BkDeviceDate first, final BkDeviceDate second, final boolean ascending) {
        // Descending still places nulls first, because compareDatesReversed flips only the case
        // where both dates are present.
        return ascending ? CompareUtils.compareDates(first, second) : CompareUtils.compareDatesReversed(first, second);
    }

    public static int compareNullableIntegers(Integer first, Integer second) {
        if (first == null && second == null) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }

    /**
     * Natural order of any comparable values, such as numbers, texts and dates.
     */
    public static <T extends Comparable<? super T>> int compare(final T first, final T second) {
        if (first == null && second == null) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }

    /**
     * Natural order when ascending, else its reverse; nulls sort first either way.
     */
    public static <T extends Comparable<? super T>> int compare(final T first, final T second, final boolean ascending) {
        if (first == null || second == null) {
            return compare(first, second);
        }
        return ascending ? first.compareTo(second) : second.compareTo(first);
    }

    public static int compareNullableStrings(final String first, final String second) {
        if (first == null && second == null) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        // Case-sensitive: uppercase letters come before lowercase, so "Zebra" precedes "apple".
        return first.compareTo(second);
    }

    public static int compareStringsDirected(final String first, final String second, final boolean ascending) {
        // As with dates, the descending branch keeps null strings first.
        return ascending ? CompareUtils.compareNullableStrings(first, second) : CompareUtils.compareStringsReversed(first, second);
    }

    public static int compareDatesReversed(final BkDeviceDate first, final BkDeviceDate second) {
        if (first == null && second == null) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        // The operands are swapped, so later dates sort first.
        return second.compareTo(first);
    }

    public static int compareStringsReversed(final String first, final String second) {
        if (first == null && second == null) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return second.compareTo(first);
    }

    public static boolean isInteger(final String string) {
        if (string == null) {
            return false;
        }
        try {
            // Values outside the int range, such as "2147483648", decimals like "1.5", and strings
            // with spaces fail parseInt and give false.
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
