/*
 * Shows a single web view cell with no header that loads the newsletter URL. When the page reaches
 * the trigger URL, the cell runs the close action.
 */
package com.dorrefen.bk.ui.main.newsletter

import android.content.Context
import app.section.Section
import app.section.SimpleSection
import com.dorrefen.bk.ui.viewholder.cells.ICell
import ui.cells.WebViewCell

class NewsletterWebViewSection(
  private val url: String,
  private val closeWindowTrigger: String,
  private val closeWindowAction: () -> Unit
) : SimpleSection() {

  override fun cellClassOf() = WebViewCell::class.java

  override fun item() = Section.NO_HEADER

  /**
   * The close trigger is set before loadUrl, so even the first navigation can fire the close
   * action.
   */
  override fun bindCell(cell: ICell, position: Int, context: Context?) {
    (cell as WebViewCell).apply {
      setCloseWindowTrigger(closeWindowTrigger, closeWindowAction)
      loadUrl(url)
    }
  }

  override fun sectionName() = "NewsletterWebViewSection"
}
