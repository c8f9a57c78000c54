package container;

import host.ActivityHost;

/**
 * An activity that hosts the game's screens: it is their ActivityHost.
 */
public interface ActivityContainer extends ActivityHost {
}
