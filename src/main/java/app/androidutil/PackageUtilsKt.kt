/*
 * Reports whether any installed application has exactly the given package name.
 */
package app.androidutil

import android.content.Context

fun Context.isPackageInstalled(packageName: String): Boolean {
	val pm = packageManager
	val applications = pm.getInstalledApplications(0)
	return applications.any {
		it.packageName == packageName
	}
}
