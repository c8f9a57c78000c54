package app.support;

import com.dorrefen.bk.R;

/**
 * Background drawables a list cell returns to when it is reset.
 */
public final class CellBackgrounds {
    public static final int contentBackground = R.drawable.cell_content_background;
    public static final int frameBackground = R.drawable.cell_frame_background;

    private CellBackgrounds() {
    }
}
