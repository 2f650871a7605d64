package space.garbedex.air

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ByokChatTest {
    @get:Rule
    val standIn = StandIn()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun ask(q: String) {
        compose.onNode(hasSetTextAction()).performTextInput(q)
        compose.onNodeWithText("发送").performClick()
    }

    @Test
    fun repliesAreTaggedKeptAndGoToTheChosenProfile() {
        val pro = profile("Pro", "air-pro", standIn.base, provider = "anthropic")
        compose.seed(listOf(profile("Mini", "air-mini", standIn.base), pro))
        ask("hello")
        compose.waitForText("[air-mini] 2 messages, last: hello")
        assertEquals(listOf("Mini", "Mini"), AirPrefs.loadHistory(compose.activity).map { it.modelTag })

        compose.onNodeWithText("Pro").performClick()
        assertEquals(pro.id, AirPrefs.loadConfig(compose.activity).activeProfileId)
        ask("again")
        compose.waitForText("[air-pro] 3 messages, last: again")
        compose.restart()
        compose.onNodeWithText("[air-pro] 3 messages, last: again").assertExists()
        assertEquals("Pro", AirPrefs.loadHistory(compose.activity).last().modelTag)
    }

    @Test
    fun blankSendsNothingAndAFailureShowsInTheChat() {
        compose.seed(listOf(profile("Mini", "air-mini", standIn.base, key = "wrong")))
        ask("   ")
        assertEquals(emptyList<ChatTurn>(), AirPrefs.loadHistory(compose.activity))
        ask("hi")
        compose.waitForText("⚠️ 调用失败：HTTP 401: invalid api key for /v1/chat/completions")
    }

    @Test
    fun copiesABubbleAndClearsTheHistory() {
        compose.seed(listOf(profile("Mini", "air-mini", standIn.base)), history = listOf(ChatTurn("t1", "assistant", "42")))
        compose.onNodeWithText("复制").performClick()
        assertEquals("42", readClipboard(compose.activity))
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("清空").performClick()
        compose.onNodeWithText("42").assertDoesNotExist()
        compose.restart()
        compose.onNodeWithText("42").assertDoesNotExist()
    }
}
