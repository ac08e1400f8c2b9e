/*
 * Lists the kinds of podcast placeholder tile. PodcastPlaceHolder picks an icon for each kind, and
 * each kind carries fixed Norwegian text as emptyMsg.
 */
package com.veldalio.radio.app.ui.podcast.component

enum class PodcastPlaceHolderType(val emptyMsg:String){
    FOLLOW("Podkaster du følger vises her"),
    LISTENING("Ingen påbegynte episoder"),
    DOWNLOADED("Ingen nedlastede episoder"),
    EXPLORING("Ooops. Her har det visst skjedd en feil"),
    NEW("Ingen nye episoder"),
    SHOW_MORE("Se mer"),
    ADD("Legg til flere")

}
