/*
 * Publishes two kinds of static data on an abstract class that has no methods and no instance
 * fields, so callers read every member through the class name. The scalar constants are literal
 * ints from 0 to 73, many of them set in runs that rise by one per letter of their name and
 * restart at zero under other suffixes, and many distinct names share one value. The int arrays
 * are independent lists of ids, from empty up to 127 entries, and a scalar used as a position in
 * one of them is in range only when it is below that array's length. No member is computed from
 * another, so nothing here depends on initialization order; final fixes only each array reference,
 * and every reader shares the same array elements.
 */
package app.resources3;

// Styleable attribute id arrays and the indices of attributes within them.
public abstract class ResourceIds {

  /**
   * Because it is static final with a literal initializer, this is a compile-time constant: Java
   * copies the value 15 into each class that reads it, so a change here reaches those classes only
   * once they are recompiled. The same holds for every scalar constant in this class, but not for
   * the arrays further down, which are read at run time.
   */
  public static final int RES_A0 = 0x0F;
  /**
   * Equals RES_C7, since both are 0x25 or 37, so the two names cannot appear together as case
   * labels in one switch, because Java rejects duplicate case constants. It continues the
   * lowercase run that ends at RES_z1 = 36, and RES_B1 then jumps to 39, so this run skips 38.
   */
  public static final int RES_A1 = 0x25;
  public static final int RES_A2 = 0;
  /**
   * Equals RES_E3, RES_E4 and RES_P3, which are all 1. The 3-suffixed names restart at zero
   * several times (RES_O3, RES_e3 and RES_z3 are all 0), so a value alone does not show which name
   * produced it.
   */
  public static final int RES_A3 = 1;
  public static final int RES_A4 = 2;
  public static final int RES_A5 = 4;
  /**
   * Equals RES_y1 and RES_s2, all 0x23 or 35. It sits in the middle of the run that RES_a7 starts:
   * RES_A7 = 35 rises by one per letter to RES_Z7 = 60, so changing one member breaks the even
   * spacing its neighbours keep.
   */
  public static final int RES_A7 = 0x23;
  /**
   * Part of a run that rises by one per letter from RES_l0 = 0 through RES_z0 = 14 and on through
   * RES_A0 = 15 to RES_G0 = 21. RES_H0 then jumps to 23, so no name in this run has 22; that value
   * belongs to RES_c0 in a separate run.
   */
  public static final int RES_B0 = 0x10;
  public static final int RES_B1 = 0x27;
  public static final int RES_B2 = 1;
  public static final int RES_B3 = 2;
  public static final int RES_B5 = 5;
  /**
   * Starts the run RES_B6 = 0, RES_C6 = 1 up to RES_L6 = 10, one per letter, while RES_A6 does not
   * exist as a scalar. The name RES_ARR_A6 further down is an array and has nothing to do with
   * this run.
   */
  public static final int RES_B6 = 0;
  public static final int RES_B7 = 0x24;
  public static final int RES_C0 = 0x11;
  public static final int RES_C1 = 0x28;
  public static final int RES_C2 = 2;
  public static final int RES_C3 = 3;
  public static final int RES_C5 = 6;
  public static final int RES_C6 = 1;
  public static final int RES_C7 = 0x25;

  public static final int RES_D0 = 0x12;
  public static final int RES_D1 = 0x29;
  /**
   * Starts RES_D4 = 0 through RES_H4 = 4. RES_A4 = 2 stands outside that run, yet it has the same
   * value as RES_F4.
   */
  public static final int RES_D4 = 0;
  public static final int RES_D6 = 2;
  public static final int RES_D7 = 0x26;
  public static final int RES_E0 = 0x13;
  public static final int RES_E3 = 1;
  public static final int RES_E4 = 1;
  public static final int RES_E6 = 3;
  public static final int RES_E7 = 0x27;
  public static final int RES_F0 = 0x14;
  public static final int RES_F3 = 2;
  public static final int RES_F4 = 2;
  public static final int RES_F6 = 4;
  public static final int RES_F7 = 0x28;
  /**
   * Begins the single-letter run RES_G = 0 through RES_Z = 19, which has no gaps. Read as an array
   * position, RES_Z = 19 needs an array of at least 20 entries: for example RES_ARR_a has 29,
   * while RES_ARR_H2 has only 14 and would throw ArrayIndexOutOfBoundsException.
   */
  public static final int RES_G = 0;

  public static final int RES_G0 = 0x15;
  public static final int RES_G3 = 3;
  public static final int RES_G4 = 3;
  /**
   * Starts the run RES_G5 = 0 through RES_P5 = 9. RES_A5 = 4, RES_B5 = 5 and RES_C5 = 6 fall
   * inside that range, so they equal RES_K5, RES_L5 and RES_M5 respectively.
   */
  public static final int RES_G5 = 0;
  public static final int RES_G6 = 5;
  public static final int RES_G7 = 0x29;
  public static final int RES_H = 1;


  /**
   * Equals RES_d0 and RES_m1, all 0x17 or 23, and is one above RES_G0 = 21 rather than the next
   * value in its run.
   */
  public static final int RES_H0 = 0x17;
  /**
   * RES_H1 and RES_K1 both restart the uppercase 1-suffixed names at 0. RES_A1 to RES_D1 (37 to
   * 41) instead continue the lowercase run, so the uppercase 1-suffixed names do not form one
   * sequence.
   */
  public static final int RES_H1 = 0;
  public static final int RES_H3 = 4;
  public static final int RES_H4 = 4;
  public static final int RES_H5 = 1;
  public static final int RES_H6 = 6;
  public static final int RES_H7 = 0x2A;
  public static final int RES_I = 2;
  public static final int RES_I1 = 1;
  public static final int RES_I3 = 5;


  public static final int RES_I5 = 2;
  public static final int RES_I6 = 7;
  public static final int RES_I7 = 0x2B;
  public static final int RES_J = 3;
  /**
   * The run RES_E3 = 1 through RES_M3 = 10 skips 6 here, after RES_I3 = 5. The separate run that
   * starts at RES_O3 = 0 reaches 6 at RES_U3.
   */
  public static final int RES_J3 = 7;
  public static final int RES_J5 = 3;
  public static final int RES_J6 = 8;
  public static final int RES_J7 = 0x2C;
  public static final int RES_K = 4;
  public static final int RES_K1 = 0;
  public static final int RES_K3 = 8;
  public static final int RES_K5 = 4;

  public static final int RES_K6 = 9;
  public static final int RES_K7 = 0x2D;
  public static final int RES_L = 5;
  public static final int RES_L1 = 1;
  public static final int RES_L3 = 9;
  public static final int RES_L5 = 5;
  public static final int RES_L6 = 10;

  public static final int RES_L7 = 0x2E;
  public static final int RES_M = 6;
  public static final int RES_M0 = 0;
  public static final int RES_M1 = 2;
  public static final int RES_M3 = 10;
  public static final int RES_M5 = 6;
  /**
   * Skips 11 after RES_L6 = 10, and RES_N6 = 14 then skips 13. In the lowercase run those two
   * values are held by RES_k6 = 11 and RES_m6 = 13.
   */
  public static final int RES_M6 = 12;
  public static final int RES_M7 = 0x2F;
  public static final int RES_N = 7;
  public static final int RES_N5 = 7;
  public static final int RES_N6 = 14;
  public static final int RES_N7 = 0x30;
  public static final int RES_O = 8;
  public static final int RES_O3 = 0;
  public static final int RES_O5 = 8;
  public static final int RES_O7 = 0x31;
  public static final int RES_P = 9;
  /**
   * Restarts the 0-suffixed uppercase names at zero: RES_P0 = 0 through RES_Z0 = 10. RES_M0 = 0
   * stands alone before it, so RES_M0, RES_P0 and RES_l0 all equal 0 while RES_A0 through RES_H0
   * hold 15 to 23.
   */
  public static final int RES_P0 = 0;
  public static final int RES_P3 = 1;




  public static final int RES_P5 = 9;
  /**
   * RES_P6 and RES_R6 are both 0. RES_R6 begins a run that reaches RES_Z6 = 8, which overlaps the
   * values 0 to 8 already used by RES_B6 through RES_J6.
   */
  public static final int RES_P6 = 0;
  public static final int RES_P7 = 0x32;
  public static final int RES_Q = 10;
  public static final int RES_Q0 = 1;
  public static final int RES_Q3 = 2;
  public static final int RES_Q7 = 0x33;
  public static final int RES_R = 11;
  public static final int RES_R0 = 2;
  public static final int RES_R3 = 3;
  public static final int RES_R6 = 0;
  public static final int RES_R7 = 0x34;
  public static final int RES_S = 12;


  public static final int RES_S0 = 3;
  public static final int RES_S3 = 4;
  public static final int RES_S6 = 1;
  public static final int RES_S7 = 0x35;
  public static final int RES_T = 13;
  public static final int RES_T0 = 4;
  public static final int RES_T3 = 5;
  public static final int RES_T6 = 2;
  public static final int RES_T7 = 0x36;
  public static final int RES_U = 14;


  public static final int RES_U0 = 5;
  public static final int RES_U3 = 6;
  public static final int RES_U6 = 3;
  public static final int RES_U7 = 0x37;
  public static final int RES_V = 15;
  public static final int RES_V0 = 6;
  public static final int RES_V3 = 7;
  public static final int RES_V6 = 4;
  public static final int RES_V7 = 0x38;
  public static final int RES_W = 16;


  public static final int RES_W0 = 7;
  /**
   * Begins RES_W2 = 0 to RES_Z2 = 3, the same four values as the lowercase run RES_f2 = 0 to
   * RES_i2 = 3.
   */
  public static final int RES_W2 = 0;
  public static final int RES_W3 = 8;
  public static final int RES_W6 = 5;
  public static final int RES_W7 = 0x39;
  public static final int RES_X = 17;
  public static final int RES_X0 = 8;
  public static final int RES_X2 = 1;
  public static final int RES_X3 = 9;
  public static final int RES_X6 = 6;

  public static final int RES_X7 = 0x3A;
  public static final int RES_Y = 18;
  public static final int RES_Y0 = 9;
  public static final int RES_Y2 = 2;
  public static final int RES_Y6 = 7;
  public static final int RES_Y7 = 0x3B;
  public static final int RES_Z = 19;
  public static final int RES_Z0 = 10;
  public static final int RES_Z2 = 3;
  public static final int RES_Z5 = 0;
  public static final int RES_Z6 = 8;
  public static final int RES_Z7 = 0x3C;


  /**
   * Starts the run RES_a0 = 20 through RES_g0 = 26, which overlaps the uppercase 0-suffixed run.
   * RES_a0 equals RES_F0 (both 0x14) and RES_b0 equals RES_G0 (both 0x15), and RES_d0 = 23 matches
   * RES_H0.
   */
  public static final int RES_a0 = 0x14;
  /**
   * Opens the lowercase 1-suffixed run, which climbs by one per letter from 11 here to RES_z1 = 36
   * and then carries on into RES_A1.
   */
  public static final int RES_a1 = 0x0B;
  public static final int RES_a3 = 4;
  public static final int RES_a4 = 0;
  public static final int RES_a6 = 1;
  /**
   * Lowest member of the longest run in this class. It is 9 here and rises by one per letter to
   * RES_z7 = 34, then RES_A7 = 35 to RES_Z7 = 60 and RES_a8 = 61, so all 53 values from 9 to 61
   * are taken in order.
   */
  public static final int RES_a7 = 9;
  /**
   * Read as a position, 61 needs an array of at least 62 entries. Only RES_ARR_E (127), RES_ARR_R1
   * (124), RES_ARR_U1 (122), RES_ARR_S1 (115), RES_ARR_O2 (76) and RES_ARR_Q6 (74) are that long.
   */
  public static final int RES_a8 = 61;
  public static final int RES_b0 = 0x15;


  public static final int RES_b1 = 0x0C;
  public static final int RES_b3 = 5;
  public static final int RES_b4 = 1;
  public static final int RES_b5 = 0;
  public static final int RES_b6 = 2;
  public static final int RES_b7 = 0x0A;
  /**
   * Jumps from RES_a8 = 61 to 0x40 = 64, so 62 and 63 are skipped among the 8-suffixed names. From
   * here RES_c8 through RES_k8 climb by one per letter to 73.
   */
  public static final int RES_b8 = 0x40;
  public static final int RES_c0 = 0x16;
  public static final int RES_c1 = 0x0D;


  /**
   * RES_c2 = 0 and RES_d2 = 1 are followed by RES_f2, which starts again at 0 rather than going on
   * to 2.
   */
  public static final int RES_c2 = 0;
  public static final int RES_c3 = 6;
  public static final int RES_c4 = 2;
  public static final int RES_c6 = 3;
  public static final int RES_c7 = 0x0B;
  public static final int RES_c8 = 0x41;
  public static final int RES_d0 = 0x17;
  public static final int RES_d1 = 0x0E;

  public static final int RES_d2 = 1;
  public static final int RES_d4 = 3;
  public static final int RES_d6 = 4;
  public static final int RES_d7 = 0x0C;
  public static final int RES_d8 = 0x42;
  public static final int RES_e0 = 0x18;

  public static final int RES_e1 = 0x0F;
  public static final int RES_e3 = 0;

  public static final int RES_e4 = 4;
  public static final int RES_e6 = 5;
  public static final int RES_e7 = 0x0D;
  public static final int RES_e8 = 0x43;
  public static final int RES_f0 = 0x19;

  public static final int RES_f1 = 0x10;
  public static final int RES_f2 = 0;
  public static final int RES_f3 = 1;
  /**
   * Skips 5 after RES_e4 = 4, and RES_g4 = 7 through RES_j4 = 10 then continue one per letter.
   */
  public static final int RES_f4 = 6;
  public static final int RES_f5 = 0;
  public static final int RES_f6 = 6;
  public static final int RES_f7 = 0x0E;
  public static final int RES_f8 = 0x44;
  public static final int RES_g0 = 0x1A;
  public static final int RES_g1 = 0x11;
  public static final int RES_g2 = 1;
  public static final int RES_g3 = 2;
  public static final int RES_g4 = 7;
  public static final int RES_g6 = 7;
  public static final int RES_g7 = 0x0F;
  public static final int RES_g8 = 0x45;
  public static final int RES_h1 = 0x12;
  public static final int RES_h2 = 2;

  public static final int RES_h3 = 3;
  public static final int RES_h4 = 8;
  public static final int RES_h6 = 8;
  public static final int RES_h7 = 0x10;
  public static final int RES_h8 = 0x46;
  public static final int RES_i1 = 0x13;
  public static final int RES_i2 = 3;
  public static final int RES_i3 = 4;
  public static final int RES_i4 = 9;
  public static final int RES_i5 = 0;
  public static final int RES_i6 = 9;
  public static final int RES_i7 = 0x11;
  public static final int RES_i8 = 0x47;
  public static final int RES_j1 = 0x14;


  public static final int RES_j2 = 4;
  public static final int RES_j3 = 5;
  public static final int RES_j4 = 0xA;
  public static final int RES_j6 = 0xA;
  public static final int RES_j7 = 0x12;
  public static final int RES_j8 = 0x48;
  public static final int RES_k1 = 0x15;
  public static final int RES_k2 = 5;
  public static final int RES_k3 = 6;
  public static final int RES_k6 = 0xB;
  public static final int RES_k7 = 0x13;
  /**
   * At 73 this is the largest scalar in the class. As a position it fits only arrays of at least
   * 74 entries: in RES_ARR_Q6 (74 entries) 73 is the last index, and in RES_ARR_O2 (76 entries) it
   * is the third from last.
   */
  public static final int RES_k8 = 0x49;
  /**
   * RES_l = 0 through RES_t = 8 form a short one-letter run, and RES_w = 0 through RES_y = 2
   * restart at zero, so RES_l, RES_w and RES_G all hold 0.
   */
  public static final int RES_l = 0;
  public static final int RES_l0 = 0;
  public static final int RES_l1 = 0x16;
  public static final int RES_l2 = 6;
  public static final int RES_l3 = 7;
  public static final int RES_l6 = 0xC;
  public static final int RES_l7 = 0x14;
  public static final int RES_m = 1;
  public static final int RES_m0 = 1;
  public static final int RES_m1 = 0x17;
  public static final int RES_m2 = 7;
  public static final int RES_m3 = 8;
  public static final int RES_m5 = 0;
  public static final int RES_m6 = 0xD;
  public static final int RES_m7 = 0x15;
  /**
   * RES_m8 = 0 through RES_o8 = 2 share the 8 suffix with RES_a8 to RES_k8 (61 to 73) but start
   * again at zero.
   */
  public static final int RES_m8 = 0;
  public static final int RES_n = 2;
  public static final int RES_n0 = 2;
  public static final int RES_n1 = 0x18;
  /**
   * Jumps from RES_m2 = 7 to 0x1C = 28 and climbs to RES_r2 = 32. RES_s2 then jumps to 0x23 = 35
   * and RES_t2 is 36, so 33 and 34 fall between them.
   */
  public static final int RES_n2 = 0x1C;
  public static final int RES_n3 = 9;
  public static final int RES_n4 = 0;
  public static final int RES_n5 = 1;
  public static final int RES_n6 = 0xE;
  public static final int RES_n7 = 0x16;
  public static final int RES_n8 = 1;
  public static final int RES_o = 3;
  public static final int RES_o0 = 3;
  public static final int RES_o1 = 0x19;
  public static final int RES_o2 = 0x1D;
  public static final int RES_o3 = 10;
  public static final int RES_o4 = 1;
  public static final int RES_o5 = 2;
  public static final int RES_o6 = 15;
  public static final int RES_o7 = 0x17;
  public static final int RES_o8 = 2;
  public static final int RES_p = 4;

  public static final int RES_p0 = 4;
  public static final int RES_p1 = 0x1A;
  public static final int RES_p2 = 0x1E;
  public static final int RES_p3 = 11;
  public static final int RES_p5 = 3;
  public static final int RES_p6 = 16;
  public static final int RES_p7 = 24;
  public static final int RES_q = 5;
  public static final int RES_q0 = 5;
  public static final int RES_q1 = 0x1B;
  public static final int RES_q2 = 0x1F;
  public static final int RES_q3 = 12;
  public static final int RES_q4 = 0;
  public static final int RES_q5 = 4;
  public static final int RES_q6 = 17;
  public static final int RES_q7 = 25;
  public static final int RES_r = 6;
  public static final int RES_r0 = 6;
  public static final int RES_r1 = 0x1C;
  public static final int RES_r2 = 0x20;
  public static final int RES_r3 = 13;
  public static final int RES_r4 = 1;
  public static final int RES_r5 = 5;
  public static final int RES_r6 = 18;
  public static final int RES_r7 = 26;
  public static final int RES_s = 7;
  public static final int RES_s0 = 7;
  public static final int RES_s1 = 0x1D;
  public static final int RES_s2 = 0x23;
  public static final int RES_s3 = 14;
  public static final int RES_s5 = 6;
  public static final int RES_s6 = 19;
  public static final int RES_s7 = 27;
  public static final int RES_t = 8;
  public static final int RES_t0 = 8;
  public static final int RES_t1 = 0x1E;
  public static final int RES_t2 = 0x24;
  public static final int RES_t3 = 15;
  public static final int RES_t5 = 7;
  public static final int RES_t6 = 20;
  public static final int RES_t7 = 28;
  public static final int RES_u0 = 9;
  public static final int RES_u1 = 0x1F;
  public static final int RES_u3 = 16;
  public static final int RES_u4 = 0;
  public static final int RES_u5 = 8;
  public static final int RES_u6 = 21;
  public static final int RES_u7 = 0x1D;
  public static final int RES_v0 = 0xA;
  public static final int RES_v1 = 0x20;
  public static final int RES_v2 = 0;
  /**
   * Jumps from RES_u3 = 16 to 0x13 = 19, followed by RES_w3 = 20 and RES_x3 = 21. The run that
   * began at RES_e3 = 0 goes up by one per letter only as far as RES_u3.
   */
  public static final int RES_v3 = 0x13;
  public static final int RES_v4 = 1;
  public static final int RES_v5 = 9;
  public static final int RES_v6 = 22;
  public static final int RES_v7 = 0x1E;
  public static final int RES_w = 0;
  public static final int RES_w0 = 0xB;
  public static final int RES_w1 = 0x21;
  public static final int RES_w3 = 0x14;
  public static final int RES_w4 = 2;
  public static final int RES_w6 = 23;
  public static final int RES_w7 = 0x1F;
  public static final int RES_x = 1;
  public static final int RES_x0 = 0xC;
  public static final int RES_x1 = 0x22;
  public static final int RES_x3 = 0x15;
  public static final int RES_x6 = 24;
  public static final int RES_x7 = 0x20;
  public static final int RES_y = 2;
  public static final int RES_y0 = 0xD;
  public static final int RES_y1 = 0x23;
  public static final int RES_y4 = 0;
  public static final int RES_y5 = 2;
  public static final int RES_y6 = 25;
  public static final int RES_y7 = 0x21;







  public static final int RES_z0 = 0xE;





  public static final int RES_z1 = 0x24;
  public static final int RES_z3 = 0;
  public static final int RES_z4 = 1;
  public static final int RES_z5 = 3;
  public static final int RES_z6 = 0x1A;
  public static final int RES_z7 = 0x22;



  /**
   * Holds 29 entries, so valid positions are 0 to 28, in ascending order, which lets
   * java.util.Arrays.binarySearch find an id in it. Its entry 2130969034 at position 12 is also
   * the only entry of RES_ARR_Z1, where it sits at position 0, so a position is only meaningful
   * for the array it was counted in.
   */
  public static final int[] RES_ARR_a=  new int[]{
    2130968659,
    2130968666,
    2130968667,
    2130968924,
    2130968925,
    2130968926,
    2130968927,
    2130968928,
    2130968929,
    2130968970,
    2130968999,
    2130969000,
    2130969034,
    2130969185,
    2130969193,
    2130969199,
    2130969200,
    2130969204,
    2130969224,
    2130969250,
    2130969386,
    2130969575,
    2130969638,
    2130969657,
    2130969658,
    2130969808,
    2130969812,
    2130969955,
    2130969969
  };

  /**
   * Has one entry, so 0 is its only valid position. The same id is also the first entry of
   * RES_ARR_W1, RES_ARR_Q2 and RES_ARR_U4.
   */
  public static final int[] RES_ARR_b=  new int[]{
    16842931
  };

  public static final int[] RES_ARR_c=  new int[]{
    16843071
  };

  /**
   * Has length zero, so a loop over it runs no times and reading any position throws
   * ArrayIndexOutOfBoundsException. RES_ARR_z is another empty array, but each new int[]{} creates
   * a separate object, so the two are not ==.
   */
  public static final int[] RES_ARR_d=  new int[]{};

  /**
   * Five of its six ids also appear in RES_ARR_a, but at different positions: 2130969812 is at
   * position 4 here and at 26 there. 2130968823 at position 2 is not in RES_ARR_a.
   */
  public static final int[] RES_ARR_e=  new int[]{
    2130968659,
    2130968666,
    2130968823,
    2130969185,
    2130969812,
    2130969969
  };
  public static final int[] RES_ARR_f=  new int[]{
    2130969066,
    2130969231
  };

  /**
   * Has 8 entries. Its first id 16842994 is at position 1 in both RES_ARR_X5 and RES_ARR_x8.
   */
  public static final int[] RES_ARR_g=  new int[]{
    16842994,
    2130968735,
    2130968738,
    2130969375,
    2130969376,
    2130969571,
    2130969744,
    2130969752
  };
  /**
   * Holds the same six ids in the same order as RES_ARR_S5, but as a separate array, so a
   * comparison with == is false while Arrays.equals on the two is true.
   */
  public static final int[] RES_ARR_h=  new int[]{
    16843036,
    16843156,
    16843157,
    16843158,
    16843532,
    16843533
  };
  /**
   * 16843161 is at position 1 here, at position 0 in RES_ARR_j, and is the only entry of
   * RES_ARR_T5.
   */
  public static final int[] RES_ARR_i=  new int[]{
    16842960,
    16843161
  };
  public static final int[] RES_ARR_j=  new int[]{
    16843161,
    16843849,
    16843850,
    16843851
  };
  public static final int[] RES_ARR_k=  new int[]{
    16842964,
    16843919,
    16844096,
    2130969034,
    2130969067,
    2130969364,
    2130969365,
    2130969366,
    2130969796
  };
  public static final int[] RES_ARR_u=  new int[]{
    2130969787,
    2130969788,
    2130969792,
    2130969793
  };
  public static final int[] RES_ARR_v=  new int[]{
    2130969359,
    2130969360,
    2130969361
  };
  public static final int[] RES_ARR_z=  new int[]{};

  public static final int[] RES_ARR_A=  new int[]{
    16843033,
    2130969776,
    2130969952,
    2130969953
  };
  /**
   * Its first id 16843074 is at position 2 in RES_ARR_V5.
   */
  public static final int[] RES_ARR_B=  new int[]{
    16843074,
    2130969946,
    2130969947,
    2130969948
  };
  /**
   * Has 7 ascending entries. Its first id 16842804 also opens RES_ARR_D, RES_ARR_O0, RES_ARR_j5,
   * RES_ARR_k5, RES_ARR_l8, RES_ARR_q8 and RES_ARR_x4.
   */
  public static final int[] RES_ARR_C=  new int[]{
    16842804,
    16843117,
    16843118,
    16843119,
    16843120,
    16843666,
    16843667
  };
  /**
   * Has 22 entries. Its last four ids (2130969157, 2130969167, 2130969861, 2130969916) are also
   * the last four of RES_ARR_A6, at positions 18 to 21 here and 12 to 15 there.
   */
  public static final int[] RES_ARR_D=  new int[]{
    16842804,
    2130968652,
    2130968653,
    2130968654,
    2130968655,
    2130968656,
    2130969012,
    2130969013,
    2130969014,
    2130969015,
    2130969017,
    2130969018,
    2130969019,
    2130969020,
    2130969038,
    2130969121,
    2130969157,
    2130969167,
    2130969279,
    2130969368,
    2130969861,
    2130969916
  };
  /**
   * At 127 entries, positions 0 to 126, this is the longest array in the class. It is in ascending
   * order, so a binary search over it needs at most 7 probes, because 2 to the power 7 is 128.
   */
  public static final int[] RES_ARR_E=  new int[]{
    16842839,
    16842926,
    2130968578,
    2130968581,
    2130968582,
    2130968583,
    2130968584,
    2130968585,
    2130968586,
    2130968587,
    2130968588,
    2130968589,
    2130968590,
    2130968591,
    2130968592,
    2130968594,
    2130968595,
    2130968596,
    2130968597,
    2130968598,
    2130968599,
    2130968600,
    2130968601,
    2130968602,
    2130968603,
    2130968604,
    2130968605,
    2130968606,
    2130968607,
    2130968608,
    2130968609,
    2130968610,
    2130968611,
    2130968612,
    2130968618,
    2130968624,
    2130968625,
    2130968626,
    2130968627,
    2130968650,
    2130968708,
    2130968727,
    2130968728,
    2130968729,
    2130968730,
    2130968731,
    2130968740,
    2130968741,
    2130968769,
    2130968780,
    2130968836,
    2130968837,
    2130968838,
    2130968840,
    2130968841,
    2130968842,
    2130968843,
    2130968868,
    2130968870,
    2130968892,
    2130968939,
    2130968990,
    2130968995,
    2130968996,
    2130969002,
    2130969007,
    2130969025,
    2130969026,
    2130969030,
    2130969031,
    2130969033,
    2130969199,
    2130969218,
    2130969371,
    2130969372,
    2130969373,
    2130969374,
    2130969377,
    2130969378,
    2130969379,
    2130969380,
    2130969381,
    2130969382,
    2130969383,
    2130969384,
    2130969385,
    2130969606,
    2130969607,
    2130969608,
    2130969637,
    2130969639,
    2130969665,
    2130969667,
    2130969668,
    2130969669,
    2130969708,
    2130969713,
    2130969715,
    2130969716,
    2130969764,
    2130969765,
    2130969824,
    2130969884,
    2130969886,
    2130969887,
    2130969888,
    2130969890,
    2130969891,
    2130969892,
    2130969893,
    2130969904,
    2130969905,
    2130969972,
    2130969973,
    2130969975,
    2130969976,
    2130970017,
    2130970033,
    2130970034,
    2130970035,
    2130970036,
    2130970037,
    2130970038,
    2130970039,
    2130970040,
    2130970041,
    2130970042
  };
  /**
   * Has 27 ascending entries, so positions run from 0 to 26. The lowercase run RES_a6 = 1 to
   * RES_z6 = 26 stays inside that range, as it does for RES_ARR_Y5, which also has 27 entries.
   */
  public static final int[] RES_ARR_F=  new int[]{
    2130968648,
    2130968660,
    2130968670,
    2130968671,
    2130968672,
    2130968673,
    2130968674,
    2130968676,
    2130968677,
    2130968678,
    2130968679,
    2130968680,
    2130968681,
    2130968682,
    2130968683,
    2130968684,
    2130968685,
    2130968686,
    2130969201,
    2130969202,
    2130969278,
    2130969461,
    2130969466,
    2130969582,
    2130969584,
    2130970015,
    2130970016
  };
  public static final int[] RES_ARR_h0=  new int[]{
    16843065,
    2130969190,
    2130969225,
    2130969230,
    2130969515,
    2130969735,
    2130969737,
    2130969984,
    2130969987,
    2130969994
  };
  public static final int[] RES_ARR_i0=  new int[]{
    2130968622,
    2130968668,
    2130969034,
    2130969085,
    2130969086,
    2130969087,
    2130969088,
    2130969089,
    2130969090,
    2130969091,
    2130969194,
    2130969471,
    2130969574,
    2130969598,
    2130969600,
    2130969601,
    2130969679
  };
  public static final int[] RES_ARR_j0=  new int[]{
    16843072,
    2130968914,
    2130969244,
    2130969721,
    2130969729
  };
  /**
   * Has 24 entries, positions 0 to 23. It shares the ids 2130969391 to 2130969393 and 2130969598,
   * 2130969600, 2130969601 and 2130969605 with RES_ARR_I2, at different positions.
   */
  public static final int[] RES_ARR_k0=  new int[]{
    16843039,
    16843040,
    16843840,
    2130968668,
    2130968693,
    2130968694,
    2130968695,
    2130968696,
    2130968697,
    2130968699,
    2130968700,
    2130968701,
    2130968702,
    2130969177,
    2130969391,
    2130969392,
    2130969393,
    2130969598,
    2130969600,
    2130969601,
    2130969605,
    2130969721,
    2130969729,
    2130969734
  };
  public static final int[] RES_ARR_I0=  new int[]{
    2130968632
  };

  public static final int[] RES_ARR_J0=  new int[]{
    2130969664,
    2130969732
  };

  /**
   * Has 13 entries. It holds 2130968930, 931, 933, 934 and 936, while RES_ARR_w5 holds the full
   * run 2130968930 to 2130968936, so ids 932 and 935 appear only there.
   */
  public static final int[] RES_ARR_K0=  new int[]{
    16843071,
    16843072,
    2130968744,
    2130968745,
    2130968746,
    2130968748,
    2130968749,
    2130968750,
    2130968930,
    2130968931,
    2130968933,
    2130968934,
    2130968936
  };
  /**
   * Its 11 ids are consecutive, from 2130968752 to 2130968762, so position p holds 2130968752 + p;
   * for example position 10 holds 2130968762.
   */
  public static final int[] RES_ARR_L0=  new int[]{
    2130968752,
    2130968753,
    2130968754,
    2130968755,
    2130968756,
    2130968757,
    2130968758,
    2130968759,
    2130968760,
    2130968761,
    2130968762
  };
  public static final int[] RES_ARR_N0=  new int[]{
    16843016,
    2130968766,
    2130968767,
    2130968768
  };
  /**
   * Has 42 entries, positions 0 to 41. The scalar RES_z1 = 36 is within range here, but RES_C1 =
   * 40 and RES_D1 = 41 are the highest values that still fit.
   */
  public static final int[] RES_ARR_O0=  new int[]{
    16842804,
    16842901,
    16842904,
    16842923,
    16843039,
    16843087,
    16843237,
    2130968772,
    2130968773,
    2130968777,
    2130968778,
    2130968781,
    2130968782,
    2130968783,
    2130968785,
    2130968786,
    2130968787,
    2130968788,
    2130968789,
    2130968790,
    2130968791,
    2130968796,
    2130968797,
    2130968798,
    2130968800,
    2130968816,
    2130968817,
    2130968818,
    2130968819,
    2130968820,
    2130968821,
    2130968822,
    2130969053,
    2130969191,
    2130969205,
    2130969210,
    2130969690,
    2130969721,
    2130969729,
    2130969740,
    2130969906,
    2130969921
  };
  /**
   * Has 7 entries. 2130969717 and 2130969755 are at positions 4 and 6 here and at positions 2 and
   * 3 in RES_ARR_y3.
   */
  public static final int[] RES_ARR_E1=  new int[]{
    2130968771,
    2130968792,
    2130968793,
    2130968794,
    2130969717,
    2130969753,
    2130969755
  };
  public static final int[] RES_ARR_F1=  new int[]{
    2130969226,
    2130969228,
    2130969229
  };
  public static final int[] RES_ARR_G1=  new int[]{
    2130968812,
    2130968815
  };
  /**
   * 2130968813 at position 0 is unique to it among these arrays, while 2130969422 at position 1 is
   * the only entry of RES_ARR_a5.
   */
  public static final int[] RES_ARR_J1=  new int[]{
    2130968813,
    2130969422,
    2130969718
  };
  public static final int[] RES_ARR_N1=  new int[]{
    2130968827,
    2130968828,
    2130968829,
    2130968937,
    2130969069,
    2130969070,
    2130969071,
    2130969072,
    2130969073,
    2130969074,
    2130969075,
    2130969076,
    2130969084,
    2130969169,
    2130969465,
    2130969701,
    2130969704,
    2130969797,
    2130969955,
    2130969957,
    2130969958,
    2130969965,
    2130969968,
    2130969971
  };
  public static final int[] RES_ARR_O1=  new int[]{
    2130969289,
    2130969290
  };
  public static final int[] RES_ARR_P1=  new int[]{
    16843173,
    16843551,
    16844359,
    2130968633,
    2130969274
  };
  /**
   * Its first two ids, 16843015 and 2130968732, also open RES_ARR_Z3, and 2130968742 appears in
   * both, at position 2 here and position 5 there.
   */
  public static final int[] RES_ARR_Q1=  new int[]{
    16843015,
    2130968732,
    2130968742,
    2130968743
  };
  /**
   * Has 124 ascending entries, positions 0 to 123, and shares long stretches with RES_ARR_U1,
   * RES_ARR_S1 and RES_ARR_O2. Shared ids still shift position: 16843551 is at position 13 here
   * but at 15 in RES_ARR_U1, which inserts 16843189 and 16843190 before it.
   */
  public static final int[] RES_ARR_R1=  new int[]{
    16842948,
    16842960,
    16842972,
    16842996,
    16842997,
    16842999,
    16843000,
    16843001,
    16843002,
    16843039,
    16843040,
    16843071,
    16843072,
    16843551,
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843701,
    16843702,
    16843770,
    16843840,
    2130968637,
    2130968640,
    2130968688,
    2130968689,
    2130968690,
    2130968764,
    2130968919,
    2130968920,
    2130969011,
    2130969137,
    2130969138,
    2130969139,
    2130969140,
    2130969141,
    2130969142,
    2130969143,
    2130969144,
    2130969145,
    2130969146,
    2130969147,
    2130969148,
    2130969149,
    2130969151,
    2130969152,
    2130969153,
    2130969154,
    2130969155,
    2130969181,
    2130969294,
    2130969295,
    2130969296,
    2130969297,
    2130969298,
    2130969299,
    2130969300,
    2130969301,
    2130969302,
    2130969303,
    2130969304,
    2130969305,
    2130969306,
    2130969307,
    2130969308,
    2130969309,
    2130969310,
    2130969311,
    2130969312,
    2130969313,
    2130969314,
    2130969315,
    2130969316,
    2130969317,
    2130969318,
    2130969319,
    2130969320,
    2130969321,
    2130969322,
    2130969323,
    2130969324,
    2130969325,
    2130969326,
    2130969327,
    2130969328,
    2130969329,
    2130969330,
    2130969331,
    2130969332,
    2130969333,
    2130969334,
    2130969335,
    2130969336,
    2130969337,
    2130969338,
    2130969339,
    2130969341,
    2130969342,
    2130969343,
    2130969344,
    2130969345,
    2130969346,
    2130969347,
    2130969348,
    2130969349,
    2130969353,
    2130969363,
    2130969565,
    2130969566,
    2130969614,
    2130969624,
    2130969634,
    2130969659,
    2130969660,
    2130969661,
    2130969997,
    2130969999,
    2130970001,
    2130970022
  };
  /**
   * Has 115 ascending entries, positions 0 to 114. Like RES_ARR_R1 and RES_ARR_O2, it starts with
   * 16842948.
   */
  public static final int[] RES_ARR_S1=  new int[]{
    16842948,
    16842965,
    16842966,
    16842967,
    16842968,
    16842969,
    16842972,
    16842996,
    16842997,
    16842998,
    16842999,
    16843000,
    16843001,
    16843002,
    16843039,
    16843040,
    16843071,
    16843072,
    16843699,
    16843700,
    16843701,
    16843702,
    16843840,
    16844091,
    16844092,
    2130968688,
    2130968689,
    2130968690,
    2130968764,
    2130968804,
    2130968805,
    2130968806,
    2130968807,
    2130968808,
    2130968916,
    2130968919,
    2130968920,
    2130969137,
    2130969138,
    2130969139,
    2130969140,
    2130969141,
    2130969142,
    2130969143,
    2130969144,
    2130969145,
    2130969146,
    2130969147,
    2130969148,
    2130969149,
    2130969151,
    2130969152,
    2130969153,
    2130969154,
    2130969155,
    2130969181,
    2130969282,
    2130969294,
    2130969295,
    2130969296,
    2130969297,
    2130969298,
    2130969299,
    2130969300,
    2130969301,
    2130969302,
    2130969303,
    2130969304,
    2130969305,
    2130969306,
    2130969307,
    2130969308,
    2130969309,
    2130969310,
    2130969311,
    2130969312,
    2130969313,
    2130969314,
    2130969315,
    2130969316,
    2130969317,
    2130969318,
    2130969319,
    2130969320,
    2130969321,
    2130969322,
    2130969323,
    2130969324,
    2130969325,
    2130969326,
    2130969327,
    2130969328,
    2130969329,
    2130969330,
    2130969331,
    2130969332,
    2130969333,
    2130969334,
    2130969335,
    2130969336,
    2130969337,
    2130969338,
    2130969339,
    2130969341,
    2130969342,
    2130969343,
    2130969344,
    2130969345,
    2130969346,
    2130969347,
    2130969348,
    2130969349,
    2130969353,
    2130969355,
    2130969363
  };
  public static final int[] RES_ARR_T1=  new int[]{
    2130968922,
    2130969629
  };
  /**
   * Has 122 entries, positions 0 to 121; see RES_ARR_R1 for how the same ids sit at different
   * positions in the two arrays.
   */
  public static final int[] RES_ARR_U1=  new int[]{
    16842948,
    16842960,
    16842972,
    16842996,
    16842997,
    16842999,
    16843000,
    16843001,
    16843002,
    16843039,
    16843040,
    16843071,
    16843072,
    16843189,
    16843190,
    16843551,
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843701,
    16843702,
    16843770,
    16843840,
    2130968637,
    2130968640,
    2130968688,
    2130968689,
    2130968690,
    2130968764,
    2130968915,
    2130968919,
    2130968920,
    2130968989,
    2130969011,
    2130969137,
    2130969138,
    2130969139,
    2130969140,
    2130969141,
    2130969142,
    2130969143,
    2130969144,
    2130969145,
    2130969146,
    2130969147,
    2130969148,
    2130969149,
    2130969151,
    2130969152,
    2130969153,
    2130969154,
    2130969155,
    2130969181,
    2130969294,
    2130969295,
    2130969296,
    2130969297,
    2130969298,
    2130969299,
    2130969300,
    2130969301,
    2130969302,
    2130969303,
    2130969304,
    2130969305,
    2130969306,
    2130969307,
    2130969308,
    2130969309,
    2130969310,
    2130969311,
    2130969313,
    2130969314,
    2130969315,
    2130969316,
    2130969317,
    2130969318,
    2130969319,
    2130969320,
    2130969321,
    2130969322,
    2130969323,
    2130969324,
    2130969325,
    2130969326,
    2130969327,
    2130969328,
    2130969329,
    2130969330,
    2130969331,
    2130969332,
    2130969333,
    2130969334,
    2130969336,
    2130969337,
    2130969338,
    2130969339,
    2130969341,
    2130969342,
    2130969343,
    2130969344,
    2130969345,
    2130969346,
    2130969347,
    2130969348,
    2130969349,
    2130969353,
    2130969363,
    2130969565,
    2130969566,
    2130969614,
    2130969624,
    2130969634,
    2130969661,
    2130969999,
    2130970001
  };
  public static final int[] RES_ARR_V1=  new int[]{
    2130969273,
    2130969795
  };
  public static final int[] RES_ARR_W1=  new int[]{
    16842931,
    2130969286,
    2130969287,
    2130969288,
    2130969340,
    2130969351,
    2130969352
  };
  public static final int[] RES_ARR_X1=  new int[]{
    2130968647,
    2130968964,
    2130968965,
    2130968966,
    2130968967,
    2130968968,
    2130968969,
    2130968971,
    2130968972,
    2130968973,
    2130969512
  };
  public static final int[] RES_ARR_Y1=  new int[]{
    2130968645,
    2130968646,
    2130968687,
    2130968835,
    2130969016,
    2130969175,
    2130969762,
    2130969927
  };
  public static final int[] RES_ARR_Z1=  new int[]{
    2130969034
  };
  public static final int[] RES_ARR_a2=  new int[]{
    2130968826,
    2130969034,
    2130969077,
    2130969078,
    2130969191,
    2130969740,
    2130969745
  };
  /**
   * Its first id 2130968691 is the only entry of RES_ARR_u2.
   */
  public static final int[] RES_ARR_b2=  new int[]{
    2130968691,
    2130968692
  };
  /**
   * Has 37 entries. Positions 6 to 27 hold the 22 consecutive ids from 2130969092 to 2130969113,
   * so position 6 + k holds 2130969092 + k for k from 0 to 21.
   */
  public static final int[] RES_ARR_e2=  new int[]{
    16842766,
    2130968668,
    2130968669,
    2130968707,
    2130969034,
    2130969053,
    2130969092,
    2130969093,
    2130969094,
    2130969095,
    2130969096,
    2130969097,
    2130969098,
    2130969099,
    2130969100,
    2130969101,
    2130969102,
    2130969103,
    2130969104,
    2130969105,
    2130969106,
    2130969107,
    2130969108,
    2130969109,
    2130969110,
    2130969111,
    2130969112,
    2130969113,
    2130969191,
    2130969203,
    2130969464,
    2130969655,
    2130969690,
    2130969721,
    2130969729,
    2130969740,
    2130970009
  };
  public static final int[] RES_ARR_u2=  new int[]{
    2130968691
  };
  public static final int[] RES_ARR_w2=  new int[]{
    16842927,
    16842948,
    2130968979,
    2130969261,
    2130969283,
    2130969369,
    2130970031
  };
  /**
   * Its 7 ids run consecutively from 2130969158 to 2130969164.
   */
  public static final int[] RES_ARR_x2=  new int[]{
    2130969158,
    2130969159,
    2130969160,
    2130969161,
    2130969162,
    2130969163,
    2130969164
  };
  public static final int[] RES_ARR_y2=  new int[]{
    16844082,
    16844083,
    16844095,
    16844143,
    16844144,
    2130969156,
    2130969166,
    2130969167,
    2130969168,
    2130970006
  };
  public static final int[] RES_ARR_z2=  new int[]{
    16843017,
    16843264,
    2130969172
  };
  /**
   * RES_ARR_E2 is this array without its middle id 16842960, so 16842961 is at position 2 here but
   * at position 1 there.
   */
  public static final int[] RES_ARR_D2=  new int[]{
    16842755,
    16842960,
    16842961
  };
  public static final int[] RES_ARR_E2=  new int[]{
    16842755,
    16842961
  };
  public static final int[] RES_ARR_F2=  new int[]{
    16843165,
    16843166,
    16843169,
    16843170,
    16843171,
    16843172,
    16843265,
    16843275,
    16844048,
    16844049,
    16844050,
    16844051
  };
  public static final int[] RES_ARR_G2=  new int[]{
    16843173,
    16844052
  };
  public static final int[] RES_ARR_H2=  new int[]{
    2130968635,
    2130968703,
    2130968726,
    2130968938,
    2130968959,
    2130969219,
    2130969220,
    2130969221,
    2130969222,
    2130969596,
    2130969692,
    2130969693,
    2130969696,
    2130970024
  };
  public static final int[] RES_ARR_I2=  new int[]{
    2130969391,
    2130969392,
    2130969393,
    2130969598,
    2130969600,
    2130969601,
    2130969603,
    2130969605
  };
  public static final int[] RES_ARR_J2=  new int[]{
    16843551,
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130968963,
    2130969174,
    2130969565,
    2130969567,
    2130969997,
    2130969999,
    2130970001
  };
  /**
   * It matches RES_ARR_M2 at positions 0 to 15 and differs from 16 onward: here positions 16 to 20
   * hold 2130970026 to 2130970030, while in RES_ARR_M2 they hold 2130970025 to 2130970029.
   */
  public static final int[] RES_ARR_K2=  new int[]{
    16843551,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130968963,
    2130969174,
    2130969565,
    2130969567,
    2130969999,
    2130970001,
    2130970026,
    2130970027,
    2130970028,
    2130970029,
    2130970030
  };
  public static final int[] RES_ARR_L2=  new int[]{
    2130968963,
    2130969011,
    2130969174,
    2130969271,
    2130969567,
    2130969614,
    2130969616,
    2130969617,
    2130969618,
    2130969619,
    2130969756,
    2130969999
  };
  public static final int[] RES_ARR_M2=  new int[]{
    16843551,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130968963,
    2130969174,
    2130969565,
    2130969567,
    2130969999,
    2130970001,
    2130970025,
    2130970026,
    2130970027,
    2130970028,
    2130970029
  };
  public static final int[] RES_ARR_N2=  new int[]{
    2130969174,
    2130969567,
    2130969568,
    2130969569,
    2130969585,
    2130969587,
    2130969588,
    2130970003,
    2130970004,
    2130970005,
    2130970019,
    2130970020,
    2130970021
  };
  /**
   * Has 76 entries, positions 0 to 75, which makes it one of only six arrays long enough for the
   * scalar values 61 and above.
   */
  public static final int[] RES_ARR_O2=  new int[]{
    16842948,
    16842996,
    16842997,
    16842999,
    16843000,
    16843001,
    16843002,
    16843701,
    16843702,
    2130968688,
    2130968689,
    2130968690,
    2130968764,
    2130968919,
    2130968920,
    2130969181,
    2130969294,
    2130969295,
    2130969296,
    2130969297,
    2130969298,
    2130969299,
    2130969300,
    2130969301,
    2130969302,
    2130969303,
    2130969304,
    2130969305,
    2130969306,
    2130969307,
    2130969308,
    2130969309,
    2130969310,
    2130969311,
    2130969312,
    2130969313,
    2130969314,
    2130969315,
    2130969316,
    2130969317,
    2130969318,
    2130969319,
    2130969320,
    2130969321,
    2130969322,
    2130969323,
    2130969324,
    2130969325,
    2130969326,
    2130969327,
    2130969329,
    2130969330,
    2130969331,
    2130969332,
    2130969333,
    2130969334,
    2130969335,
    2130969336,
    2130969337,
    2130969338,
    2130969339,
    2130969341,
    2130969342,
    2130969343,
    2130969344,
    2130969345,
    2130969346,
    2130969347,
    2130969348,
    2130969349,
    2130969353,
    2130969363,
    2130969463,
    2130969468,
    2130969514,
    2130969518
  };
  public static final int[] RES_ARR_P2=  new int[]{
    16842927,
    16842948,
    16843046,
    16843047,
    16843048,
    2130969000,
    2130969005,
    2130969469,
    2130969738
  };
  public static final int[] RES_ARR_Q2=  new int[]{
    16842931,
    16842996,
    16842997,
    16843137
  };
  /**
   * Its last id 2130969993 is also the last entry of RES_ARR_D5.
   */
  public static final int[] RES_ARR_R2=  new int[]{
    2130969223,
    2130969227,
    2130969993
  };
  public static final int[] RES_ARR_S2=  new int[]{
    16843436,
    16843437
  };
  /**
   * Positions 0 to 3 hold the consecutive ids 2130968661 to 2130968664, and position 4 skips to
   * 2130968668.
   */
  public static final int[] RES_ARR_T2=  new int[]{
    2130968661,
    2130968662,
    2130968663,
    2130968664,
    2130968668
  };
  /**
   * Its 6 ids run consecutively from 2130969394 to 2130969399.
   */
  public static final int[] RES_ARR_U2=  new int[]{
    2130969394,
    2130969395,
    2130969396,
    2130969397,
    2130969398,
    2130969399
  };
  public static final int[] RES_ARR_V2=  new int[]{
    16843296,
    16843916,
    2130969024,
    2130969748,
    2130969749,
    2130969750,
    2130969751
  };
  public static final int[] RES_ARR_d3=  new int[]{
    16842964,
    16843191,
    16843192,
    16843193,
    16843194,
    16843237,
    2130968668,
    2130968669,
    2130968947,
    2130969034,
    2130969204,
    2130969206,
    2130969207,
    2130969208,
    2130969211,
    2130969212,
    2130969690,
    2130969721,
    2130969729,
    2130969798,
    2130969801,
    2130969970
  };
  public static final int[] RES_ARR_y3=  new int[]{
    16842766,
    2130968770,
    2130969717,
    2130969755
  };
  public static final int[] RES_ARR_D3=  new int[]{
    16843277,
    2130968668,
    2130968975,
    2130968976,
    2130968977,
    2130968978,
    2130969581,
    2130969666,
    2130970043,
    2130970044,
    2130970045
  };
  /**
   * Its first four ids, 16843191 to 16843194, match positions 1 to 4 of RES_ARR_d3.
   */
  public static final int[] RES_ARR_N3=  new int[]{
    16843191,
    16843192,
    16843193,
    16843194,
    2130969242,
    2130969254,
    2130969255,
    2130969262,
    2130969263,
    2130969268
  };
  public static final int[] RES_ARR_Y3=  new int[]{
    16843237,
    2130968747,
    2130968772,
    2130968774,
    2130968775,
    2130968776,
    2130968777,
    2130969690,
    2130969721,
    2130969729,
    2130969789,
    2130969798,
    2130969801
  };
  public static final int[] RES_ARR_Z3=  new int[]{
    16843015,
    2130968732,
    2130968734,
    2130968736,
    2130968737,
    2130968742,
    2130968763,
    2130968779,
    2130969056,
    2130969063,
    2130970012
  };
  public static final int[] RES_ARR_k4=  new int[]{
    2130969790,
    2130969791
  };
  public static final int[] RES_ARR_l4=  new int[]{
    2130969001,
    2130969003,
    2130969004,
    2130969006,
    2130969280
  };
  /**
   * 2130970012 at position 1 is also the last entry of RES_ARR_Z3 and the only entry of
   * RES_ARR_W5.
   */
  public static final int[] RES_ARR_m4=  new int[]{
    2130968742,
    2130970012
  };
  /**
   * Its two ids, 2130969721 and 2130969729, occur together in many other arrays; in RES_ARR_Q6,
   * for example, they sit at positions 62 and 63 rather than 0 and 1.
   */
  public static final int[] RES_ARR_p4=  new int[]{
    2130969721,
    2130969729
  };
  public static final int[] RES_ARR_s4=  new int[]{
    2130969931,
    2130969932,
    2130969933,
    2130969934,
    2130969988,
    2130969989,
    2130969990
  };
  /**
   * It shares 16844159 and 2130969368 at positions 1 and 2 with RES_ARR_x4 and differs only at
   * position 0.
   */
  public static final int[] RES_ARR_t4=  new int[]{
    16843958,
    16844159,
    2130969368
  };
  public static final int[] RES_ARR_x4=  new int[]{
    16842804,
    16844159,
    2130969368
  };
  public static final int[] RES_ARR_B4=  new int[]{
    2130968668,
    2130968814,
    2130969272
  };
  public static final int[] RES_ARR_C4=  new int[]{
    2130969387,
    2130969389,
    2130969574,
    2130969809,
    2130969956
  };
  public static final int[] RES_ARR_I4=  new int[]{
    16842766,
    16842960,
    16843156,
    16843230,
    16843231,
    16843232
  };
  public static final int[] RES_ARR_J4=  new int[]{
    16842754,
    16842766,
    16842960,
    16843014,
    16843156,
    16843230,
    16843231,
    16843233,
    16843234,
    16843235,
    16843236,
    16843237,
    16843375,
    2130968593,
    2130968613,
    2130968615,
    2130968634,
    2130968923,
    2130969211,
    2130969212,
    2130969583,
    2130969736,
    2130969978
  };
  public static final int[] RES_ARR_K4=  new int[]{
    16842926,
    16843052,
    16843053,
    16843054,
    16843055,
    16843056,
    16843057,
    2130969654,
    2130969802
  };
  /**
   * Its 6 ids run consecutively from 2130969519 to 2130969524.
   */
  public static final int[] RES_ARR_L4=  new int[]{
    2130969519,
    2130969520,
    2130969521,
    2130969522,
    2130969523,
    2130969524
  };
  public static final int[] RES_ARR_M4=  new int[]{
    2130968637,
    2130968640,
    2130969011,
    2130969564,
    2130969566,
    2130969614,
    2130969659,
    2130969660,
    2130969661,
    2130969999
  };
  public static final int[] RES_ARR_N4=  new int[]{
    2130969586,
    2130969589
  };
  public static final int[] RES_ARR_O4=  new int[]{
    2130968643,
    2130968960,
    2130969282,
    2130969525,
    2130969565,
    2130969741
  };
  public static final int[] RES_ARR_P4=  new int[]{
    2130968980,
    2130969284
  };
  /**
   * Its 3 ids run consecutively from 2130969858 to 2130969860.
   */
  public static final int[] RES_ARR_Q4=  new int[]{
    2130969858,
    2130969859,
    2130969860
  };
  public static final int[] RES_ARR_R4=  new int[]{
    16843093,
    16843097,
    16843173,
    2130969390,
    2130969721
  };
  public static final int[] RES_ARR_S4=  new int[]{
    2130968616,
    2130968668,
    2130969034,
    2130969240,
    2130969241,
    2130969246,
    2130969247,
    2130969251,
    2130969252,
    2130969253,
    2130969265,
    2130969266,
    2130969267,
    2130969268,
    2130969277,
    2130969470
  };
  public static final int[] RES_ARR_T4=  new int[]{
    2130969184,
    2130969249,
    2130969472,
    2130969598,
    2130969603,
    2130969605,
    2130969721,
    2130969729
  };
  /**
   * Has 36 entries, positions 0 to 35, so the lowercase 1-suffixed run up to RES_z1 = 36 would
   * overrun it by one at its top.
   */
  public static final int[] RES_ARR_U4=  new int[]{
    16842931,
    16842964,
    16842973,
    16843039,
    2130968710,
    2130969003,
    2130969004,
    2130969022,
    2130969034,
    2130969184,
    2130969241,
    2130969243,
    2130969245,
    2130969246,
    2130969247,
    2130969248,
    2130969253,
    2130969254,
    2130969255,
    2130969256,
    2130969257,
    2130969258,
    2130969259,
    2130969260,
    2130969264,
    2130969266,
    2130969268,
    2130969269,
    2130969470,
    2130969721,
    2130969729,
    2130969803,
    2130969804,
    2130969805,
    2130969806,
    2130969979
  };
  public static final int[] RES_ARR_V4=  new int[]{
    2130968811,
    2130969857
  };
  public static final int[] RES_ARR_W4=  new int[]{
    2130968649,
    2130969008,
    2130969009,
    2130969010,
    2130969367,
    2130969458,
    2130969467,
    2130969570,
    2130969579,
    2130969591,
    2130969691,
    2130969771,
    2130969772,
    2130969773,
    2130969774,
    2130969775,
    2130969980,
    2130969981,
    2130969982
  };
  public static final int[] RES_ARR_X4=  new int[]{
    16843126,
    16843465,
    2130969595
  };
  public static final int[] RES_ARR_Y4=  new int[]{
    2130969786
  };
  public static final int[] RES_ARR_Z4=  new int[]{
    16842972,
    16843551,
    2130969328,
    2130969565,
    2130970022
  };
  public static final int[] RES_ARR_a5=  new int[]{
    2130969422
  };
  public static final int[] RES_ARR_c5=  new int[]{
    2130969516,
    2130970014
  };
  public static final int[] RES_ARR_d5=  new int[]{
    2130969597,
    2130969604
  };
  public static final int[] RES_ARR_e5=  new int[]{
    16842948,
    16842987,
    16842993,
    2130969114,
    2130969115,
    2130969116,
    2130969117,
    2130969118,
    2130969285,
    2130969680,
    2130969761,
    2130969777
  };
  public static final int[] RES_ARR_g5=  new int[]{
    2130969234
  };
  public static final int[] RES_ARR_h5=  new int[]{
    2130968698
  };
  public static final int[] RES_ARR_j5=  new int[]{
    16842804,
    16843087,
    16843088,
    2130968668,
    2130968981,
    2130968983,
    2130969034,
    2130969170,
    2130969192,
    2130969574,
    2130969798,
    2130969801,
    2130969954
  };
  public static final int[] RES_ARR_k5=  new int[]{
    16842804,
    16842970,
    16843039,
    16843087,
    16843088,
    16843296,
    16843364,
    2130968638,
    2130968639,
    2130968651,
    2130968658,
    2130968668,
    2130968816,
    2130968913,
    2130968982,
    2130969178,
    2130969184,
    2130969192,
    2130969213,
    2130969281,
    2130969662,
    2130969663,
    2130969705,
    2130969706,
    2130969707,
    2130969807,
    2130969816,
    2130970011,
    2130970023
  };
  /**
   * Holds ten ids from 2130968942 to 2130968952 with 2130968947 left out, which moves each later
   * id down one position: 2130968948 is at position 5. RES_ARR_d3 contains 2130968947.
   */
  public static final int[] RES_ARR_l5=  new int[]{
    2130968942,
    2130968943,
    2130968944,
    2130968945,
    2130968946,
    2130968948,
    2130968949,
    2130968950,
    2130968951,
    2130968952
  };
  public static final int[] RES_ARR_w5=  new int[]{
    2130968930,
    2130968931,
    2130968932,
    2130968933,
    2130968934,
    2130968935,
    2130968936,
    2130969721,
    2130969729,
    2130969798,
    2130969801
  };
  public static final int[] RES_ARR_x5=  new int[]{
    16843039,
    16843040,
    16843840,
    2130968668,
    2130968693,
    2130968941,
    2130969721,
    2130969729
  };
  /**
   * Has 30 entries, positions 0 to 29. RES_ARR_p8 has the same length.
   */
  public static final int[] RES_ARR_D5=  new int[]{
    16842766,
    16842788,
    16843078,
    16843486,
    16843487,
    2130969182,
    2130969183,
    2130969275,
    2130969276,
    2130969517,
    2130969928,
    2130969929,
    2130969930,
    2130969935,
    2130969936,
    2130969937,
    2130969941,
    2130969942,
    2130969943,
    2130969944,
    2130969945,
    2130969949,
    2130969950,
    2130969951,
    2130969984,
    2130969985,
    2130969986,
    2130969991,
    2130969992,
    2130969993
  };
  /**
   * Its 3 ids run consecutively from 2130969758 to 2130969760.
   */
  public static final int[] RES_ARR_E5=  new int[]{
    2130969758,
    2130969759,
    2130969760
  };
  public static final int[] RES_ARR_F5=  new int[]{
    16843039,
    2130968614,
    2130968641,
    2130968665,
    2130968668,
    2130968669,
    2130969034,
    2130969459,
    2130969721,
    2130969729
  };
  public static final int[] RES_ARR_Q5=  new int[]{
    16842930,
    16843126,
    16843131,
    16843362,
    2130969638
  };
  /**
   * 2130968921 at position 1 is also the first entry of RES_ARR_t8.
   */
  public static final int[] RES_ARR_R5=  new int[]{
    16842960,
    2130968921
  };
  public static final int[] RES_ARR_S5=  new int[]{
    16843036,
    16843156,
    16843157,
    16843158,
    16843532,
    16843533
  };
  public static final int[] RES_ARR_T5=  new int[]{
    16843161
  };
  public static final int[] RES_ARR_U5=  new int[]{
    2130968984
  };
  public static final int[] RES_ARR_V5=  new int[]{
    16843044,
    16843045,
    16843074,
    2130969743,
    2130969770,
    2130969820,
    2130969821,
    2130969825,
    2130969938,
    2130969939,
    2130969940,
    2130969983,
    2130969995,
    2130969996
  };
  public static final int[] RES_ARR_W5=  new int[]{
    2130970012
  };
  public static final int[] RES_ARR_X5=  new int[]{
    16842754,
    16842994,
    16843087
  };
  /**
   * Has 27 entries. Position p holds 2130969828 + p only up to position 21; after that 2130969850
   * and 2130969853 are missing, so position 22 holds 2130969851 and position 26 holds 2130969856.
   */
  public static final int[] RES_ARR_Y5=  new int[]{
    2130969828,
    2130969829,
    2130969830,
    2130969831,
    2130969832,
    2130969833,
    2130969834,
    2130969835,
    2130969836,
    2130969837,
    2130969838,
    2130969839,
    2130969840,
    2130969841,
    2130969842,
    2130969843,
    2130969844,
    2130969845,
    2130969846,
    2130969847,
    2130969848,
    2130969849,
    2130969851,
    2130969852,
    2130969854,
    2130969855,
    2130969856
  };
  public static final int[] RES_ARR_A6=  new int[]{
    16842901,
    16842902,
    16842903,
    16842904,
    16842906,
    16842907,
    16843105,
    16843106,
    16843107,
    16843108,
    16843692,
    16844165,
    2130969157,
    2130969167,
    2130969861,
    2130969916
  };
  public static final int[] RES_ARR_O6=  new int[]{
    2130969911
  };
  /**
   * Has 74 ascending entries, so its last valid position is 73, which is exactly the largest
   * scalar, RES_k8.
   */
  public static final int[] RES_ARR_Q6=  new int[]{
    16842766,
    16842906,
    16843039,
    16843071,
    16843088,
    16843095,
    16843098,
    2130968715,
    2130968716,
    2130968717,
    2130968718,
    2130968719,
    2130968720,
    2130968721,
    2130968722,
    2130968723,
    2130968724,
    2130968725,
    2130968953,
    2130968954,
    2130968955,
    2130968956,
    2130968957,
    2130968958,
    2130968961,
    2130968962,
    2130969043,
    2130969044,
    2130969045,
    2130969046,
    2130969047,
    2130969048,
    2130969049,
    2130969050,
    2130969057,
    2130969058,
    2130969059,
    2130969060,
    2130969061,
    2130969062,
    2130969064,
    2130969065,
    2130969068,
    2130969186,
    2130969187,
    2130969188,
    2130969189,
    2130969195,
    2130969196,
    2130969197,
    2130969198,
    2130969609,
    2130969610,
    2130969611,
    2130969612,
    2130969613,
    2130969626,
    2130969627,
    2130969628,
    2130969651,
    2130969652,
    2130969653,
    2130969721,
    2130969729,
    2130969779,
    2130969780,
    2130969781,
    2130969782,
    2130969783,
    2130969784,
    2130969785,
    2130969813,
    2130969814,
    2130969815
  };
  public static final int[] RES_ARR_l8=  new int[]{
    16842804,
    2130969051,
    2130969052
  };
  public static final int[] RES_ARR_p8=  new int[]{
    16842927,
    16843072,
    2130968733,
    2130968824,
    2130968825,
    2130968924,
    2130968925,
    2130968926,
    2130968927,
    2130968928,
    2130968929,
    2130969386,
    2130969388,
    2130969460,
    2130969470,
    2130969572,
    2130969573,
    2130969638,
    2130969808,
    2130969810,
    2130969811,
    2130969955,
    2130969959,
    2130969960,
    2130969961,
    2130969962,
    2130969963,
    2130969964,
    2130969966,
    2130969967
  };
  public static final int[] RES_ARR_q8=  new int[]{
    16842804,
    16842904,
    16842965,
    16842998,
    16843071,
    16843072,
    16843087,
    2130968668,
    2130969739
  };
  /**
   * Has 12 entries. Its first nine ids are the consecutive run 16843552 to 16843560.
   */
  public static final int[] RES_ARR_r8=  new int[]{
    16843552,
    16843553,
    16843554,
    16843555,
    16843556,
    16843557,
    16843558,
    16843559,
    16843560,
    16843770,
    16843840,
    2130969997
  };
  public static final int[] RES_ARR_s8=  new int[]{
    16842960,
    2130968657,
    2130968917,
    2130968918,
    2130969028,
    2130969284,
    2130969562,
    2130969614,
    2130969778,
    2130969998,
    2130970000
  };
  public static final int[] RES_ARR_t8=  new int[]{
    2130968921,
    2130969675,
    2130969676,
    2130969677,
    2130969678
  };
  public static final int[] RES_ARR_u8=  new int[]{
    16842752,
    16842970,
    2130969599,
    2130969602,
    2130969926
  };
  public static final int[] RES_ARR_v8=  new int[]{
    16842964,
    2130968668,
    2130968669
  };
  /**
   * Has one id, 16842948, which opens RES_ARR_R1, RES_ARR_S1, RES_ARR_U1, RES_ARR_O2 and
   * RES_ARR_e5, and sits at position 1 in RES_ARR_w2 and RES_ARR_P2.
   */
  public static final int[] RES_ARR_w8=  new int[]{
    16842948
  };
  public static final int[] RES_ARR_x8=  new int[]{
    16842960,
    16842994,
    16842995
  };
}
