/*
 * Holds one integer resource id, assigned in the static initializer.
 */
package app.resources;

public abstract class ResourceIds {
   public static final int ID;

   static {
      ID = 2131034125;
   }
}
