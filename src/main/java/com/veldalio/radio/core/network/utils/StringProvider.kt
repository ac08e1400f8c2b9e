/*
 * Returns display strings by key from two tables. Fixed texts come from one table, and templated
 * texts come from a table of functions filled with the call's arguments. Neither lookup throws for
 * a missing key; both return an error text that names the key. A key placed in the wrong table
 * therefore shows that error text.
 */
package com.veldalio.radio.core.network.utils

object StringProvider {

    /**
     * Only the single-argument get reads these keys. Because this is built with mapOf, a repeated
     * key would keep only its last text.
     */
    private val staticStrings: Map<StringProviderKey, String> = mapOf(
        StringProviderKey.WELCOME to "Velkommen tilbake!",
        StringProviderKey.ERROR to "An error occurred.",
        StringProviderKey.REGISTER_TITLE to "Registrer deg",
        StringProviderKey.NEW_EPISODES to "Nye episoder",
        StringProviderKey.ALL_EPISODES to "Alle episoder",
        StringProviderKey.FINISHED_EPISODES to "Spilte",
        StringProviderKey.UNFINISHED_EPISODES to "Uspilte",
        StringProviderKey.DOWNLOADED_EPISODES to "Lastet ned",
        StringProviderKey.ANNOUNCEMENT_PREFERENCE_TITLE to "Annonsepreferanser",
        StringProviderKey.QUESTION_ANNOUNCEMENT_HEADER_TITLE to "Hjelp oss bli bedre",
        StringProviderKey.QUESTION_ANNOUNCEMENT_TITLE to "Svar på raske spørsmål om musikk, annonser eller innholdet vårt noen få ganger i året",
        StringProviderKey.CHANNEL_CHOICE_HEADER_TITLE to "Velg kanaler du ønsker varsler fra",
        StringProviderKey.GET_NOTIFICATION_NEWS_HEADER_TITLE to "Nyheter",
        StringProviderKey.GET_NOTIFICATION_NEWS_TITLE to "Motta nyhetsvarsler fra P4-nyhetene",
        StringProviderKey.GET_NOTIFICATION_PODCAST_HEADER_TITLE to "Podkast",
        StringProviderKey.GET_NOTIFICATION_PODCAST_TITLE to "Motta varsel ved ny episode fra podkaster du følger",
        StringProviderKey.CHROME_WEBVIEW_ERROR to "Chrome webview er ikke tilgjengelig på denne enheten",
        StringProviderKey.CHROME_WEBVIEW_CLOSE_BUTTON_TEXT to "Lukk",
        StringProviderKey.LOGIN_TITLE to "Logg inn",
        StringProviderKey.LOGOUT_TITLE to "Logg ut",
        StringProviderKey.BACK_BUTTON_TITLE to "tilbake",
        StringProviderKey.CREATE_ACCOUNT_TITLE to "lag konto",
        StringProviderKey.POPUP_TITLE to " Nyhet! Si hva du mener om musikken.",
        StringProviderKey.POPUP_SUBTITLE to "Endelig kan du gi oss direkte tilbakemelding på musikken vi spiller og se hva andre liker. Du må lytte for å si din mening.",
        StringProviderKey.GIVE_FEEDBACK_TITLE to "Gi tilbakemelding",
        StringProviderKey.NEW_FUNCTIONALITY_TITLE to "Ny funksjonalitet",
        StringProviderKey.OPEN_NEW_FUNCTIONALITY_TITLE to "åpne ny funksjonalitet",
        StringProviderKey.OPEN_PLAYER_DETAILS_TITLE to "åpne spiller detaljer",
        StringProviderKey.PLAYER_DETAILS_TITLE to "Spiller detaljer",
		StringProviderKey.SOUND_SETTINGS_DESCRIPTION to "Endringer trer i kraft fra neste avspilling",
        StringProviderKey.SOUND_MOBILE_NETWORK_TITLE to "Lydkvalitet på radio over mobilnett",
        StringProviderKey.SOUND_WIFI_TITLE to "Lydkvaliteten på radio over WiFi-nett",
        StringProviderKey.ALLOW_DOWNLOAD_OVER_NETWORK to "Tillat nedlasting over mobilnett",
		StringProviderKey.NO_PAUSE to "Ingen stopp",
    )

    /**
     * Each template reads only args[0], so a call with no arguments throws
     * ArrayIndexOutOfBoundsException and extra arguments are ignored. For example, get(MINUTES,
     * 15) gives "Stopp om 15 minutter".
     */
    private val dynamicStrings: Map<StringProviderKey, (Array<out Any>) -> String> = mapOf(
        StringProviderKey.GREETING to { args -> "Hello, ${args[0]}!" },
        StringProviderKey.PROFILE to { args -> "${args[0]}'s profile" },
        StringProviderKey.MINUTES to { args -> "Stopp om ${args[0]} minutter" },
        StringProviderKey.TIMER to { args -> "Stopp om ${args[0]} timer" },
    )

    //Retrieves static string
    fun get(key: StringProviderKey): String {
        // A key found only in the dynamic table, such as GREETING, yields "Unknown string key:
        // GREETING" here.
        return staticStrings[key] ?: "Unknown string key: $key"
    }

    //Retrieves dynamic strings
    fun get(key: StringProviderKey, vararg args: Any): String {
        // The vararg arrives as one array and is passed whole to the template. An unknown key
        // returns the same error text as the static lookup.
        return dynamicStrings[key]?.invoke(args) ?: "Unknown string key: $key"
    }
}
