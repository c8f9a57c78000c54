/*
 * Joins two ints into an underscore key, so 7 and 2 give "7_2".
 */
package artifacts;

public abstract class ArtifactKeys {

    public static String key(int artifactID, int representationIndex) {
        return artifactID + "_" + representationIndex;
    }
}
