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
import java.net.ServerSocket

const val KEY = "test-key"

// Runs stubs/StandInServer on a free local port for one test.
class StandIn : ExternalResource() {
    var server: HttpServer? = null
    var port = ServerSocket(0).use { it.localPort }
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

fun AppRule.webView(): WebView? {
    fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
    return find(activity.window.decorView)
}
