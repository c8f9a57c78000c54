package increase;

import massaction2.ValueCellBase;

/**
 * The habitat row of the increase-resources mass action (a habitat with its values, as the other mass action cells
 * such as research.ResearchHabitatCell show it), built through CellFactory.
 */
public class IncreaseResourcesCell extends ValueCellBase {
}
