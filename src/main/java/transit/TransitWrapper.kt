package transit

import android.util.SparseIntArray

import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.habitat.Transit

/**
 * One movement row of a building's exchange list: the resources or units a transit carries, and
 * its icon as seen from a given habitat.
 */
class TransitWrapper(private val transit: Transit) {

    fun getResourceCounts(): SparseIntArray? = transit.getResourceCounts()

    fun getUnitCounts(): SparseIntArray? = transit.getUnitCounts()

    fun iconFor(habitat: PublicHabitat): Int = transit.getTransitIcon(habitat.getPublicType(), habitat.getId2())
}
