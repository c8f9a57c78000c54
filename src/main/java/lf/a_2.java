package lf;

import java.util.Comparator;

import kotlin.jvm.functions.Function1;

/**
 * Every method here forwards unchanged to the Kotlin library's kotlin.comparisons functions.
 */
public abstract class a_2 extends d_2 {
    public static int a(Comparable first, Comparable second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(first, second);
    }

    public static int b(Object first, Object second, Function1... selectors) {
        return kotlin.comparisons.ComparisonsKt.compareValuesBy(first, second, selectors);
    }

    public static Comparator d() {
        return kotlin.comparisons.ComparisonsKt.naturalOrder();
    }

    public static Comparator e() {
        return kotlin.comparisons.ComparisonsKt.reverseOrder();
    }
}
