/*
 * Orders map keys by their hero piece id; a key absent from the map gives null, which
 * compareValues sorts first.
 */
package game.modifiers

class PieceIdComparator(val pieceMap: LinkedHashMap<String, PieceRequirement>) : Comparator<String> {
  override fun compare(o1: String, o2: String): Int {
    val o1Id = pieceMap[o1]?.heroPiece?.id
    val o2Id = pieceMap[o2]?.heroPiece?.id
    return compareValues(o1Id, o2Id)
  }
}
