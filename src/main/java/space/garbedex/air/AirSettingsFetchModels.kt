/*
 * Reads provider, base URL and key only when run() executes, so the fetch uses the latest values.
 * The fetching flag is then reset, and the Result becomes either a model list plus a count message
 * or a failure message.
 */
package space.garbedex.air

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Captures the settings states and fetches the provider's model list on
// Dispatchers.IO, then reports the result into the settings state.
internal class AirSettingsFetchModels(
    private val providerState: MutableState<String>,
    private val baseUrlState: MutableState<String>,
    private val apiKeyState: MutableState<String>,
    private val fetchingModelsState: MutableState<Boolean>,
    private val fetchedModelsState: MutableState<List<String>>,
    private val fetchStatusState: MutableState<String>,
) {
    suspend fun run() {
        val r = withContext(Dispatchers.IO) {
            ByokClient.fetchModels(
                providerState.value,
                baseUrlState.value,
                apiKeyState.value,
            )
        }
        // Reset before branching on the result, so the busy flag clears on success and failure
        // alike.
        fetchingModelsState.value = false
        r.onSuccess { list ->
            fetchedModelsState.value = list
            fetchStatusState.value = "✅ 拉取到 ${list.size} 个可用模型，点任意模型立即加入"
        }.onFailure { e ->
            fetchStatusState.value = "⚠️ 拉取失败：${e.message}"
        }
    }
}
