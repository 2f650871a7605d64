package space.garbedex.air

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConsoleTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val standIn = StandIn()

    @Before
    fun openRemote() {
        compose.onNodeWithText("🖥️ 远程").performClick()
    }

    @Test
    fun showsTheIntroWithoutAHub() {
        compose.onNodeWithText("🖥️ 连接您的 Windows / macOS 电脑").assertExists()
    }

    @Test
    fun retriesUntilTheHubAnswersThenLoadsItsConsole() {
        compose.seed(emptyList(), standIn.hub)
        compose.waitForText("⚠️ 未连通：", substring = true)
        standIn.start()
        try {
            compose.onNodeWithText("重试连接").performClick()
            compose.waitForConsole(standIn.hub)
        } finally {
            standIn.after()
        }
    }
}
