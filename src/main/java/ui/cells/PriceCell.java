package ui.cells;

/**
 * The list cell of the price row of a list (an icon and the amount),
 * as the adapter builds it through CellFactory: an image-and-text row.
 */
public class PriceCell extends ImageTextCell {
}
