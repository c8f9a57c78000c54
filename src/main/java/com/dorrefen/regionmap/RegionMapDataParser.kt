/*
 * Parses a binary map response and serves tiles from an on-disk copy of its tile array.
 * loadFromResponse reads eight header sections in index order into cachedBytes, then streams the
 * following width × height × 2 bytes to a file named after mapHash. readTiles reopens that file,
 * seeks row by row and wraps each 2-byte value in a Tile. A Tile decodes region id, type and wall
 * bits from its value and can look up its six staggered-grid neighbours through a callback that
 * reruns readTiles for a single cell, so each neighbour lookup reads the cache file again.
 */
package com.dorrefen.regionmap

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.util.SparseArray
import com.dorrefen.regionmap.exception.EmptyCachedMapException
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.math.BigInteger

/**
 * Does parsing of binary map data. The header sections of the response are kept in memory,
 * the tile array that follows them is written to a cache file, from which tiles are read.
 *
 * Header sections, in bytes: 4, 4, 2, 2, 2, 2, 2, then 5 bytes for each entry counted by the
 * last 2-byte section. Each tile of the cached array takes 2 bytes.
 */
class RegionMapDataParser(
  private val context: Context,
  private val mapHash: String
) {
  
  /**
   * Header sections keyed by index 0 to 7; loadFromResponse fills them and returns this same
   * instance, so a second load overwrites the entries.
   */
  private val cachedBytes = SparseArray<ByteArray>()
  /**
   * Holds one tile value during readTiles; nested neighbour reads use the same array.
   */
  private val buffer = ByteArray(2)
  /**
   * One-cell rectangle reused for every neighbour lookup made from a Tile callback.
   */
  private val tileRect = Rect()
  
  /**
   * Turns the -1 that a readSection method returns at end of stream into an IllegalStateException;
   * any other value, including 0 for an empty section, passes through.
   */
  private fun requireValue(function: () -> Int): Int {
    val readBytes = function.invoke()
    if (readBytes == -1) {
      throw IllegalStateException("Missed bytes. Has server delivered correct map?")
    }
    
    return readBytes
  }
  
  private fun getCachedBytes(index: Int): ByteArray =
    cachedBytes[index] ?: throw IllegalStateException(
      "Not existing bytes. Has server delivered correct map?")
  
  /**
   * Reads the section as a big-endian signed number, so bytes 0x01 0x2C give 300 and 0xFF 0xFF
   * give -1; a section that was never stored throws.
   */
  private fun readCachedInt(index: Int): Int {
    val bytes = getCachedBytes(index)
    return BigInteger(bytes).toInt()
  }
  
  private fun readBytes(byteInput: BufferedInputStream, count: Int): ByteArray? {
    check(count >= 0) { "Wrong section size. Has server delivered correct map?" }
    val outputBuffer = ByteArray(count)
    // Reads until the section is full. End of stream before that gives null.
    var offset = 0
    while (offset < count) {
      val read = byteInput.read(outputBuffer, offset, count - offset)
      if (read == -1) return null
      offset += read
    }
    return outputBuffer
  }
  
  /**
   * Each readSection method stores its bytes under its own index, or null if the stream ended
   * early, and reports their size or -1 for requireValue.
   */
  private fun readSection0(byteInput: BufferedInputStream): Int {
    val bytes = readBytes(byteInput, 4)
    cachedBytes.put(0, bytes)
    return bytes?.size ?: -1
  }
  
  private fun writeMapToCache(byteInput: BufferedInputStream) {
    // Computed as Long so a large width and height cannot overflow; for example 300 and 200 give
    // 120000 bytes.
    val count = readCachedInt(3).toLong() * readCachedInt(2) * 2
    check(count >= 0) { "Wrong map size. Has server delivered correct map?" }
    // Copies in chunks of at most 8192 bytes and never asks for more than the bytes still owed, so
    // data after the array stays unread.
    val chunk = ByteArray(minOf(count, 8192L).toInt())
    var read = byteInput.read(chunk)
    // If the stream ends right after the header, no cache file is written here.
    if (read > -1) {
      val cacheFile = File(getCachePath())
      BufferedOutputStream(FileOutputStream(cacheFile)).also {
        try {
          var remaining = count
          while (read > -1 && remaining > 0) {
            it.write(chunk, 0, read)
            remaining -= read
            read = byteInput.read(chunk, 0, minOf(remaining, chunk.size.toLong()).toInt())
          }
          // A stream that ended before the full array fails here, and the catch deletes the
          // partial file so openCachedMap cannot find it.
          check(remaining == 0L) { "Missed bytes. Has server delivered correct map?" }
          CloseableUtils.flushAndClose(it)
        } catch (e: Exception) {
          runCatching { it.close() }
          cacheFile.delete()
          throw e
        }
      }
    }
  }
  
  private fun readSection3(byteInput: BufferedInputStream): Int {
    val bytes = readBytes(byteInput, 2)
    cachedBytes.put(3, bytes)
    return bytes?.size ?: -1
  }
  
  private fun readSection2(byteInput: BufferedInputStream): Int {
    val bytes = readBytes(byteInput, 2)
    cachedBytes.put(2, bytes)
    return bytes?.size ?: -1
  }
  
  private fun readSection4(byteInput: BufferedInputStream): Int {
    val bytes = readBytes(byteInput, 2)
    cachedBytes.put(4, bytes)
    return bytes?.size ?: -1
  }
  
  private fun readSection5(byteInput: BufferedInputStream): Int {
    val bytes = readBytes(byteInput, 2)
    cachedBytes.put(5, bytes)
    return bytes?.size ?: -1
  }
  
  private fun readSection6(byteInput: BufferedInputStream): Int {
    val bytes = readBytes(byteInput, 2)
    cachedBytes.put(6, bytes)
    return bytes?.size ?: -1
  }
  
  private fun readSection7(byteInput: BufferedInputStream): Int {
    // The length of section 7 depends on section 6, so section 6 must be read first; a count of 3
    // gives 15 bytes.
    val bytes = readBytes(byteInput, readCachedInt(6) * 5)
    cachedBytes.put(7, bytes)
    return bytes?.size ?: -1
  }
  
  private fun readSection1(byteInput: BufferedInputStream): Int {
    val bytes = readBytes(byteInput, 4)
    cachedBytes.put(1, bytes)
    return bytes?.size ?: -1
  }
  
  /**
   * Returns a new stream on the cache file, or null when none exists; the caller must close it.
   */
  fun openCachedMap(): InputStream? {
    val cacheFile = File(getCachePath())
    return if (cacheFile.exists()) {
      Log.d("RegionMapDataParser", "MapArray: load from device:${cacheFile.name}")
      FileInputStream(cacheFile)
    } else {
      null
    }
  }
  
  /**
   * Sections are read in index order because section 7 needs section 6 and the cache write needs
   * sections 2 and 3. The input stream is closed whether parsing succeeds or throws.
   */
  fun loadFromResponse(inputStream: InputStream): SparseArray<ByteArray> {
    val byteInput = inputStream.buffered()
    return try {
      requireValue { readSection0(byteInput) }
      requireValue { readSection1(byteInput) }
      requireValue { readSection2(byteInput) }
      requireValue { readSection3(byteInput) }
      requireValue { readSection4(byteInput) }
      requireValue { readSection5(byteInput) }
      requireValue { readSection6(byteInput) }
      requireValue { readSection7(byteInput) }
      writeMapToCache(byteInput)
      cachedBytes
    } finally {
      CloseableUtils.closeQuietly(byteInput)
    }
  }
  
  /**
   * Reads the tiles inside [rect] from the cached map array. The rectangle is shifted by the
   * origin and clamped to the map bounds.
   *
   * @throws EmptyCachedMapException if the map array is not cached.
   */
  fun readTiles(
    rect: Rect,
    mapWidth: Int,
    mapHeight: Int,
    originX: Int,
    originY: Int,
    regionsInCountries: Map<Int, Int>,
    hasFeatureCountryMapWalls: Boolean,
    shouldFindNeighbours: Boolean = true,
  ): List<Tile> {
    val tiles = mutableListOf<Tile>()
    val arrayByteInput = openCachedMap()
      ?: throw EmptyCachedMapException("Empty map. You probably have cleared the cache. Please relogin.")
    try {
      // Converts the rect to array coordinates relative to the origin; negative starts are clamped
      // to 0 and the ends to the map size.
      var yIndex = rect.top - originY
      var yTo = rect.bottom - originY
      var initialXOffset = rect.left - originX
      var finalXOffset = rect.right - originX
      if (yIndex < 0) {
        yIndex = 0
        yTo += 0
      }
      if (initialXOffset < 0) {
        initialXOffset = 0
        finalXOffset += 0
      }
      if (finalXOffset > mapWidth) {
        // rect reaches beyond the right edge of the map
        finalXOffset = mapWidth
      }
      if (yTo > mapHeight) {
        // rect reaches beyond the bottom edge of the map
        yTo = mapHeight
      }
      
      // Seeks to the first row, where each row is mapWidth tiles of 2 bytes; a short skip, such as
      // a start row past the end of the file, fails the check.
      arrayByteInput.skip(yIndex * mapWidth * 2L)
        .also { skipedBytes ->
          check(skipedBytes == yIndex * mapWidth * 2L) {
            "Wrong skipped bytes"
          }
        }
      // Each pass consumes exactly one full row: with mapWidth 10 and columns 3 until 6 it skips 6
      // bytes, reads 6 and skips 8, 20 in total.
      while (yIndex < yTo) {
        // Skip the columns left of the rect
        arrayByteInput.skip((initialXOffset * 2).toLong())
        for (mX in initialXOffset until finalXOffset) {
          // The value is converted from buffer before the Tile is built, because building it can
          // run nested readTiles calls that overwrite buffer.
          check(arrayByteInput.read(buffer) == buffer.size) {
            "Missed bytes. Has server delivered correct map?"
          }
          val tile = Tile(
            originX + mX,
            originY + yIndex,
            BigInteger(buffer).toInt(),
            shouldFindNeighbours,
            hasFeatureCountryMapWalls,
            regionsInCountries
          ) { mapX, mapY ->
            with(this.tileRect) {
              set(mapX, mapY, mapX + 1, mapY + 1)
              // The nested read passes shouldFindNeighbours false, so a neighbour does not look up
              // its own neighbours and the recursion stops after one level. It copies the rect
              // into locals at the start, so reusing tileRect for the next lookup does not disturb
              // it, and an empty clamped rect gives null.
              return@Tile readTiles(
                this,
                mapWidth,
                mapHeight,
                originX,
                originY,
                regionsInCountries,
                hasFeatureCountryMapWalls,
                shouldFindNeighbours = false
              ).firstOrNull()
            }
          }
          
          tiles.add(tile)
        }
        // Scroll to the line end
        val propertiesPartSize = 0
        val entryDataLengthBits = 16
        val regionDataLengthInBytes = (propertiesPartSize + entryDataLengthBits) / 8
        // Bytes left in the row after finalXOffset, at 2 bytes per tile.
        val counterTileOffset = (mapWidth - finalXOffset) * regionDataLengthInBytes
        arrayByteInput.skip(counterTileOffset.toLong())
          .also { skipedBytes ->
            check(skipedBytes == counterTileOffset.toLong()) {
              "Wrong skipped bytes"
            }
          }
        yIndex++
      }
    } finally {
      CloseableUtils.closeQuietly(arrayByteInput)
    }
    return tiles
  }
  
  fun getCachePath(): String {
    // The file name is keyed by mapHash, so each hash gets its own file and a repeat load with the
    // same hash overwrites it.
    return "${context.cacheDir.absolutePath}${File.separator}mapmodel-v-$mapHash"
  }
  
  companion object TileBitMath {
    /**
     * Returns the unsigned int, corresponding to part of the bits of [value], located between
     * [lowBit] and [highBit] with bounds inclusive, and shifted to the right so that all other
     * bits
     * become zero.
     *
     * @throws IllegalArgumentException if [lowBit] is greater than [highBit] + 1
     */
    private fun extractBits(value: Int, lowBit: Int, highBit: Int): Int {
      // lowBit equal to highBit + 1 gives a field length of 0, a mask of 0 and a result of 0.
      val fieldLength = (highBit - lowBit) + 1
      if (fieldLength < 0) {
        throw IllegalArgumentException("$lowBit > $highBit" + "1")
      }
      
      val bitMask = (1 shl fieldLength) - 1
      return (value ushr lowBit) and bitMask
    }
    
    /**
     * Shifts the value to the left by its own bit length.
     */
    fun Int.shiftByBitLength(): Int {
      // Bit length is the index of the highest set bit plus one, so for a positive value 4 (3
      // bits) becomes 32 and 1 becomes 2. A wall bit 2^k therefore maps to 2^(2k+1), which gives
      // each wall its own pair of bits.
      var copy = this
      var bitLength = 0
      while (copy != 0) {
        copy = copy shr 1
        bitLength++
      }
      return this shl bitLength
    }
    
    /**
     * Position is -1 for the left and 1 for the right border bit of [wallBit].
     */
    fun Int.isWallSet(wallBit: Int, position: Int): Boolean {
      // Position 1 tests the lower bit of the wall's pair and any other position tests the upper
      // one; for wall 4 these are 16 and 32.
      return this.and(wallBit.shiftByBitLength().let {
        if (position == 1) {
          it shr 1
        } else it
      }) != 0
    }
  }
  
  /**
   * One cell of the map array at absolute coordinates. Its wall name is built in init, so
   * neighbour lookups run while the Tile is being constructed.
   */
  data class Tile(
    val x: Int,
    val y: Int,
    val data: Int,
    private val shouldFindNeighbours: Boolean,
    private val featureCountryMapWalls: Boolean,
    private val regionsInCountries: Map<Int, Int>,
    private val findTile: (Int, Int) -> Tile?
  ) {
    /**
     * Example with data 837: regionId 3, regionType 1 and regionWalls 5.
     */
    val regionId: Int by lazy { TileBitMath.extractBits(data, 8, 15) }
    val regionType: Int by lazy { TileBitMath.extractBits(data, 6, 7) }
    val regionWalls: Int by lazy { TileBitMath.extractBits(data, 0, 5) }
    private val isJointWall: Boolean by lazy { hasFewWalls() }
    /**
     * Two bits per wall, set by computeWallBits; stays 0 unless neighbour finding and the feature
     * flag are both on.
     */
    var neighbourWalls: Int = 0
      private set
    var wallsName = ""
      private set
    
    init {
      // Letters follow wallNames order, so regionWalls 5 (bits 1 and 4) gives region_walls_bd.
      wallsName = "region_walls_"
      wallNames.forEach { (wallBit, name) ->
        if (wallBit.and(regionWalls) != 0) {
          wallsName += name
        }
      }
      if (shouldFindNeighbours && featureCountryMapWalls) {
        neighbourWalls = computeWallBits(x, y)
        // A joint wall gets per-wall markers from buildWallsName; otherwise a single 2 is appended
        // if any neighbour bit is set.
        wallsName = if (isJointWall) buildWallsName(neighbourWalls) else
          "$wallsName${if (neighbourWalls > 0) "2" else ""}"
      }
    }
    
    private fun hasFewWalls(): Boolean {
      // True only for region type 0 with three or more wall bits; the count continues through all
      // six keys.
      return if (regionType == 0) {
        var n = 0
        val walls = regionWalls
        wallNames.keys.forEach {
          if (it.and(walls) > 0) {
            n++
            if (n > 2) {
              return@forEach
            }
          }
        }
        n > 2
      } else false
    }
    
    /**
     * For each set wall, compares the countries of the tiles on its two sides. leftWall is the
     * next bit up, with 32 wrapping to 1, and rightWall is the next bit down. A missing tile or an
     * unmapped region counts as -1. When the two differ, the wall's upper bit is set if the left
     * country is positive and its lower bit if the right one is.
     */
    private fun computeWallBits(x: Int, y: Int): Int {
      var wallBorders = 0
      if (regionType == 0) {
        val walls = regionWalls
        val neighboursCheckOrder = intArrayOf(32, 16, 8, 4, 2, 1)
        neighboursCheckOrder.forEach { wall ->
          if (walls.and(wall) > 0) {
            val leftWall = when (wall) {
              1 -> 2
              2 -> 4
              4 -> 8
              8 -> 16
              16 -> 32
              32 -> 1
              else -> wall shl 1
            }
            val rightWall = when (wall) {
              1 -> 32
              2 -> 1
              4 -> 2
              8 -> 4
              16 -> 8
              32 -> 16
              else -> wall shr 1
            }
            val nLeft = findNeighbour(leftWall, x, y)?.let {
              regionsInCountries[it.regionId]
            } ?: -1
            
            val nRight = findNeighbour(rightWall, x, y)?.let {
              regionsInCountries[it.regionId]
            } ?: -1
            if (nLeft != nRight) {
              val bit = wall.shiftByBitLength()
              if (nLeft > 0) {
                wallBorders = wallBorders or bit
              }
              if (nRight > 0) {
                wallBorders = wallBorders or (bit shr 1)
              }
            }
          }
        }
      }
      return wallBorders
    }
    
    // Rows are staggered, so the diagonal neighbours depend on whether the row is odd.
    private fun findNeighbour(position: Int, x: Int, y: Int): Tile? {
      // At y 2, position 1 looks at (x, 1); at y 3 it looks at (x + 1, 2).
      val xOffset = if (y.and(1) > 0) 0 else -1
      return when (position) {
        1 -> findTileAt(x + xOffset + 1, y - 1)
        2 -> findTileAt(x + 1, y)
        4 -> findTileAt(x + xOffset + 1, y + 1)
        8 -> findTileAt(x + xOffset, y + 1)
        16 -> findTileAt(x - 1, y)
        32 -> findTileAt(x + xOffset, y - 1)
        else -> null
      }
    }
    
    /**
     * Uses the same letters as init, but puts a 2 after each wall whose pair of bits in
     * neighbourWalls has either bit set.
     */
    private fun buildWallsName(neighbourWalls: Int): String {
      var wallsName = "region_walls_"
      wallNames.forEach { (wallBit, name) ->
        if (wallBit.and(regionWalls) != 0) {
          wallsName += name
          if (neighbourWalls.isWallSet(wallBit, -1) || neighbourWalls.isWallSet(wallBit, 1)) {
            wallsName += "2"
          }
        }
      }
      return wallsName
    }
    
    /**
     * Compares only x, y and data, so tiles from separate reads of one cell are equal even though
     * each holds its own lookup function and flags.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      
      other as Tile
      
      if (x != other.x) return false
      if (y != other.y) return false
      if (data != other.data) return false
      return true
    }
    
    /**
     * Uses the same three fields as equals, so equal tiles hash alike.
     */
    override fun hashCode(): Int {
      var result = x
      result = 31 * result + y
      result = 31 * result + data
      return result
    }
    
    companion object {
      /**
       * Insertion order fixes the letter order in wall names, starting with 32.
       */
      private val wallNames = linkedMapOf(
        32 to "a",
        1 to "b",
        2 to "c",
        4 to "d",
        8 to "e",
        16 to "f")
    }
    
    /**
     * An IndexOutOfBoundsException from the lookup counts as no neighbour.
     */
    private fun findTileAt(x: Int, y: Int): Tile? {
      return try {
        findTile(x, y)
      } catch (e: IndexOutOfBoundsException) {
        null
      }
    }
  }
}
