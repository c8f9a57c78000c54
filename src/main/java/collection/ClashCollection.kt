package collection

/**
 * A collection of alliance clashes (battles, transits and support bridges) that can be grouped
 * into sections.
 */
interface ClashCollection
