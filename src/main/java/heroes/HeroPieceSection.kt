package heroes

import android.content.Context
import android.view.View
import app.callback2.ResultCallback
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.model.habitat.AbstractModelObject
import com.dorrefen.bk.model.server.HeroPiece
import com.dorrefen.bk.ui.main.heroes.overview.Pieces
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * Lists hero pieces, one row each with the piece's icon and name (for a hero's Pieces entry also
 * its collected and required count), under an optional message. A tap on a row hands its piece to
 * the click callback, when there is one.
 */
class HeroPieceSection private constructor(
    private val pieces: List<*>,
    private val message: String?,
    private val onClick: ResultCallback<Any?>?,
) : Section() {

    override fun sectionName(): String = "HeroPieceSection"

    override fun itemCount2(): Int = pieces.size

    override fun getItem(position: Int): Any? = pieces[position]

    override fun cellClass(position: Int): Class<*> = MainCell::class.java

    override fun headerText(): String? = message

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val entry = pieces[position]
        val piece = if (entry is Pieces) entry.piece else entry
        (cell as MainCell).apply {
            if (piece is HeroPiece) {
                setImageRes(piece.getIconId())
            }
            val name = if (piece is AbstractModelObject && context != null) piece.getDisplayName(context) else piece?.toString()
            setTitle(name ?: "")
            if (entry is Pieces && context != null) {
                setRightText(context.getString(StringIds.x_of_y, entry.collectedPieces, entry.requiredPieces))
            }
            val callback = onClick
            setOnClickListener(if (callback != null) View.OnClickListener { callback.onResult(piece) } else null)
        }
    }

    companion object {
        @JvmStatic
        fun create(pieces: List<*>, message: String?, onClick: ResultCallback<Any?>?): Section =
            HeroPieceSection(pieces, message, onClick)
    }
}
