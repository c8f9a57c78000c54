/*
 * Combines the member presenter contract with SectionView for the selectable screen.
 */
package app.alliance2;

import app.section.SectionView;

public interface SelectableAllianceMembersPresenterContract extends AllianceMembersPresenterContract,
                                                                    SectionView {

}
