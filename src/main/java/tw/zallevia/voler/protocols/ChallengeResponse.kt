/*
 * Challenge reply whose fields are all nullable and default to null, so any may be absent.
 */
package tw.zallevia.voler.protocols

data class ChallengeResponse(
    val sessionId: String? = null,
    val encryptedChallenge: String? = null,
    val expiresIn: Int? = null,
    val error: SecurityApiError? = null
)
