package views

import android.app.Dialog
import android.view.View
import androidx.annotation.IdRes

/**
 * The dialog's view with the given id, typed as the caller expects.
 */
fun <T : View> Dialog.findView(@IdRes id: Int): T = findViewById<T>(id)!!
