package space.garbedex.air

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ByokClientTest {
    @get:Rule
    val standIn = StandIn()

    private val prev = listOf(ChatTurn("1", "user", "first"), ChatTurn("2", "assistant", "answer"))

    @Test
    fun sendsQuestionWithEarlierTurnsToBothProviders() {
        val openai = AirConfig(baseUrl = standIn.base + "/", apiKey = KEY, model = "air-mini")
        // system prompt + two earlier turns + the question
        assertEquals("[air-mini] 4 messages, last: next?", ByokClient.send(openai, prev, "next?").getOrThrow())
        val anthropic = openai.copy(provider = "anthropic", model = "air-pro")
        assertEquals("[air-pro] 3 messages, last: next?", ByokClient.send(anthropic, prev, "next?").getOrThrow())
    }

    @Test
    fun listsModelsForEitherProvider() {
        assertEquals(listOf("air-mini", "air-pro"), ByokClient.fetchModels("openai_compat", standIn.base, KEY).getOrThrow())
        assertEquals(listOf("air-mini", "air-pro"), ByokClient.fetchModels("anthropic", standIn.base, KEY).getOrThrow())
    }

    @Test
    fun wrongKeyFailsWithTheServersMessage() {
        val e = ByokClient.send(AirConfig(baseUrl = standIn.base, apiKey = "nope", model = "m"), emptyList(), "q")
            .exceptionOrNull()!!
        assertEquals("HTTP 401: invalid api key for /v1/chat/completions", e.message)
    }

    @Test
    fun pingsTheHub() {
        assertTrue(ByokClient.pingHub(standIn.hub).isSuccess)
        assertTrue(ByokClient.pingHub(standIn.hub.replace(KEY, "other")).isFailure)
        standIn.after()
        assertTrue(ByokClient.pingHub(standIn.hub).isFailure)
    }
}
