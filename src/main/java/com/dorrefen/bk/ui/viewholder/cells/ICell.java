package com.dorrefen.bk.ui.viewholder.cells;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
           warningColor = ResourceManager.getInstance().getColor(ColorRes.text_warning),
           invalidColor = ResourceManager.getInstance().getColor(ColorRes.text_invalid),
           blackColor = ResourceManager.getInstance().getColor(ColorRes.text_black),
           disabledColor = ResourceManager.getInstance().getColor(ColorRes.text_disabled);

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
            return warningColor;
         }
      }, INVALID {
         @Override
         public int getColor() {
            return invalidColor;
         }
      }, DISABLED {
         @Override
         public int getColor() {
            return disabledColor;
         }
      }, BLACK {
         @Override
         public int getColor() {
            return blackColor;
         }
      };

      /**
       * @return color for text type
       */
      public abstract int getColor();
   }


}
