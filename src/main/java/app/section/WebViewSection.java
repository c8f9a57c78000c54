/*
 * A one-row section that renders HTML content in an HtmlContentCell, passing an optional title and
 * link list to the cell. It defines no section header, so the title appears only inside the cell,
 * and item() gives null.
 */
package app.section;

import android.content.Context;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import ui.cells.HtmlContentCell;

import java.util.List;

public class WebViewSection extends SimpleSection {

  private final String title;
  private final String content;
  private final List<String> links;

  public WebViewSection(final String title, final String content) {
    this(title, content, null);
  }

  public WebViewSection(final String title, final String content, final List<String> links) {
    this.title = title;
    this.content = content;
    this.links = links;
  }

  @Override
  public void bindCell(final ICell cell, final int position, final Context context) {
    final HtmlContentCell htmlContentCell = (HtmlContentCell) cell;

    // The title and links are set only when non-null, while the content is always passed, even
    // when it is null.
    if (this.title != null) {
      htmlContentCell.setTitle(this.title);
    }

    if (this.links != null) {
      htmlContentCell.setLinks(this.links);
    }

    htmlContentCell.setContent(content);
  }

  @Override
  public Object item() {
    return NO_HEADER;
  }

  @Override
  public Class cellClassOf() {
    return HtmlContentCell.class;
  }

  @Override
  public String sectionName() {
    return "WebViewSection";
  }
}
