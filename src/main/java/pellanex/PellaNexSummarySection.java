/*
 * Summary section of the restock screen built from the same habitat data. It cannot collapse,
 * builds its rows at construction and returns no cell class for any position.
 */
package pellanex;

import app.callback2.FormattedText;

import java.util.List;
import java.util.Set;

import massaction2.BaseCellSection;

class PellaNexSummarySection extends BaseCellSection {
    
    PellaNexSummarySection(List sectionHabitats, Set habitats,
            Set flaggedHabitats,
            FormattedText publicHabitatListener) {
        super(sectionHabitats, habitats, flaggedHabitats, publicHabitatListener);
        collapsible = false;
        
        initRows();
    }
    
    @Override
    protected Class getCellClass(int position) {
        return null;
    }
    
    @Override
    public String sectionName() {
        return "PellaNexSummarySection";
    }
    
}
