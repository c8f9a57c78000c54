/*
 * Wraps an AnalyticsEvent.Builder so that an event is assembled through chained calls, each of
 * which puts one attribute and returns the same builder. Instances come only from Factory.create,
 * which fixes the event type, and build() rejects any event that lacks a context attribute.
 */
package analytics

import tracking.AnalyticsEvent

class AnalyticsEventBuilder private constructor(private val factory: AnalyticsEvent.Builder) {
    fun build(): AnalyticsEvent {
        val customEvent = factory.build()
        // The check runs on the built event, so withContext may be called at any point before
        // build.
        if (customEvent.attributes["context"] == null) {
            throw IllegalStateException("context attribute is mandatory")
        }

        return customEvent
    }

    fun withContext(context: String): AnalyticsEventBuilder {
        factory.put("context", context)
        return this
    }

    fun withPackageId(packageId: String): AnalyticsEventBuilder {
        factory.put("package_id", packageId)
        return this
    }

    fun withIdentifier(identifier: String?): AnalyticsEventBuilder {
        if (identifier != null) {
            factory.put("identifier", identifier)
        }
        return this
    }


    companion object Factory {
        fun create(type: Int): AnalyticsEventBuilder {
            return AnalyticsEventBuilder(AnalyticsEvent.Builder.create(type))
        }
    }
}
