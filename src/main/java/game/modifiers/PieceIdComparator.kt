package game.modifiers

class PieceIdComparator(val pieceMap: LinkedHashMap<String, PieceRequirement>) : Comparator<String> {
  /**
   * Orders keys by their piece's id. A key missing from the map yields null, which compareValues
   * sorts first.
   */
  override fun compare(p0: String, p1: String): Int {
    val p0Id = pieceMap[p0]?.heroPiece?.id
    val p1Id = pieceMap[p1]?.heroPiece?.id
    return compareValues(p0Id, p1Id)
  }
}
