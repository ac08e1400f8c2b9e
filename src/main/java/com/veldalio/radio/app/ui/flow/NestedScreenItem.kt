/*
 * Defines the app's navigation destinations as a tree of singleton objects, each holding a route
 * string that a navigation graph can register and navigate to. Nesting only groups destinations by
 * flow and screen level: every object extends NestedScreenItem directly and inherits nothing from
 * the object it sits in. Routes with {name} placeholders declare their arguments in the arguments
 * list. The matching getRouteFormatted function builds the concrete route by filling those
 * placeholders with encoded values. The graph registers the template in route, and callers
 * navigate with getRouteFormatted output, so both strings must use the same parameter names.
 */
package com.veldalio.radio.app.ui.flow

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.veldalio.radio.app.R
import com.veldalio.radio.core.network.model.Episode

/**
 * route is either a fixed name or a template with placeholders. title and icon are mutable and
 * only the five tab destinations under Content pass them, so a change to either alters the shared
 * singleton for every reader.
 */
sealed class NestedScreenItem(val route: String, var title: String? = null, var icon: Int? = null, val arguments: List<NamedNavArgument> = emptyList()) {

    /**
     * Nivå 0
     * Root navgraphs  i appen.
     */
    object Root : NestedScreenItem("root") {

        /**
         * Nivå 1
         * Nested med graphs/flows/scenarios ifra nivå 0
         */
        object RootMainApp : NestedScreenItem("mainApplication") {
            /**
             * Nivå 2
             * Main content med alle BottomNavBar tabs.
             */
            object Content : NestedScreenItem("mainContent") {

                /**
                 * Nivå 3 i Main Content
                 * Hjem siden
                 */
                object Home : NestedScreenItem("mainContentHome", "Hjem", R.drawable.ic_home)
                /**
                 * Like Home, Radio and Discovery carry a display title and a drawable resource id,
                 * while destinations without them keep null.
                 */
                object Radio : NestedScreenItem("mainContentRadio", "Radio", R.drawable.ic_radio)
                object Discovery : NestedScreenItem("mainContentDiscovery", "Oppdag", R.drawable.ic_oppdag_icon)

                /**
                 * Podcast is both a tab, with its own title and icon, and the namespace for the
                 * podcast screens below; its route is unrelated to theirs.
                 */
                object Podcast : NestedScreenItem("mainContentPodcast", "Podkast", R.drawable.ic_podcasts) {

                    /**
                     * Nivå 5 i Podcast
                     * Lastet ned podcast items.
                     */
                    object PodcastDownload : NestedScreenItem("podcastDownloaded")

                    /**
                     * Nivå 3 i Content
                     * Alle siste episoder fra alle podcaster.
                     */
                    object PodcastNewEpisodes : NestedScreenItem("podcastsNewEpisodes")


                    /**
                     * Nivå 4 i Podcast
                     * Alle kategorier av podcaster kan besøkes her.
                     */
                    object PodcastAllCategories : NestedScreenItem("podcastAllCategory?endpoint={endpoint}&title={title}", arguments = listOf(
                        navArgument("endpoint") { nullable = true },
                        navArgument("title") { nullable = true}
                    )) {
                        // Fills both query placeholders, passing each value through Uri.encode so
                        // characters such as '&', '=' or spaces cannot split the query; for
                        // example, the title "Rock & Pop" becomes Rock%20%26%20Pop.
                        fun getRouteFormatted(endpoint: String, title: String?): String {
                           return "podcastAllCategory?endpoint=${Uri.encode(endpoint)}&title=${Uri.encode(title)}"
                        }
                    }

                    /**
                     * Nivå 5
                     * Vis liste med alle følgende.
                     */
                    object PodcastFollow : NestedScreenItem("podcastFollow")

                    /**
                     * Nivå 5
                     * Bla i alle forslag til nye podcaster å følge.
                     */
                    object PodcastScreen : NestedScreenItem("podcastScreen")

                    /**
                     * Nivå 4
                     * Klikker på podcast episode leder hit.
                     * Id er på podcast episode.
                     */
                    object PodcastEpisode : NestedScreenItem("podcastEpisode?id={id}&title={title}&podcastTitle={podcastTitle}&description={description}&date={date}&dateFriendly={dateFriendly}&duration={duration}&image={image}&url={url}&enrichedAdMetadata={enrichedAdMetadata}&podcastId={podcastId}&inHouseId={inHouseId}&timeStamp={timeStamp}&fileSize={fileSize}&type={type}&shareUrl={shareUrl}", arguments = listOf(
                        navArgument("id") { nullable = true },
                        navArgument("duration") { nullable = true },
                        navArgument("title") { nullable = true },
                        navArgument("podcastTitle") { nullable = true },
                        navArgument("description") { nullable = true },
                        navArgument("date") { nullable = true },
                        navArgument("dateFriendly") { nullable = true},
                        navArgument("duration") { nullable = true },
                        navArgument("image") { nullable = true },
                        navArgument("url") { },
                        navArgument("enrichedAdMetadata") { type = NavType.BoolType},
                        navArgument("podcastId") { type = NavType.IntType},
                        navArgument("inHouseId") { type = NavType.IntType},
                        navArgument("timeStamp") { nullable = true },
                        navArgument("fileSize") { type = NavType.IntType },
                        navArgument("type") { nullable = true },
                        navArgument("shareUrl") { nullable = true },
                    )) {
                        // Flattens an Episode into query parameters so the episode screen can
                        // rebuild it from navigation arguments alone. Text fields are encoded,
                        // while numbers and the boolean are written as they are. Parameters are
                        // matched by name, which is why they appear here in a different order from
                        // the template.
                        fun getRouteFormatted(episode: Episode): String {
                            val id = episode.id
                            val title = Uri.encode(episode.title)
                            val podcastTitle = Uri.encode(episode.podcastTitle)
                            // Nullable text falls back to an empty string, so the screen receives
                            // an empty value instead of null.
                            val description = Uri.encode(episode.description ?: "")
                            val date = Uri.encode(episode.publishedDate)
                            val duration = episode.duration
                            val image = Uri.encode(episode.imageUrl ?: "")
                            val url = Uri.encode(episode.url ?: "")
                            // enrichedAdMetadata, podcastId, inHouseId and fileSize are typed Bool
                            // or Int arguments with no default, so the route must always contain
                            // them; null values are replaced before the string is built.
                            val enrichedAdMetadata = episode.enrichedAdMetadata ?: false
                            val podcastId = episode.podcastId ?: -1 // -1 can be used to identify that Id is missing
                            // inHouseId follows the same -1 rule; for example, an episode with
                            // podcastId = null, inHouseId = 5 and fileSize = 2048 yields
                            // podcastId=-1&inHouseId=5&...&fileSize=2048.
                            val inHouseId = episode.inHouseId ?: -1
                            val timeStamp = Uri.encode(episode.timeStamp)
                            val fileSize = episode.fileSize ?: -1 // -1 can be used to identify that file size is missing
                            val type = Uri.encode(episode.type)
                            val shareUrl = Uri.encode(episode.shareUrl)

                            // dateFriendly is appended only when present; when it is left out, its
                            // nullable argument is read as null on the receiving side.
                            return if (episode.publishedDateFriendly != null) {
                                val dateFriendly = Uri.encode(episode.publishedDateFriendly)
                                "podcastEpisode?id=$id&title=$title&podcastTitle=$podcastTitle&description=$description&date=$date&duration=$duration&image=$image&url=$url&enrichedAdMetadata=$enrichedAdMetadata&podcastId=$podcastId&inHouseId=$inHouseId&timeStamp=$timeStamp&fileSize=$fileSize&type=$type&shareUrl=$shareUrl&dateFriendly=$dateFriendly"
                            } else {
                                "podcastEpisode?id=$id&title=$title&podcastTitle=$podcastTitle&description=$description&date=$date&duration=$duration&image=$image&url=$url&enrichedAdMetadata=$enrichedAdMetadata&podcastId=$podcastId&inHouseId=$inHouseId&timeStamp=$timeStamp&fileSize=$fileSize&type=$type&shareUrl=$shareUrl"
                            }
                        }
                    }

                    object PodcastFinishListening : NestedScreenItem("podcastFinishListening")

                    /**
                     * Nivå 4
                     * Viser all episoder for podcast
                     */
                    object PodcastEpisodes : NestedScreenItem("podcastEpisodes?id={id}&title={title}&author={author}&description={description}&endpoint={endpoint}&image={image}&numberOfItems={numberOfItems}", arguments = listOf(
                        navArgument("id") {
                            /**
                             * id and numberOfItems are the only non-nullable arguments of this
                             * route, and their default 0 applies when a route omits them.
                             */
                            type = NavType.IntType
                            defaultValue = 0
                        },
                        navArgument("numberOfItems") {
                            type = NavType.IntType
                            defaultValue = 0
                        },
                        navArgument("title") { nullable = true },
                        navArgument("author") { nullable = true },
                        navArgument("description") { nullable = true },
                        navArgument("endpoint") { nullable = true },
                        navArgument("image") { nullable = true },

                        )) {
                        // Builds the route from a Podcast: id and numberOfItems are written
                        // unchanged, optional text fields fall back to an empty string before
                        // encoding, and title is encoded as given. For example, id 7 with 12 items
                        // gives podcastEpisodes?id=7&...&numberOfItems=12.
                        fun getRouteFormatted(podcast: com.veldalio.radio.core.network.model.Podcast): String {
                            val id = podcast.id
                            val title = Uri.encode(podcast.title)
                            val description = Uri.encode(podcast.description ?: "")
                            val image = Uri.encode(podcast.imageUrl ?: "")
                            val endpoint = Uri.encode(podcast.endpoint ?: "")
                            val author = Uri.encode(podcast.author ?: "")
                            val numberOfItems = podcast.numberOfItems
                            return "podcastEpisodes?id=${id}&title=${title}&description=${description}&image=$image&endpoint=$endpoint&author=$author&numberOfItems=$numberOfItems"
                        }
                    }
                }

                /**
                 *
                 * MAIN PROFILE SECTION
                 *
                 * LVL 2 Profile screen section.
                 *
                 */
                object Profile : NestedScreenItem("mainContentProfile", "Min side", R.drawable.ic_profile) {

                    /**
                     * These profile screens up to ProfileDeveloperPlayerDetails take no arguments
                     * and are reached by their fixed route alone.
                     */
                    object ProfileScreen : NestedScreenItem("profileScreen")

                    object ProfileMyScreen : NestedScreenItem("profileMyScreen")

                    object ProfileLicensesScreen : NestedScreenItem("profileLicensesScreen")

                    object ProfileNotificationScreen : NestedScreenItem("profileNotificationScreen")

                    object ProfileEditProfileScreen : NestedScreenItem("profileEditProfileScreen")

                    object ProfileEditPassword : NestedScreenItem("profileEditPasswordScreen")

                    object ProfileEndAccountScreen : NestedScreenItem("profileEndAccountScreen")

                    object ProfileAdScreen : NestedScreenItem("profileAdScreen")

                    object ProfileDeveloperPlayerDetails : NestedScreenItem("profileDeveloperPlayerDetails")

                    /**
                     * Passes its values as path segments rather than a query; with no arguments
                     * list, key and title are both read as strings.
                     */
                    object ProfileSoundQuality : NestedScreenItem("soundQuality/{key}/{title}") {
                        /**
                         * Inserts key and title into the path unencoded, unlike ProfileUrls below.
                         */
                        fun getRouteFormatted(key: String, title: String): String {
                            return "soundQuality/$key/$title"
                        }
                    }

                    object ProfileUrls: NestedScreenItem("profileUrlsScreen/{url}/{title}") {
                        /**
                         * Both values are encoded, so a '/' inside the url becomes %2F and stays
                         * within a single path segment; for example, "a/b" becomes a%2Fb.
                         */
                        fun getRouteFormatted(url: String, title: String): String {
                            return "profileUrlsScreen/${Uri.encode(url)}/${Uri.encode(title)}"
                        }
                    }
                }
            }


            /***
             * LVL 2 Main webview.
             */
            object WebView : NestedScreenItem("mainWebView?url={url}&title={title}", arguments = listOf(navArgument("url") { nullable = true }, navArgument("title") { nullable = true } )) {
                // Takes title before url while the template lists url first. Both are strings, so
                // a swapped call still compiles and callers must keep this parameter order.
                fun getRouteFormatted(title: String?, url: String?): String {
                    return "mainWebView?url=${Uri.encode(url)}&title=${Uri.encode(title)}"
                }
            }
        }

        /**
         * Groups the destinations used outside the main app: the splash and login screens in
         * SplashLogin and the startup steps in Flow.
         */
        object RootSplashLogin : NestedScreenItem("rootSplashLogin") {

            /**
             * Nivå 0 i SplashLogin flows/navgraphs
             */
            object SplashLogin : NestedScreenItem("splashLogin") {
                /**
                 * Splash and login screens are fixed routes without arguments; any data they need
                 * must come from somewhere other than the route.
                 */
                object SplashScreen : NestedScreenItem("splashScreen")

                /**
                 * Denne viser skjema med påloggingsvalg som brukeren begynner på enten registrer eller logg inn først
                 */
                object LoginUsernamePassword : NestedScreenItem("loginUsernamePassword")

                /**
                 * Denne vil er logg in skjema for gitt bruker id
                 */
                object LoginPassword : NestedScreenItem("loginPassword")

                /**
                 * Denne vil er logg in skjema for gitt brukernavn
                 */
                object LoginUsername : NestedScreenItem("loginUsername")

                object Register : NestedScreenItem("loginRegister")
            }


            /**
             * Nivå 0 i Flow flows/navgraphs.
             * Vanligvis etter en registrering eller en login av en bruker.
             */
            object Flow : NestedScreenItem("startupflow") {
                /**
                 * Each startup step is a fixed route without arguments, and the order of
                 * declaration here does not set the order of navigation.
                 */
                object Loading : NestedScreenItem("flowLoading")
                object NotificationScreen : NestedScreenItem("flowNotification")
                object InterestScreen : NestedScreenItem("flowInterest")
                object CalculateScreens : NestedScreenItem("flowCalculateScreen")
                object MissingProfileData: NestedScreenItem("flowMissingProfileData")
                object OneTrustScreen : NestedScreenItem("flowOneTrustSdk")
                object AppChooseChannel : NestedScreenItem("flowAppChooseChannel")
            }
        }
    }
}
