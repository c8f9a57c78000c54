package app.support;

import com.dorrefen.bk.R;

/**
 * Animation resource ids that the code names; each is the anim of that name in R.
 */
public abstract class AnimIds {
    public static final int ENTER_ANIM = R.anim.x_enter_anim;
    public static final int EXIT_ANIM = R.anim.x_exit_anim;
    public static final int PULSE_START_ANIM = R.anim.x_pulse_start_anim;
    public static final int PULSE_END_ANIM = R.anim.x_pulse_end_anim;
    public static final int fade_in = R.anim.fade_in;
    public static final int shake = R.anim.shake;
}
