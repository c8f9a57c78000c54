/*
 * Implements MapSelectionListener by sending a tap as a network map request, and by answering
 * drags and long presses with a local tile lookup from RegionMapDataManager. Two atomic flags act
 * as one-shot signals: onSelectionCleared and markPending raise them, and hasSelection and
 * isDragging read and lower them, so each raise is reported true once. Both flags start true, so
 * the first poll of each returns true.
 */
package com.dorrefen.bk.ui.game.regions.map.interactors

import android.graphics.Rect
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.net.NetworkApi
import app.log.Logger
import regionsmap.RegionMapDataManager
import app.net.parse.RxNetHandlerFactory
import java.util.concurrent.atomic.AtomicBoolean

class RegionsMapInteractor(private val regionMapDataManager: RegionMapDataManager) : MapSelectionListener {

    private val pendingRefresh: AtomicBoolean = AtomicBoolean(true)

    private val pendingLoad: AtomicBoolean = AtomicBoolean(true)

    private var session: Session? = null
    /**
     * Shared by onRegionDragged and onRegionLongPressed and overwritten on each call; no other
     * method here reads it.
     */
    private val requestRect = Rect()

    override fun onRegionTapped(
        rxNetHandlerFactory: RxNetHandlerFactory,
        screenSize: Rect,
        responseAction: Action,
        throwableAction: ResultCallback<Any?>
    ) {

        // If no handler is returned, the request is skipped and neither action runs.
        val handler = rxNetHandlerFactory.getRequestHandler(false)

        // Both outcomes raise the refresh flag. Success runs responseAction before raising it;
        // failure raises it before passing on the error.
        handler?.requestBkResponse(
            NetworkApi.mapRequest(screenSize),
            {
                responseAction.call()
                onSelectionCleared()
            },
            {
                onSelectionCleared()
                throwableAction.onResult(it)
            },
            false
        )
    }

    override fun onRegionSelected(session: Session) {
        this.session = session
    }

    override fun onRegionDragged(rxNetHandlerFactory: RxNetHandlerFactory, x: Int, y: Int, responseAction: ResultCallback<Any?>, throwableAction: ResultCallback<Any?>) {

        // Turns a grid cell into a 32-unit square: x=2, y=3 gives the rect (64, 96, 96, 128).
        val xx = x * 32
        val yy = y * 32

        requestRect.set(xx, yy, xx + 32, yy + 32)

        // If the lookup throws, the empty list is still delivered and the load flag is still
        // raised.
        var data: List<Any> = emptyList()
        try {
            data = regionMapDataManager.getTilesIn(requestRect)
        } catch (e: Exception) {
            Logger.tag("RegionsMapInteractor").error(e)
        }

        responseAction.onResult(data)

        markPending()
    }

    override fun onRegionLongPressed(
        rxNetHandlerFactory: RxNetHandlerFactory, screenSize: Rect, responseAction: ResultCallback<Any?>,
        throwableAction: ResultCallback<Any?>
    ) {
        // Left and top round toward zero to a multiple of 8, with -3 giving 0. Right becomes right
        // + 8 - (right - l) % 8: left=5, right=21 gives l=0, r=24, and right=16 with l=0 also
        // gives 24.
        val l = screenSize.left - screenSize.left % 8
        val t = screenSize.top - screenSize.top % 8
        val r = l + (screenSize.right - l) + 8 - (screenSize.right - l) % 8
        val b = t + (screenSize.bottom - t) + 8 - (screenSize.bottom - t) % 8

        requestRect.set(l, t, r, b)

        var data: List<Any> = emptyList()
        try {
            data = regionMapDataManager.getTilesIn(requestRect)
        } catch (e: Exception) {
            Logger.tag("RegionsMapInteractor").error(e)
        }

        responseAction.onResult(data)

        markPending()
    }

    override fun onSelectionCleared() {
        pendingRefresh.set(true)
    }

    override fun hasSelection(): Boolean {
        return pendingRefresh.getAndSet(false)
    }

    override fun isDragging(): Boolean {
        return pendingLoad.getAndSet(false)
    }

    fun markPending() {
        pendingLoad.set(true)
    }
}
