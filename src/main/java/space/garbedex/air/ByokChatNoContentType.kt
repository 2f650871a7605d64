/*
 * Void? has no instances, so null is the only possible result.
 */
package space.garbedex.air

// Default items() content type lambda that always returns null.
object ByokChatNoContentType : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
