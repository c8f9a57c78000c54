package data;

import app.callback2.Action;

/**
 * The hooks of a castle screen's canvas: the tab it sits in, the castle view type (1 = habitat),
 * a callback run once the canvas has rendered, and highlighting a building by its tag.
 */
public interface ResourceList {

    int getTabIndex();

    int getHabitatType();

    void setRenderCallback(Action cb);

    void setBuildingHighlight(String tag);
}
