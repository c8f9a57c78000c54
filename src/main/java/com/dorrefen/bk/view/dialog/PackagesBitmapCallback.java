/*
 * Acts as a Picasso Target: when the image loads, it becomes the dialog root view's background and
 * then the views are bound. On failure the views are bound without a background, so bindViews runs
 * after either outcome.
 */
package com.dorrefen.bk.view.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.log.Logger;

public final class PackagesBitmapCallback implements Target {

    final BaseDialog dialog;

    PackagesBitmapCallback(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        Logger.tag("BkAbstractPackagesDialog").warn("onBitmapFailed");
        dialog.bindViews();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        Logger.tag("BkAbstractPackagesDialog").debug("onPrepareLoad");

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The bitmap is wrapped with the dialog's resources so it is scaled for the screen
        // density.
        dialog.getRootView().setBackground(new BitmapDrawable(dialog.getContext().getResources(), bitmap));
        dialog.bindViews();
    }
}
