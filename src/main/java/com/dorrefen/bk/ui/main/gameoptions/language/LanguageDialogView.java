/*
 * Dialog-side contract for picking a language: it takes the current locale, the language names
 * with a preselected index and later selection changes, reports whether the choice was confirmed,
 * and shows a confirm dialog by id.
 */
package com.dorrefen.bk.ui.main.gameoptions.language;

import android.content.DialogInterface;

import mvp.MvpView;

import loading.LoadingIndicator;

import java.util.Locale;

import dialog.DialogArgs;

public interface LanguageDialogView extends MvpView, LoadingIndicator {

    void setLocale(Locale current);

    void setLanguageNames(String[] isoLanguages, int itemSelected);

    void setSelectedItem(int position, int current);

    Boolean isConfirmed();

    void dismiss();

    void showDialog(int id, DialogArgs args, DialogInterface.OnClickListener confirmListener);

}
