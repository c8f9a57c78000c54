/*
 * Lifecycle-aware language view that also takes action callbacks; it shows a language by its code
 * and applies a chosen language model with the given resource provider, resources and locale.
 */
package com.dorrefen.bk.ui.main.gameoptions.language;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import android.content.res.Resources;

import app.view.lifecycle.ViewLifecycle;

import java.util.Locale;

import locale.LanguageModel;
import app.translation.ResourceProvider;

public interface LanguageView extends ViewLifecycle, ActionCallback, ActionCallbackBase {

    void showLanguage(String langCode);

    void applyLanguage(LanguageModel language, ResourceProvider resourceProvider, Resources resources, Locale locale);
}
