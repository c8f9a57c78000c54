package ui.goldpopup

/**
 * A gold pop-up that a screen keeps so that it can close it again, for example when its view goes
 * away.
 */
interface PopUpController {

    fun show()

    fun hide()
}
