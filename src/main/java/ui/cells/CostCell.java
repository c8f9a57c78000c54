package ui.cells;

/**
 * The cost rows of a unit: a resource cell that the cost helpers fill with one value per cost.
 */
public class CostCell extends ResourceCell {
}
