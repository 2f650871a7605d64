/*
 * As a () -> Unit it serves as a click callback; the toast shows after the copy call returns,
 * using the same context.
 */
package space.garbedex.air

import android.content.Context
import android.widget.Toast

// Copy action for a chat bubble: copies the turn's text to the clipboard
// and shows a short toast.
internal class ByokChatCopyAction(
    private val ctx: Context,
    private val turn: ChatTurn,
) : () -> Unit {
    override fun invoke() {
        copyToClipboard(ctx, "StarFableAir", turn.text)
        Toast.makeText(ctx, "已复制", Toast.LENGTH_SHORT).show()
    }
}
