package com.mopub.mobileads;

/** Stand-in for the MoPub ads SDK (ad services are not rebuilt here): the Amazon adapter's app id setting. No Amazon ad is ever requested. */
public class AmazonInterstitial {
    public static String amazonAppId;
}
