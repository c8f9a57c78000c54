package lf;

import java.util.Comparator;

import kotlin.jvm.functions.Function1;

/**
 * Every method here forwards unchanged to b_2, which this class inherits from through d_2 and c_2.
 */
public abstract class a_2 extends d_2 {
    public static int a(Comparable first, Comparable second) {
        return b_2.a(first, second);
    }

    public static int b(Object first, Object second, Function1... selectors) {
        return b_2.b(first, second, selectors);
    }

    public static Comparator d() {
        return b_2.d();
    }

    public static Comparator e() {
        return b_2.e();
    }
}
