package tutorial;

import app.events3.GiftEvent;

import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;

/**
 * Tags that help fragments identify active tutorial steps
 *
 * <p>Either a plain view tag or a view tag combined with an object id or task name
 */
public class TutorialTag {

  /** The view tag this tag is based on */
  private final ViewTag tag;

  /**
   * Constructor
   *
   * @param tag {@link #tag}
   */
  private TutorialTag(ViewTag tag) {
    this.tag = tag;
  }

  /**
   * Creates a new tag for the given building
   *
   * @param building the building for which a tag should be created
   * @return a new tag for the given building
   */
  public static TutorialTag ofBuilding(Building building) {
    return new ObjectTag(ViewTag.BUILDING, building, false);
  }

  /**
   * Creates a new tag for the given mission
   *
   * @param mission the mission for which a tag should be created
   * @param isCell whether the tag will be attached to a cell
   * @return a new tag for the given mission
   */
  public static TutorialTag ofMission(Mission mission, boolean isCell) {
    return new ObjectTag(ViewTag.MISSION, mission, isCell);
  }

  /**
   * Creates a new tag for the given view tag
   *
   * @param tag {@link #tag}
   * @return a new tag for the given view tag
   */
  public static TutorialTag of(ViewTag tag) {
    return new TutorialTag(tag);
  }

  /**
   * Creates a new tag for the given task
   *
   * @param task the task for which a tag should be created
   * @return a new tag for the given task
   */
  public static TutorialTag ofTask(GiftEvent task) {
    return new TaskTag(ViewTag.TASK, task, true);
  }

  /**
   * Creates a new tag for the given unit
   *
   * @param unit the unit for which a tag should be created
   * @param isCell whether the tag will be attached to a cell
   * @return a new tag for the given unit
   */
  public static TutorialTag ofUnit(Unit unit, boolean isCell) {
    return new ObjectTag(ViewTag.UNIT, unit, isCell);
  }

  @Override public boolean equals(Object o) {
    // Compares only the composed tag names, so two tags are equal whenever their names match,
    // whatever the subclass.
    return o != null && o instanceof TutorialTag && ((TutorialTag) o).tagName().equals(tagName());
  }

  @Override public int hashCode() {
    // Hashes the same name that equals compares, keeping hash-based lookups consistent with
    // equality.
    return tagName().hashCode();
  }

  /** @return the actual name to be used as a tag */
  public String tagName() {
    return tag.name();
  }

  /** A tag that stores an object id along with the {@link #tag} label */
  public static final class ObjectTag extends TutorialTag {

    /**
     * the id of the object for which this tag is meant for
     * <p/>
     * <strong>Note:</strong> this should be assembled with {@link #tag} to get an actual tag that may be compared
     *
     * @see #equals(Object)
     */
    private final int objectId;

    /** True if this tag is attached to a cell */
    private final boolean isCell;

    /**
     * Constructor
     *
     * @param tag {@link #tag}
     * @param object the object for which this tag would be linked to
     * @param isCell {@link #isCell}
     */
    private ObjectTag(ViewTag tag, AbstractUpgradeableModelObject object, boolean isCell) {
      super(tag);
      // Only the id is kept, so tags for different objects with the same id and view tag compare
      // equal.
      this.objectId = object.getId();
      this.isCell = isCell;
    }

    @Override public boolean equals(Object o) {
      // Only another ObjectTag can be equal, even when a plain tag or TaskTag happens to produce
      // the same name.
      return o != null && o instanceof TutorialTag.ObjectTag && ((ObjectTag) o).tagName().equals(tagName());
    }

    @Override public String tagName() {
      // Example: a BUILDING tag for id 7 attached to a cell gives "BUILDING_7_cell"; without the
      // cell flag it gives "BUILDING_7".
      return super.tagName() + "_" + objectId + (isCell ? "_cell" : "");
    }

    @Override public int hashCode() {
      return tagName().hashCode();
    }
  }

  /** A tag that stores a task name along with the {@link #tag} label */
  public static final class TaskTag extends TutorialTag {

    /**
     * the name of the objective for which this tag is meant for
     * <p/>
     * <strong>Note:</strong> this should be assembled with {@link #tag} to get an actual tag that may be compared
     *
     * @see #equals(Object)
     */
    private final String taskName;

    /** True if this tag is attached to a cell */
    private final boolean isCell;

    /**
     * Constructor
     *
     * @param tag {@link #tag}
     * @param task the task for which this tag would be linked to
     * @param isCell {@link #isCell}
     */
    private TaskTag(ViewTag tag, GiftEvent task, boolean isCell) {
      super(tag);
      // The task name is read once here; later renames of the task do not change this tag.
      this.taskName = task.getEventName();
      this.isCell = isCell;
    }

    @Override public boolean equals(Object o) {
      // Only another TaskTag can be equal, even if an ObjectTag yields the same name.
      return o != null && o instanceof TutorialTag.TaskTag && ((TaskTag) o).tagName().equals(tagName());
    }

    @Override public String tagName() {
      // Example: a task named "gift" gives "TASK_gift_cell", since ofTask always passes true for
      // the cell flag.
      return super.tagName() + "_" + taskName + (isCell ? "_cell" : "");
    }

    @Override public int hashCode() {
      return tagName().hashCode();
    }
  }
}
