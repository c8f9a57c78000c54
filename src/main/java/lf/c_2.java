package lf;

/**
 * Empty link at the end of the chain a_2 -> d_2 -> c_2.
 */
class c_2 {
    public c_2() {}
}
