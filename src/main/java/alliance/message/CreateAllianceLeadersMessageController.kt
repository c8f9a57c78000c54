/*
 * Plugs the alliance-leaders presenter into the generic create-message screen and installs an
 * alliance-leaders section titled with the given string.
 */
package alliance.message

import app.forum.compose.CreateMessageContract
import app.forum.compose.CreateMessageFragment

class CreateAllianceLeadersMessageController : CreateMessageFragment() {
    override fun showTextInput(allianceSystemId: String?) {
        CreateAllianceLeadersMessageSection(allianceSystemId) { isChecked ->
            updateSetting(isChecked!!)
        }.also {
            textSection = it
        }.let { contentHelper.setSections(it) }
    }

    private fun updateSetting(isChecked: Boolean) {
        // Tints the send FAB (id 2) while the input is valid, as CreateMessageFragment.showResult does.
        contentHelper.setTinted(2, isChecked)
    }

    override fun createPresenter(): CreateMessageContract {
        return AllianceLeadersMessagePresenter()
    }
}
