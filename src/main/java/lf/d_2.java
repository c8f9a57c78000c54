package lf;

/**
 * Empty link that lets a_2 reach b_2 through c_2.
 */
class d_2 extends c_2 {
    public d_2() {}
}
