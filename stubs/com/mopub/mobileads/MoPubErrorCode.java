package com.mopub.mobileads;

/** Stand-in for the MoPub ads SDK (ad services are not rebuilt here): why an ad failed. */
public enum MoPubErrorCode {
    NO_FILL
}
