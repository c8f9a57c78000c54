package modifier;

import ui.cells.ImageTextCell;

/**
 * The list cell of a modifier's row (its icon and name),
 * as the adapter builds it through CellFactory: an image-and-text row.
 */
public class ModifierCell extends ImageTextCell {
}
