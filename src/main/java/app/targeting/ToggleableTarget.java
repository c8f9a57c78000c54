/*
 * Holds an item adapter that can be switched off. getTarget returns the stored adapter only while
 * enabled, which is the starting state, and null otherwise.
 */
package app.targeting;

import app.log.Enableable;
import app.log.ItemAdapter;

public abstract class ToggleableTarget implements Enableable {
  private boolean enabled = true;
  private ItemAdapter target;

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public final ItemAdapter getTarget() {
    return isEnabled() ? target : null;
  }

  public final void setTarget(ItemAdapter target) {
    this.target = target;
  }
}
