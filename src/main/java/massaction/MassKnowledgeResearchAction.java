/*
 * Mass knowledge research action, built on MassAction with the fixed value 7. getCount reads
 * massKnowledgeResearchCastleCount from defaultValues, getLimit returns a drawable id, getCapacity
 * returns a string id, and isReady always returns true, with no feature flag.
 */
package massaction;

import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import app.support.DrawableIds;
import app.support.StringIds;

public class MassKnowledgeResearchAction extends MassAction {

  public MassKnowledgeResearchAction(DefaultValues defaultValues, int requiredIgmLevel) {
    super(defaultValues, requiredIgmLevel, 7);
  }

  @Override
  public int getCount() {
    return defaultValues.massKnowledgeResearchCastleCount;
  }

  @Override
  public int getLimit() {
    return DrawableIds.mass_knowledge_research;
  }

  @Override
  public int getCapacity() {
    return StringIds.mass_knowledge_research;
  }

  @Override
  public boolean isReady() {
    return true;
  }

}
