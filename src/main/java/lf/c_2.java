package lf;

/**
 * Empty link in the chain a_2 -> d_2 -> c_2 -> b_2.
 */
class c_2 extends b_2 {
    public c_2() {}
}
