package app.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.SparseArray;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.common.IDeviceProfile.MemorySpec;

import android.content.res.Resources;

/**
 * Sprite helpers of the maps. Sprites are decoded at half size on devices with less than normal
 * memory; {@link #getDrawScale} tells the size they were decoded at, and {@link #drawBitmap}
 * scales them back so every sprite covers the same map area on every device.
 */
public final class HabitatSprites {

    /** Map tiles are 256 px wide and 192 px tall; rows are 96 px apart. */
    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 192;

    /** Number of drawn variants of the empty ground tile. */
    private static final int GROUND_VARIANTS = 1;

    private final Resources resources;
    private final byte[] tempStorage = new byte[16384];
    private Bitmap[] groundTiles;
    private Bitmap[] landscapeTiles;
    private final SparseArray<Bitmap> habitatBitmaps = new SparseArray<>();

    public HabitatSprites(Resources resources) {
        this.resources = resources;
    }

    /**
     * The sprite of a habitat tile: the ground variant, the habitat's sprite variant, the map mode
     * and whether the habitat is free all select it.
     */
    public static int getSpriteIndex(int groundVariant, int spriteVariant, boolean landscapeMode, boolean free) {
        int index = spriteVariant * 4 + (landscapeMode ? 2 : 0) + (free ? 1 : 0);
        return index * GROUND_VARIANTS + groundVariant;
    }

    /**
     * The empty ground tiles, one per variant, drawn once and kept until {@link #clear()}.
     * Placeholder art (map_ground_tile, map_ground_tile_n): one solid diamond per tile. Null entries when it cannot be decoded.
     */
    public Bitmap[] getTerrainBitmaps(ImageLoader imageLoader, Resources resources, boolean landscapeMode) {
        Bitmap[] tiles = landscapeMode ? landscapeTiles : groundTiles;
        if (tiles == null) {
            tiles = new Bitmap[GROUND_VARIANTS];
            for (int i = 0; i < GROUND_VARIANTS; i++) {
                tiles[i] = createTile(imageLoader, resources != null ? resources : this.resources,
                        landscapeMode ? R.drawable.map_ground_tile_n : R.drawable.map_ground_tile);
            }
            if (landscapeMode) {
                landscapeTiles = tiles;
            } else {
                groundTiles = tiles;
            }
        }
        return tiles;
    }

    /**
     * The sprite of the habitat: its type's map icon, scaled to a tile and kept per sprite index
     * and type until {@link #clear()}. Null when it cannot be decoded.
     */
    public Bitmap getHabitatBitmap(ImageLoader imageLoader, Resources resources, int sprite, PublicHabitat habitat) {
        final PublicHabitat.Type.PublicType type = habitat.getPublicType();
        final int key = sprite * PublicHabitat.Type.PublicType.values().length + type.ordinal();
        Bitmap bitmap = habitatBitmaps.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            final Bitmap icon = decodeBitmap(imageLoader, resources != null ? resources : this.resources,
                    type.res.mapIconRes(), tempStorage);
            if (icon == null) {
                return null;
            }
            final int size = Math.round(TILE_HEIGHT * getDrawScale(imageLoader));
            bitmap = Bitmap.createScaledBitmap(icon, size, size, true);
            if (bitmap != icon) {
                recycle(icon);
            }
            habitatBitmaps.put(key, bitmap);
        }
        return bitmap;
    }

    /** Frees every kept tile and sprite; they are made again when next asked for. */
    public void clear() {
        recycleAll(groundTiles);
        recycleAll(landscapeTiles);
        groundTiles = null;
        landscapeTiles = null;
        for (int i = 0; i < habitatBitmaps.size(); i++) {
            recycle(habitatBitmaps.valueAt(i));
        }
        habitatBitmaps.clear();
    }

    private static void recycleAll(Bitmap[] bitmaps) {
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                recycle(bitmap);
            }
        }
    }

    private Bitmap createTile(ImageLoader imageLoader, Resources resources, int resId) {
        final float scale = getDrawScale(imageLoader);
        final Bitmap art = decodeBitmap(imageLoader, resources, resId, tempStorage);
        if (art == null) {
            return null;
        }
        final Bitmap tile = Bitmap.createScaledBitmap(art, Math.round(TILE_WIDTH * scale), Math.round(TILE_HEIGHT * scale), true);
        if (tile != art) {
            recycle(art);
        }
        return tile;
    }

    /** 1 when sprites are decoded at full size, 0.5 when they are decoded at half size. */
    public static float getDrawScale(ImageLoader imageLoader) {
        return imageLoader == null || imageLoader.supportsMemory(MemorySpec.NORMAL) ? 1f : 0.5f;
    }

    /**
     * Decodes a drawable with the given scratch buffer, at the size {@link #getDrawScale} names.
     * Null when the resource cannot be decoded.
     */
    public static Bitmap decodeBitmap(ImageLoader imageLoader, Resources resources, int resId, byte[] tempStorage) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = tempStorage;
        options.inSampleSize = getDrawScale(imageLoader) < 1f ? 2 : 1;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /** Draws the sprite with its top left corner at (x, y), scaled back to full size. */
    public static void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y, ImageLoader imageLoader) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        final float scale = getDrawScale(imageLoader);
        if (scale == 1f) {
            canvas.drawBitmap(bitmap, x, y, null);
        } else {
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(1f / scale, 1f / scale);
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            canvas.restore();
        }
    }

    /** Frees a sprite that is no longer drawn. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
