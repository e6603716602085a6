/*
 * Holds one listener for the narration speed panel and builds the fixed option lists for playback
 * speed and sleep timer. Callers register with addCallBack before applySpeed or cancelSpeed, which
 * forward taps to that listener.
 */
package com.rentalio.bookreader.views.audiobook.controllers

import android.graphics.Color
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel

object HDNarrationSpeedController {

    /**
     * Calling applySpeed or cancelSpeed before addCallBack throws
     * UninitializedPropertyAccessException; a later addCallBack replaces the earlier listener.
     */
    private lateinit var speedNarrationCallBack: IHDNarrationSpeedCallBack

    fun addCallBack(speedCallBack: IHDNarrationSpeedCallBack) {
        this.speedNarrationCallBack = speedCallBack
    }

    fun applySpeed(speedPosition: Int) {
        speedNarrationCallBack.didTapOnApply(speedPosition)
    }


    fun cancelSpeed() {
        speedNarrationCallBack.didTapOnCancelSpeed()
    }

    fun initializer(currentSpeed: Float, color: Color) {

    }

    private val narrationSpeedList = ArrayList<AudioNarrationSpeedModel>()
    private val sleepTimerModesList = ArrayList<AudioSleepTimerModel>()

    /**
     * Clearing before refilling keeps repeated calls from duplicating entries, but the same list
     * instance is returned, so a caller's copy is reset on the next call.
     */
    fun getAudioNarrationSpeedList(): ArrayList<AudioNarrationSpeedModel> {
        narrationSpeedList.clear()
        narrationSpeedList.add(AudioNarrationSpeedModel("0.5x", 0.5f))
        narrationSpeedList.add(AudioNarrationSpeedModel("0.8x", 0.8f))
        narrationSpeedList.add(AudioNarrationSpeedModel("1x", 1f))
        narrationSpeedList.add(AudioNarrationSpeedModel("1.2x", 1.2f))
        narrationSpeedList.add(AudioNarrationSpeedModel("1.5x", 1.5f))
        narrationSpeedList.add(AudioNarrationSpeedModel("2x", 2.0f))
        narrationSpeedList.add(AudioNarrationSpeedModel("3x", 3f))
        return narrationSpeedList
    }

    fun getSleepTimerModeList(): ArrayList<AudioSleepTimerModel> {
        sleepTimerModesList.clear()
        sleepTimerModesList.add(AudioSleepTimerModel("Sleep mode off", 0))
        sleepTimerModesList.add(AudioSleepTimerModel("15 min", 15))
        sleepTimerModesList.add(AudioSleepTimerModel("30 min", 30))
        sleepTimerModesList.add(AudioSleepTimerModel("45 min", 45))
        // Custom carries -1 instead of a minute count, while 0 pairs with the off entry.
        sleepTimerModesList.add(AudioSleepTimerModel("Custom", -1))
        return sleepTimerModesList
    }
}
