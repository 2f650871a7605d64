/*
 * Void? has no instances, so null is the only possible result.
 */
package space.garbedex.air

// Default items() lambda that always returns null.
object ByokChatNoKey : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
