/*
 * Shows a row or column of buttons and a message line inside a cell, supplying BaseCell with its
 * layout, content id and padding. createView must run first, since it finds the button container
 * and message view that the other methods use. Buttons are built from ButtonItem descriptions,
 * each inflating its style's layout and wiring its Action to clicks. reset clears the message and
 * removes the buttons so the cell can be filled again.
 */
package com.dorrefen.bk.ui.viewholder.cells;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback2.Action;
import app.support.DimenIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.ui.util.ViewUtils;

import com.dorrefen.bk.ext.ResourceManager;

public class ButtonsCell extends BaseCell {

   /**
    * Read once when the class loads, from the ResourceManager singleton, and shared by every
    * instance.
    */
   private static final int bottomPadding = ResourceManager.getInstance().getDimensionPixelSize2(DimenIds.cell_padding_bottom);

   private static final int sidePadding = ResourceManager.getInstance().getDimensionPixelSize2(DimenIds.cell_padding_side);

   private LinearLayout buttonContainer;
   private TextView messageView;

   /**
    * Appends to any buttons already present, so a reused cell relies on reset to clear them. Null
    * items are skipped, and the orientation applies to every button in the container.
    */
   private void addButtons(ButtonItem[] items, boolean vertical) {
      buttonContainer.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

      for (ButtonItem item : items) {
         if (item != null) {
            addButton(item);
         }
      }
   }

   @Override
   public void reset() {
      super.reset();
      setContentVisible(false, false);

      messageView.setText("");
      buttonContainer.removeAllViews();
      // Gravity also returns to NO_GRAVITY, dropping any alignment set on the container earlier.
      buttonContainer.setGravity(Gravity.NO_GRAVITY);
   }

   @Override
   public View createView(LayoutInflater inflater, ViewGroup parent) {
      View view = super.createView(inflater, parent);
      buttonContainer = (LinearLayout) ViewUtils.findChildView(view, MenuIds.buttons_container);
      messageView = (TextView) ViewUtils.findChildView(view, MenuIds.message_text);
      return view;
   }

   public void addButton(ButtonItem item) {
      // The container is passed as parent so layout parameters resolve against it, while attaching
      // is left to addView.
      Button button = item.createView(buttonContainer.getContext(), buttonContainer);
      buttonContainer.addView(button);
   }

   /**
    * Always horizontal; setButtonsVertical chooses the orientation.
    */
   public void setButtons(ButtonItem... items) {
      addButtons(items, false);
   }

   public void setButtonsVertical(ButtonItem[] items, boolean vertical) {
      addButtons(items, vertical);
   }

   public void setMessage(CharSequence message) {
      setMessageWithColor(message, true);
   }

   /**
    * true shows the message in DISABLED_COLOR, false in INVALID_COLOR. setMessage always uses the
    * first.
    */
   public void setMessageWithColor(CharSequence message, boolean isValid) {
      messageView.setText(message);
      messageView.setTextColor(isValid ? ICell.DISABLED_COLOR : ICell.INVALID_COLOR);
   }

   @Override
   protected int getLayoutId() {
      return LayoutIds.cell_buttons;
   }

   @Override
   protected int getContentId() {
      return MenuIds.buttons_content;
   }

   @Override
   protected void applyPadding(View layout) {
      layout.setPadding(sidePadding, 0, sidePadding, bottomPadding);
   }


   /**
    * Maps each style to the button layout that ButtonItem.createView inflates.
    */
   public enum ButtonStyle {
      BLUE(LayoutIds.button_blue), RED(LayoutIds.button_red), FLAT(LayoutIds.button_flat);

      private final int mLayout;

      ButtonStyle(int layout) {
         mLayout = layout;
      }

      static int getLayout(ButtonStyle style) {
         return style.mLayout;
      }
   }

   public static class ButtonItem {

      private final String label;
      private ButtonStyle style = ButtonStyle.FLAT;
      private boolean enabled = true;
      private String tag;
      private Action action;

      public ButtonItem(String label) {
         this.label = label;
      }

      /**
       * The label is resolved once, at construction, using the given context.
       */
      public ButtonItem(Context context, int stringId) {
         this.label = ResourceManager.getInstance().getStringFromContext(context, stringId);
      }

      /**
       * The action is captured when the view is made, so a later setAction leaves buttons already
       * created unchanged. A button without an action stays disabled whatever setEnabled was
       * given.
       */
      public Button createView(Context context, ViewGroup parent) {
         View view = LayoutInflater.from(context).inflate(ButtonStyle.getLayout(style), parent, false);
         Button button = (Button) view;
         button.setText(label);
         final var sAction = this.action;
         if (sAction != null) {
            button.setOnClickListener((v) -> {
               invokeAction(sAction, v);
            });
         }
         button.setEnabled(sAction != null && enabled);
         button.setTag(tag);
         return button;
      }

      /**
       * Returns this so setters can be chained.
       */
      public ButtonItem setAction(final Action action) {
         this.action = action;
         return this;
      }

      public ButtonItem setEnabled(boolean enabled) {
         this.enabled = enabled;
         return this;
      }

      private static void invokeAction(final Action sAction, View clickedView) {
         sAction.call();
      }
   }
}
