/*
 * Maps the game screen's texts to string resource ids under role names: three tab titles, the tab
 * counter format, and messages for an unavailable deep-link world, back-to-exit, intro, help and
 * tutorial. The private constructor keeps it a constant holder.
 */
package core;

import com.dorrefen.bk.R;

/**
 * String ids of the game screen.
 */
public final class Strings {
    public static final int firstTabTitle = R.string.game_tab_castle;
    public static final int secondTabTitle = R.string.game_tab_messages;
    public static final int thirdTabTitle = R.string.game_tab_alliance;
    public static final int tabCounterFormat = R.string.game_tab_counter_format;
    public static final int deepLinkWorldUnavailable = R.string.deep_link_world_unavailable;
    public static final int pressBackAgainToExit = R.string.PRESS_BACK_TO_EXIT;
    public static final int introText = R.string.game_intro_text;
    public static final int helpText = R.string.game_help_text;
    public static final int tutorialText = R.string.game_tutorial_text;

    private Strings() {
    }
}
