/*
 * Holds a required user id plus an optional name, email and picture.
 */
package tw.zallevia.voler.protocols

data class TclAuthorizationPayload(
    val id: String,
    val name: String?,
    val email: String?,
    val picture: String?
)
