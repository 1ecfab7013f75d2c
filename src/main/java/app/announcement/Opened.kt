/*
 * Login state holding binding credentials and whether an upgrade is needed.
 */
package app.announcement

data class Opened(val credentials: BindingCredentials, val needsUpgrade: Boolean) : LoginState
