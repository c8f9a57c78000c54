/*
 * A model tree for subscription client info. The client info holds one optional BkSubscription,
 * which holds string keys and an array of BkSubscriptionContent entries. Every field starts null,
 * and the matching generated extractors fill them.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkSubscriptionClientInfo {
    @JvmField
    @Extract
    var subscriptionInfo: BkSubscription? = null


    class BkSubscription {
        @Extract
        var icon: String? = null

        @Extract
        var titleLocKey: String? = null

        @Extract
        var descriptionLocKey: String? = null

        @JvmField
        @Extract
        var contents: Array<BkSubscriptionContent?>? = null

        class BkSubscriptionContent {
            @Extract
            var icon: String? = null

            @Extract
            var titleLocKey: String? = null

            @Extract
            var titleLocArgs: Array<String>? = null

            @Extract
            var descriptionLocKey: String? = null

            @Extract
            var descriptionLocArgs: Array<String>? = null
        }

    }


}
