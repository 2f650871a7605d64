package space.garbedex.air

import StandInServer
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.sun.net.httpserver.HttpServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

const val KEY = "test-key"

// Runs stubs/StandInServer on a free local port for one test.
class StandIn : ExternalResource() {
    private var server: HttpServer? = null
    val port = ServerSocket(0).use { it.localPort }
    val base get() = "http://127.0.0.1:$port/v1"
    val hub get() = "http://127.0.0.1:$port/?key=$KEY"

    fun start() {
        server = StandInServer.start(port, KEY)
    }

    override fun before() = start()
    public override fun after() {
        server?.stop(0)
    }
}

fun profile(label: String, model: String, base: String, key: String = KEY, provider: String = "openai_compat") =
    ModelProfile(label = label, provider = provider, baseUrl = base, apiKey = key, model = model)

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

// Saves what a user would have set up, then restarts the activity so that it loads it.
fun AppRule.seed(profiles: List<ModelProfile>, hub: String = "", history: List<ChatTurn> = emptyList()) {
    AirPrefs.saveConfig(activity, AirConfig(profiles = profiles, remoteHubUrl = hub))
    AirPrefs.saveHistory(activity, history)
    restart()
}

fun AppRule.restart() {
    activityRule.scenario.recreate()
    waitForIdle()
}

fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

// Waits until the remote tab's WebView has loaded the hub's console.
fun AppRule.waitForConsole(hub: String) {
    fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
    waitUntil(10_000) { find(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl } == hub }
}
