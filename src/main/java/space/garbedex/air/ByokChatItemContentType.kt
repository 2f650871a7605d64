/*
 * The Any? overload casts its argument to Number and truncates it to Int, so non-numbers and
 * out-of-range indices throw.
 */
package space.garbedex.air

// items() contentType adapter: maps an index to the content type of the item at that index.
class ByokChatItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    operator fun invoke(i: Int): Any? = contentType(items[i])
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())
}
