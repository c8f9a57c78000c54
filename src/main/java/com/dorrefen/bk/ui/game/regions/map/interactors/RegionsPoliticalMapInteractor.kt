/*
 * Loads political-map tiles over the network and keeps a thread-shared list of tile keys that are
 * currently claimed. isLoading claims a key, cancelLoad frees one key and release frees them all.
 * loadMap builds a "/x_y.jtile" URL under a host the request handler picks, then routes either the
 * parsed TileChunk or the error to the given callback together with the coordinates. loadMap
 * neither checks nor changes the claimed keys, so keeping a claim and a request in step is up to
 * the caller.
 */
package com.dorrefen.bk.ui.game.regions.map.interactors

import io.reactivex.functions.Function
import java.io.InputStream
import android.util.Pair
import app.callback2.FormattedText
import app.habitat.map.TileChunk
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.net.AuthNetworkClient
import com.dorrefen.bk.net.NetworkAction
import timber.log.Timber
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

class RegionsPoliticalMapInteractor : MapLoadInteractor {
  /**
   * CopyOnWriteArrayList gives an atomic addIfAbsent, so two threads asking for the same key
   * cannot both claim it. Keys match by Pair equality, so a (3, 5) claim blocks any other (3, 5)
   * pair.
   */
  private val lockedTiles = CopyOnWriteArrayList<Pair<*, *>>()


  // Returns true when the tile was not locked yet and has been locked now.
  override fun isLoading(requestedTile: Pair<*, *>): Boolean {
    if (lockedTiles.addIfAbsent(requestedTile)) {
      Timber.tag(LOG_TAG).d("Tiles for coordinates %s is locked. Size: %d", requestedTile.toString(), lockedTiles.size)
      return true

    } else {
      Timber.tag(LOG_TAG).d("Tiles for coordinates %s is already in process. Size: %d", requestedTile.toString(), lockedTiles.size)
      return false
    }
  }

  override fun loadMap(
      rxNetHandlerFactory: RxNetHandlerFactory,
      worldWideNetworkApi: AuthNetworkClient,
      coordinates: Pair<Int, Int>,
      parseResponseFunction: Function<InputStream, TileChunk>,
      hostUrlProvider: NetworkAction.HostUrlProvider,
      responseAction: FormattedText<Pair<Int, Int>, TileChunk>,
      errorAction: FormattedText<Pair<Int, Int>, Throwable>
  ) {
    // Request setup is serialized across threads calling loadMap on the same instance.
    synchronized(this@RegionsPoliticalMapInteractor) {
      // If the factory returns no handler, nothing is requested and neither callback fires, so a
      // tile claimed through isLoading stays claimed until cancelLoad or release.
      rxNetHandlerFactory.getRequestHandler(false)?.let { rxNetHandler ->
        val gameRequest = AuthNetworkClient.createDefaultRequest()
        Timber.tag(LOG_TAG).d("Requesting tile %d_%d", coordinates.first, coordinates.second)
        // The URL is passed as a lambda taking a host type, so the handler chooses which host the
        // tile path is appended to.
        rxNetHandler.requestWithHostType(
            { buildTileUrl(hostUrlProvider, coordinates, it) },
            worldWideNetworkApi,
            gameRequest,
            parseResponseFunction,
            {deliverResponse(responseAction, coordinates, it as TileChunk)},
            {deliverError(errorAction, coordinates, it as Throwable)}
        )
      }
    }
  }

  override fun cancelLoad(requestedTile: Pair<*, *>) {
    // Removing a key that is not held does nothing, so releasing the same tile twice is harmless.
    this.lockedTiles.remove(requestedTile)
    Timber.tag(LOG_TAG).d("Tiles for coordinates %s is released. Size: %d", requestedTile.toString(), lockedTiles.size)
  }

  override fun release() {
    // After this, every tile can be claimed again by isLoading.
    lockedTiles.clear()
  }

  companion object {

    private const val LOG_TAG = "RegionsPoliticalMapInteractor"

    private fun buildTileUrl(hostUrlProvider: NetworkAction.HostUrlProvider, coordinates: Pair<*, *>, hostType: Int): String {
      // Example: host "h" with coordinates (3, 5) gives "h/3_5.jtile"; Locale.US keeps the digits
      // ASCII whatever the device locale.
      return hostUrlProvider.hostUrlFor(hostType) + String.format(Locale.US, "/%d_%d.jtile", coordinates.first, coordinates.second)
    }

    private fun deliverResponse(responseAction: FormattedText<Pair<Int, Int>, TileChunk>, coordinates: Pair<Int, Int>, tile: TileChunk) {
      responseAction.accept(coordinates, tile)
    }

    private fun deliverError(errorAction: FormattedText<Pair<Int, Int>, Throwable>, coordinates: Pair<Int, Int>, e: Throwable) {
      errorAction.accept(coordinates, e)
    }

  }
}
