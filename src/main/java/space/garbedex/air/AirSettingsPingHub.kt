/*
 * Reads the hub URL when run() executes and folds the ping Result into a single status string, so
 * either outcome overwrites any earlier status; a failure shows the exception message, printed as
 * null if it has none.
 */
package space.garbedex.air

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Captures the hub URL and ping status states and pings the hub on
// Dispatchers.IO, then writes the outcome into the ping status.
internal class AirSettingsPingHub(
    private val hubUrlState: MutableState<String>,
    private val pingStatusState: MutableState<String>,
) {
    suspend fun run() {
        val r = withContext(Dispatchers.IO) {
            ByokClient.pingHub(hubUrlState.value)
        }
        pingStatusState.value =
            r.fold(onSuccess = { "✅ 通道连通：$it" }, onFailure = { "⚠️ 未连通：${it.message}" })
    }
}
