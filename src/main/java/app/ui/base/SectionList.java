/*
 * Ordered list of Sections that keeps each member's event bus registration in step with
 * membership. Adding a section registers it, attachAll registers all of them again, and detachAll
 * unregisters each from the default EventBus and through unregisterEventBus. The total row count
 * is the sum of the sections' itemCount. getSectionWithOffset maps a flat row position to a
 * section and a local index.
 */
package app.ui.base;

import android.util.Pair;

import org.greenrobot.eventbus.EventBus;
import app.section.Section;

import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SectionList implements Iterable<Section> {

  private final List<Section> sections = new ArrayList<>();

  public SectionList() {}

  public void addAll(final SectionList other) {
    for (Section section : other) {
      sections.add(section);
      section.registerEventBus();
    }
  }

  public void clear() {
    sections.clear();
    detachAll();
  }

  public void attachAll() {
    for (Section section : sections) {
      section.registerEventBus();
    }
  }

  public void detachAll() {
    for (Section section : sections) {
      if (EventBus.getDefault().isRegistered(section)) {
        EventBus.getDefault().unregister(section);
      }
      section.unregisterEventBus();
    }
  }

  public void addSection(final Section section) {
    sections.add(section);
    section.registerEventBus();
  }

  public Section getSection(int position) {
    // An index at or beyond the size returns null instead of throwing.
    return position < sections.size() ? sections.get(position) : null;
  }

  public int getItemCount() {
    return ArrayUtils.sumOf(this.sections, section -> ((Section) section).itemCount());
  }

  public int size() {
    return sections.size();
  }

  // Pairs the position inside the containing section with that section.
  public Pair<Integer, Section> getSectionWithOffset(int position) {
    // Example: with itemCounts 3 and 4, position 5 gives 5-3=2, which is not negative, then
    // 2-4=-2, so the result is (2, second section). Position 7 never goes negative and returns
    // null.
    int offset = position;
    int sectionsLength = size();
    for (int i = 0; i < sectionsLength; i++) {
      Section section = getSection(i);
      int sectionLength = section.itemCount();
      offset -= sectionLength;
      if (offset < 0) {
        return new Pair<Integer, Section>(offset + sectionLength, section);
      }
    }
    return null;
  }

  @Override
  public Iterator<Section> iterator() {
    return sections.iterator();
  }
}
