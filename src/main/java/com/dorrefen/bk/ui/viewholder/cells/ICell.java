package com.dorrefen.bk.ui.viewholder.cells;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;

import app.support.ColorRes;

/**
 * Interface for a cell item. Can be {@code reset} and have view created with {@link #createView(LayoutInflater, ViewGroup)}.
 */
public interface ICell {

   /**
    * Resolved once when ICell initializes, so ResourceManager must be set up before any cell code
    * touches these.
    */
   int validColor = ResourceManager.getInstance().getColor(ColorRes.text_valid),
           WARNING_TEXT_COLOR = ResourceManager.getInstance().getColor(ColorRes.text_warning),
           INVALID_COLOR = ResourceManager.getInstance().getColor(ColorRes.text_invalid),
           BLACK_COLOR = ResourceManager.getInstance().getColor(ColorRes.text_black),
           DISABLED_COLOR = ResourceManager.getInstance().getColor(ColorRes.text_disabled),
           DEFAULT_TEXT_COLOR = ResourceManager.getInstance().getColor(R.color.primaryTextColor),
           HIGHLIGHTED_TEXT_COLOR = ResourceManager.getInstance().getColor(R.color.text_black),
           TITLE_TEXT_COLOR = ResourceManager.getInstance().getColor(R.color.titleTextColor),
           SUBTITLE_TEXT_COLOR = ResourceManager.getInstance().getColor(R.color.text_grey);

   /**
    * ColorStateList picks the first matching row, so the "not enabled" row must stay before the
    * enabled one.
    */
   ColorStateList activeTint = new ColorStateList(new int[][]{
           new int[]{-android.R.attr.state_enabled},
           new int[]{android.R.attr.state_enabled}
   }, new int[]{
           ResourceManager.getInstance().getColor(ColorRes.tint_active_disabled),
           ResourceManager.getInstance().getColor(ColorRes.tint_active_enabled)
   });

   ColorStateList inactiveTint = new ColorStateList(new int[][]{
           new int[]{-android.R.attr.state_enabled},
           new int[]{android.R.attr.state_enabled}
   }, new int[]{
           ResourceManager.getInstance().getColor(ColorRes.tint_inactive_disabled),
           ResourceManager.getInstance().getColor(ColorRes.tint_inactive_enabled)
   });

   /**
    * Reset the cell. Should clear out or reset all its views.
    */
   void reset();

   /**
    * Create and setup views.
    *
    * @param inflater The layout inflater to use.
    * @param parent   view to attach to
    * @return the created {@code View}
    */
   View createView(LayoutInflater inflater, ViewGroup parent);

   /**
    * Cell text types.
    */
   enum TextType {

      /**
       * Each constant returns a color resolved once at ICell initialization.
       */
      VALID {
         @Override
         public int getColor() {
            return validColor;
         }
      }, WARNING {
         @Override
         public int getColor() {
            return WARNING_TEXT_COLOR;
         }
      }, INVALID {
         @Override
         public int getColor() {
            return INVALID_COLOR;
         }
      }, DISABLED {
         @Override
         public int getColor() {
            return DISABLED_COLOR;
         }
      }, BLACK {
         @Override
         public int getColor() {
            return BLACK_COLOR;
         }
      };

      /**
       * @return color for text type
       */
      public abstract int getColor();
   }


}
