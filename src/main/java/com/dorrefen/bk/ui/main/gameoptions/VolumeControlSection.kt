/*
 * Builds a two-row section with sliders for music and sound volume, starting from levels read from
 * preferences. Each row converts between a float level from 0.0 to 1.0 and a slider position from
 * 0 to 10. On change, the row stores the new level and posts a VolumeChangedEvent on the default
 * EventBus, with 0 from the music row and 1 from the sound row. Nothing here writes the levels
 * back to preferences; they are only read at construction.
 */
package com.dorrefen.bk.ui.main.gameoptions

import android.content.Context
import androidx.annotation.StringRes
import org.greenrobot.eventbus.EventBus
import events.VolumeChangedEvent
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell
import game.text.StringUtils

internal class VolumeControlSection(
    private val group: SoundOption.Group,
    preferences: PreferenceStore
) : Section() {

    companion object VolumeSectionCompanion

    /**
     * List order is display order; getItem and bindCell index it directly by position.
     */
    private val rows = ArrayList<VolumeSectionRow>()

    init {

        // Levels are read once here; the 1.0f passed with each key matches slider position 10.
        val musicLevel = preferences.getFloat("PREF_KEY_MUSIC_VOLUME_LEVEL", 1.0f)
        val soundLevel = preferences.getFloat("PREF_KEY_SOUND_VOLUME_LEVEL", 1.0f)

        // Music is added first, so position 0 is the music row and position 1 is the sound row.
        rows.add(MusicVolumeRow(musicLevel))
        rows.add(SoundVolumeRow(soundLevel))
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        rows[position].bindCell(cell, position, context)
    }

    override fun getItem(position: Int) = rows[position].value

    @StringRes
    override fun headerResId() = group.getName()

    override fun itemCount2() = rows.size

    override fun cellClass(position: Int) = ResourceCell::class.java

    override fun sectionName() = "VolumeControlSection"


    private interface VolumeSectionRow {
        val value: Any
        fun bindCell(cell: ICell, position: Int, context: Context?)
    }

    private class SoundVolumeRow constructor(private var soundVolume: Float) : VolumeSectionRow {
        /**
         * The value is formatted with the raw float level, such as 0.4, not the slider position.
         */
        override val value: String
            get() = StringUtils.formatPath2(StringIds.soundVolumeLabel, soundVolume)

        override fun bindCell(cell: ICell, position: Int, context: Context?) {
            // Works only because cellClass returns ResourceCell for every position.
            val cellItem = cell as ResourceCell
            cellItem.initializeListeners2()
            cellItem.showHintResource(StringIds.soundVolumeLabel)
            cellItem.setRangeWithStep(0, 10, 1)
            // Level to position truncates: 0.75 * 10 = 7.5 becomes 7, so a level between tenths is
            // shown rounded down.
            cellItem.setValue((soundVolume * 10).toInt())
            cellItem.setThumbDrawable(DrawableIds.soundVolumeIcon)
            cellItem.setValueListenerWithDelay { onVolumeChanged(it as Int) }
        }

        private fun onVolumeChanged(progress: Int) {
            // Position to level: slider position 4 gives 0.4, which the row keeps so that value
            // and a later rebind use the new level.
            soundVolume = progress / 10.0f
            EventBus.getDefault().post(VolumeChangedEvent(1, soundVolume))
            // Only the sound row plays this feedback sound after posting; music changes post the
            // event without it.
            SoundManager.playVolumeChange()
        }
    }

    private class MusicVolumeRow constructor(private var musicVolume: Float) : VolumeSectionRow {
        override val value: String
            get() = StringUtils.formatPath2(StringIds.musicVolumeLabel, musicVolume)

        override fun bindCell(cell: ICell, position: Int, context: Context?) {
            val cellItem = cell as ResourceCell
            cellItem.initializeListeners2()
            cellItem.showHintResource(StringIds.musicVolumeLabel)
            cellItem.setRangeWithStep(0, 10, 1)
            cellItem.setValue((musicVolume * 10).toInt())
            cellItem.setThumbDrawable(DrawableIds.musicVolumeIcon)
            cellItem.setValueListenerWithDelay { onVolumeChanged(it as Int) }
            cellItem.setContentVisible(true, false)
        }

        private fun onVolumeChanged(progress: Int) {
            musicVolume = progress / 10.0f
            // Posts 0 where the sound row posts 1, so receivers can tell the two sliders apart.
            EventBus.getDefault().post(VolumeChangedEvent(0, musicVolume))
        }
    }
}
