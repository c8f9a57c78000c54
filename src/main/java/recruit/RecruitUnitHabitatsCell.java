package recruit;

import massaction2.ValueCellBase;

/**
 * The habitat row of the recruit-units mass action (a habitat with its values, as the other mass action cells
 * such as research.ResearchHabitatCell show it), built through CellFactory.
 */
public class RecruitUnitHabitatsCell extends ValueCellBase {
}
