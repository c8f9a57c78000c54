package com.unity3d.mediation;

/** Stand-in for the Unity LevelPlay mediation SDK (ad services are not rebuilt here): details of a loaded ad. No ad is loaded here. */
public class LevelPlayAdInfo {
}
