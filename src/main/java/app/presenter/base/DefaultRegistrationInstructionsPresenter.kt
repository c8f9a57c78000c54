/*
 * Tracks the current step of a five-step illustrated guide and sends the step, the total and the
 * step's image URL to the attached view whenever something changes. setListener supplies the
 * resources and a locale-derived language, then shows the first image. onStart moves one step
 * forward and onStop one step back. Updates made while no view is attached are dropped.
 */
package app.presenter.base

import mvp.MvpView
import app.resources.ResourceIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.localehelper.LocaleHelper
import java.util.Locale

class DefaultRegistrationInstructionsPresenter: BaseView {

    companion object {
        private val SUPPORTED_LANGUAGES = arrayListOf(
            "DE", "en", "ES", "FR", "IT", "PT", "RU"
        )
    }

    private var step = 1
    private var resManager: ResourceManager? = null
    private var view: StatusView? = null
    private var language = "en"

    override fun onStart() {
        step++

        updateImage()
    }

    private fun updateImage() {
        val baseUrl = resManager?.getString(StringIds.guide_images_base_url)
        val deviceType = if (resManager?.getBoolean2(ResourceIds.ID) == true) "tablet" else "phone"
        // Example: step 2 on a tablet in English gives
        // <base><path>/android/tablet/en/guide_step_2.png, with the whole string lowercased.
        val fileName = "$baseUrl${resManager?.getString(StringIds.guide_images_path)}/android/$deviceType/$language/guide_step_$step.png"
            .lowercase(Locale.ROOT)

        view?.showMessage(
            step,
            5,
            fileName
        )
    }

    override fun onStop() {
        step--

        updateImage()
    }

    override fun setListener(resManager: ResourceManager) {
        this.resManager = resManager

        this.language = LocaleHelper.codeFromLocale(Locale.getDefault())

        if (!SUPPORTED_LANGUAGES.contains(this.language)) {
            this.language = "en"
        }

        updateImage()
    }

    fun setView(view: StatusView?) {
        this@DefaultRegistrationInstructionsPresenter.view = view
    }

    override fun attachObserver(view: MvpView?) {
        setView(view as StatusView?)
    }

    override fun onDestroyView() {
        this.view = null
    }
}
