package uk.co.senab.blueNotifyFree.chat;

/**
 * The chat sign-in mechanism "X-FACEBOOK-PLATFORM" (app id + access token). FacebookChatClient
 * registers it with the XMPP library by class; the library stand-in signs in with the app id and
 * token given to login, so this class carries no code of its own.
 */
public class FacebookPlatformSaslMechanism {
}
