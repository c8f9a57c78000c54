package com.unity3d.mediation;

/** Stand-in for the Unity LevelPlay mediation SDK (ad services are not rebuilt here): why an ad failed to load or show. No ad is loaded here. */
public class LevelPlayAdError {
}
