package com.ironsource.mediationsdk.adunit.adapter.utility;

/** Stand-in for the IronSource mediation SDK (ad services are not rebuilt here): details of a shown ad. No ad is ever shown here. */
public class AdInfo {
}
