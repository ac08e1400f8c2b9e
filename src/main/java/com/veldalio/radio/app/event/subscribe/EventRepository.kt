package com.veldalio.radio.app.event.subscribe

/**
 * Each subscribe flag subscribes when true and unsubscribes when false, for the given topic or id.
 */
interface EventRepository {

    /**
     * Bruker liker eller avliker et podcast element
     */

    fun changesPodcastFavoritesSubscription(id: String, subscribe: Boolean)

    /**
     * Avslutter abonnement på alle elementer
     */
    fun unsubscribeAllElements()

    fun changesNewsSubscription(subscribe: Boolean)

    fun changesPollSubscription(subscribe: Boolean)

    fun changesChannelSubscription(id: String, subscribe: Boolean)

    fun changesPodcastSubscription()

    fun parseAudiences(listOfAudiences: List<String>)

    fun changesSubscription()

}
