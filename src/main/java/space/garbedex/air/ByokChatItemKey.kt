/*
 * The Any? overload needs a Number index; any other argument, or an index outside items, throws.
 */
package space.garbedex.air

// items() key adapter: maps an index to the key of the item at that index.
class ByokChatItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    operator fun invoke(i: Int): Any? = key(items[i])
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())
}
