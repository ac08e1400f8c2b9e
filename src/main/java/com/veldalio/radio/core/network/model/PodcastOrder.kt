/*
 * A filter option pairing its title with an ascending or descending order.
 */
package com.veldalio.radio.core.network.model

class PodcastOrder(title: String, val order: Order) :
    PodcastFilterOption(title = title) {

    enum class Order {
        ASC,
        DESC
    }
}
