/*
 * Shows a habitat's name in a single MainCell row. The row is either an editable text field or a
 * read-only title with a rename image button. In edit mode, the text input's validator stores the
 * latest text and whether validation produced a message. The editor action listener reads that
 * flag and submits only text that last passed validation. The header copy and paste menu reads the
 * stored text. The factory builds a section only for a building whose order is 1.
 */
package ui.sections;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.text.TextValidator;
import app.ui.base.MenuConfig;
import app.ui.base.TextInputBuilder;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import game.text.StringUtils;

public final class HabitatNameSection extends SimpleSection {
   private final ResultCallback onCopy;
   private final ResultCallback onPaste;
   private final String name;
   /**
    * Enforced only through the validator; typing below this length is still possible.
    */
   private final int minLength;
   private final int maxLength;
   private final Action onRename;
   private final ResultCallback onNameChanged;
   /**
    * Null until the validator first runs, so until then the copy and paste menu items return
    * false.
    */
   private String currentName;
   // true when the last validation returned no message
   private boolean nameEmpty;
   private final boolean editable;


   private HabitatNameSection(String name, int minLength, int maxLength, boolean editable, Action onRename, ResultCallback onNameChanged, ResultCallback onCopy, ResultCallback onPaste) {
      this.name = name;
      this.minLength = minLength;
      this.maxLength = maxLength;
      this.onRename = onRename;
      this.onNameChanged = onNameChanged;
      this.editable = editable;
      this.onCopy = onCopy;
      this.onPaste = onPaste;
   }

   /**
    * Returns null unless the building's order is 1, so callers must handle a missing section. onOk
    * becomes the callback that receives the submitted text.
    */
   public static HabitatNameSection create(String mainName, int minLength, int maxLength, boolean editable, Building
           habitatBuilding, Action onRename, ResultCallback onOk, ResultCallback onCopy, ResultCallback onPaste) {
      return habitatBuilding.order == 1 ? new ui.sections.HabitatNameSection(mainName, minLength, maxLength,
              editable, onRename, onOk, onCopy, onPaste) : null;
   }

   private CharSequence validateName(Context context, CharSequence name) {
      // The stored text and pass flag are side effects that onNameSubmitted and handleMenuItem
      // read later, so this must run before either can act.
      this.currentName = name.toString();
      String message = TextValidator.validate(context, name, StringIds.yd, this.minLength);
      this.nameEmpty = TextUtils.isEmpty(message);
      return message;
   }

   // submits on the IME "done" action (6) or on an Enter key press (66)
   private boolean onNameSubmitted(TextView view, int whichClick, KeyEvent event) {
      // nameEmpty starts false, so nothing submits before the first validation. The null check is
      // needed because an IME action can arrive without a KeyEvent. A non-matching action returns
      // false and is not consumed.
      if (this.nameEmpty && (whichClick == EditorInfo.IME_ACTION_DONE || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
         this.onNameChanged.onResult(view.getText().toString());
         return true;
      } else {
         return false;
      }
   }

   private boolean handleMenuItem(MenuItem item) {

      int id = item.getItemId();

      // Copy and paste both hand over the validator's latest text, not the view's current text. An
      // unknown item id returns false.
      if (id == MenuIds.P3 && this.currentName != null) {
         this.onCopy.onResult(this.currentName);
         return true;

      } else if (id == MenuIds.P4 && this.currentName != null) {
         this.onPaste.onResult(this.currentName);
         return true;
      }
      return false;
   }

   @Override
   public void bindCell(ICell cell, int position, Context context) {
      MainCell mainCell = (MainCell)cell;
      HabitatNameSection self;
      if(this.editable) {
         self = this;
         // The length filter stops input beyond maxLength at typing time, while minLength is
         // checked only by the validator. The lambdas keep the bind-time context for later
         // validation.
         mainCell.setEditText((new TextInputBuilder()).setText(this.name).setImeOptions(EditorInfo.IME_ACTION_DONE).addFilter(new InputFilter.LengthFilter(this.maxLength)).setMaxLength(this.maxLength).setValidator((input) -> {
            return self.validateName(context, input);
         }).setEditorActionListener((view, actionId, event) -> {
            return self.onNameSubmitted(view, actionId, event);
         }), true);
      } else {
         mainCell.setTitle(this.name);
         // The button label is a localized string, and tapping the button runs onRename.
         String label = ResourceManager.getInstance().getStringFromContext(context, StringIds.x9);
         mainCell.setImageButton(DrawableIds.m2, label, this.onRename);
      }

      mainCell.setContentVisible(false, false);
   }

   @Override
   public Object item() {
      return StringUtils.formatPath2(this.editable, this.name);
   }

   @Override
   public Class cellClassOf() {
      return MainCell.class;
   }

   @Override
   protected int headerResId() {
      return StringIds.yd;
   }

   @Override
   public String sectionName() {
      return "HabitatNameSection";
   }

   @Override
   protected MenuConfig headerCell() {
      MenuConfig menuConfig;
      // Read-only sections return null and get no copy or paste menu.
      if(!this.editable) {
         menuConfig = null;
      } else {
         HabitatNameSection self = this;
         menuConfig = new MenuConfig(MenuResources.q, (item) -> {
            return self.handleMenuItem(item);
         });
      }

      return menuConfig;
   }

}
