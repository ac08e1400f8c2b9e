/*
 * Lists channel image kinds; each constant's type string is what getImageUrl compares against an
 * Image's type.
 */
package com.veldalio.radio.core.models.classes

enum class RadioChannelImageType(val type: String) {
    LOGO_PRIMARY("LogoPrimary"),
    LOGO_SECONDARY("LogoSecondary"),
    LOGO_SECONDARY_SQUARE("LogoSecondarySquare"),
    APP_CAROUSEL_BACKGROUND("AppCarouselBackground"),
    APP_PLAYER_BACKGROUND("AppPlayerBackground")
}
