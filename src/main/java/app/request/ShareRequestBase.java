/*
 * Package-private abstract class adding no members to its GamesClients superclass.
 */
package app.request;

abstract class ShareRequestBase extends GamesClients {
}
