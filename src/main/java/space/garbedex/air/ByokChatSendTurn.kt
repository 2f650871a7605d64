/*
 * The prompt is sent with the captured turns as context rather than the live history, but the
 * reply is appended to the live history value, so turns added in the meantime are kept. Both
 * outcomes add an assistant turn tagged curTag, so a failure appears in the chat like a reply.
 */
package space.garbedex.air

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

// Captures the send inputs (config, previous turns, question and states),
// runs ByokClient.send on Dispatchers.IO, then appends the reply (or error
// message) to the history and persists it.
internal class ByokChatSendTurn(
    private val cfg: AirConfig,
    private val prev: List<ChatTurn>,
    private val q: String,
    private val sendingState: MutableState<Boolean>,
    private val curTag: String,
    private val ctx: Context,
    private val historyState: MutableState<List<ChatTurn>>,
) {
    suspend fun run() {
        val r = withContext(Dispatchers.IO) {
            ByokClient.send(cfg, prev, q)
        }
        // Cleared before either branch, so the sending flag drops even when the call fails.
        sendingState.value = false
        r.onSuccess { reply ->
            historyState.value =
                historyState.value + ChatTurn(
                    UUID.randomUUID().toString(), "assistant", reply, curTag,
                )
            AirPrefs.saveHistory(ctx, historyState.value)
        }.onFailure { e ->
            historyState.value =
                historyState.value + ChatTurn(
                    UUID.randomUUID().toString(), "assistant",
                    "⚠️ 调用失败：${e.message}", curTag,
                )
            AirPrefs.saveHistory(ctx, historyState.value)
        }
    }
}
