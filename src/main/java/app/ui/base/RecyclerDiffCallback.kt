/*
 * Compares two SectionList snapshots for DiffUtil by mapping each flat position to a section and
 * an offset within it through getSectionWithOffset. Two rows are the same item when their header
 * values match, neither is a placeholder row, and their cell classes match; their contents are the
 * same when the items are equal and the old section's canMove agrees. Any exception is logged and
 * read as "different", so a failed lookup makes DiffUtil treat the row as changed instead of
 * aborting the diff.
 */
package app.ui.base

import android.util.Pair
import androidx.recyclerview.widget.DiffUtil
import app.errors.BooleanUtils
import app.log.Logger
import app.section.Section

class RecyclerDiffCallback(private val old: SectionList, private val new: SectionList) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = old.getItemCount()

    override fun getNewListSize(): Int = new.getItemCount()

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        try {
            val oldData = old.getSectionWithOffset(oldItemPosition)
            val newData = new.getSectionWithOffset(newItemPosition)

            // A failed lookup yields position -1, so getItem then receives a negative index.
            val oldPosition = oldData?.first ?: -1
            val newPosition = newData?.first ?: -1

            val oldSection = oldData?.second
            val newSection = newData?.second

            // The offset is 1 for a section with a header, so flat offset 3 in such a section
            // reads item index 2.
            val oldHeaderOffset = BooleanUtils.toInt(oldSection?.hasHeader() ?: false)
            val newHeaderOffset = BooleanUtils.toInt(newSection?.hasHeader() ?: false)

            val oldValue = oldSection?.getItem(oldPosition - oldHeaderOffset)
            val newValue = newSection?.getItem(newPosition - newHeaderOffset)

            // A null old item never counts as unchanged, even when the new item is also null.
            return if (oldValue == null) false else ((oldValue == newValue) && (oldSection?.canMove(newSection, (oldPosition - oldHeaderOffset), (newPosition - newHeaderOffset)) == true))

        } catch (ex: Exception) {
            Logger.forTag("RecyclerDiffUtilCallback").logError(ex)
            return false
        }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        try {
            val oldData = old.getSectionWithOffset(oldItemPosition)
            val newData = new.getSectionWithOffset(newItemPosition)

            // Differing header values, including null on one side only, mark the rows as different
            // items before any other check.
            if (oldData?.second?.headerValue() != newData?.second?.headerValue()) {
                return false
            }

            var allowEquality = !isPlaceholder(oldData?.second, oldData?.first) && !isPlaceholder(newData?.second, newData?.first)
            if (allowEquality) {
                val oldHeaderOffset = BooleanUtils.toInt(oldData?.second?.hasHeader() ?: false)
                val newHeaderOffset = BooleanUtils.toInt(newData?.second?.hasHeader() ?: false)

                // Both sides subtract their own header offset, so a headed and a headless section
                // can still match on cell class.
                return oldData?.let { it.second?.cellClass(it.first - oldHeaderOffset) } == newData?.let { it.second?.cellClass(it.first - newHeaderOffset) }
            }

            return false
        } catch (ex: Exception) {
            Logger.forTag("RecyclerDiffUtilCallback").logError(ex)
            return false
        }
    }

    // Header rows, missing positions and the slot after the last item hold no real item.
    private fun isPlaceholder(section: Section?, position: Int?): Boolean {
        return (section == null ||
                (section.hasHeader() && position == 0) ||
                position == null ||
                position == section.itemCount() - 1)
    }

    companion object
}
