package app.habitat.map;

/**
 * Per-habitat drawing data; -1 in ownerId or structureId means none.
 */
public class HabitatInfo {
   public int color;
   public int count;
   public int habitatType;
   public int level;
   public int ownerId;
   public int status;
   public int structureId;
}
