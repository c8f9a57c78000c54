package ui.cells;

/**
 * The list cell of a resource's value row (the resource icon and the value),
 * as the adapter builds it through CellFactory: an image-and-text row.
 */
public class ResourceValueCell extends ImageTextCell {
}
