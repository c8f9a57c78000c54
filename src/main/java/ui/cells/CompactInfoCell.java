package ui.cells;

import app.support.LayoutIds;

/** Info cell using an alternative layout. */
public class CompactInfoCell extends InfoCell
{
	@Override
	protected int getLayoutId()
	{
		// Only the layout differs; binding and view ids are inherited, so this layout must hold
		// the same ids.
		return LayoutIds.cell_info_compact;
	}
}
