/*
 * Builds the three analytics events sent by the gold pop-up flow. Each factory passes its own code
 * to AnalyticsEventBuilder.create and attaches the source as context and the session id as
 * identifier. The two purchase events also attach the product id.
 */
package com.dorrefen.bk.pay

import analytics.AnalyticsEventBuilder
import tracking.AnalyticsEvent
import com.dorrefen.bk.model.server.Product

abstract class PurchaseEvents {
  companion object TrackingFactory {
    fun createPurchaseStartEvent(source: String, product: Product, sessionId: String?): AnalyticsEvent {
      return AnalyticsEventBuilder.create(1)
        .withPackageId(product.id)
        .withIdentifier(sessionId)
        .withContext(source)
        .build()
    }

    /**
     * Attaches only the source and session id, with no package id.
     */
    fun createPopUpShownEvent(source: String, sessionId: String?): AnalyticsEvent? {
      return AnalyticsEventBuilder.create(0)
        .withContext(source)
        .withIdentifier(sessionId)
        .build()
    }

    fun createPurchaseCompletedEvent(source: String, product: Product, sessionId: String?): AnalyticsEvent {
      return AnalyticsEventBuilder.create(2)
        .withPackageId(product.id)
        .withIdentifier(sessionId)
        .withContext(source)
        .build()
    }
  }
}
