/*
 * Enumerates authentication outcomes and turns them into Norwegian user messages for three flows:
 * password change, account deletion and account creation. Each mapper handles a few statuses
 * explicitly and sends every other status, such as TimedOut or Unknown, to the same generic retry
 * message.
 */
package com.veldalio.radio.core.models.enums

enum class AuthenticationStatus {
    Success,
    InvalidCredentials,
    InvalidUser,
    WeakPassword,
    LoginRequired,
    Unknown,
    TimedOut,
    ToManyRequests,
    EmailAlreadyInUse,
    EmailNotValid,
    EmptyCredentials,
    PasswordDoesNotMatch
}

fun authenticationStatusToTextEditPassword(authenticationStatus: AuthenticationStatus): String {
    return when (authenticationStatus) {
        AuthenticationStatus.Success -> "Passordet er endret!"
        AuthenticationStatus.WeakPassword -> "Passordet må inneholde 8 tegn."
        AuthenticationStatus.InvalidCredentials,
        AuthenticationStatus.InvalidUser -> "Det oppstod en feil ved bytte av passord. Har du angitt ditt gamle passord riktig?"
        else -> "Beklager det skjedde en feil, prøv igjen senere"
    }
}

/**
 * Same mapping as the password-change function, except for the Success text and the wording for
 * credential errors.
 */
fun authenticationStatusToTextDeleteAccount(authenticationStatus: AuthenticationStatus): String {
    return when (authenticationStatus) {
        AuthenticationStatus.Success -> "Konto slettet"
        AuthenticationStatus.WeakPassword -> "Passordet må inneholde 8 tegn."
        AuthenticationStatus.InvalidCredentials,
        AuthenticationStatus.InvalidUser -> "Det oppstod en feil. Har du angitt ditt passord riktig?"
        else -> "Beklager det skjedde en feil, prøv igjen senere"
    }
}

/**
 * Only Success and WeakPassword get specific text here; InvalidCredentials and InvalidUser fall
 * through to the generic message.
 */
fun authenticationStatusToTextCreateAccount(authenticationStatus: AuthenticationStatus): String {
    return when (authenticationStatus) {
        AuthenticationStatus.Success -> "Passord gyldig"
        AuthenticationStatus.WeakPassword -> "Passordet må inneholde 8 tegn."
        else -> "Beklager det skjedde en feil, prøv igjen senere"
    }
}
