/*
 * Holds one medal's fields, which default to -1 or an empty string until loadFrom copies them from
 * server data; only selection and imageUrl can be set from outside.
 */
package regions

import com.dorrefen.bk.model.server.BkServerAllianceMedalData

class MedalSnapshot {
    var name: String = ""
        private set
    var medalId = -1
        private set
    var rank = -1
        private set
    var points = -1
        private set
    private var description = ""
    var selection = -1
    var imageUrl = ""

    fun loadFrom(src: BkServerAllianceMedalData) {
        medalId = src.medalCount
        name = src.allianceMedalId
        points = src.resourceId
        description = src.key
        rank = src.value
    }
}
