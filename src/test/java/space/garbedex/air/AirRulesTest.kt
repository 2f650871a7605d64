package space.garbedex.air

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AirRulesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    private fun decoded(text: String) =
        AirBundleCodec.decode(text).getOrThrow().profiles.map { "${it.label}/${it.model}/${it.provider}/${it.apiKey}" }

    @Test
    fun decodeReadsCodesInsideTextAndEveryJsonForm() {
        val cfg = AirConfig(profiles = listOf(profile("Mini", "air-mini", "http://h/v1")), remoteHubUrl = "http://hub")
        val bundle = AirBundleCodec.decode("code: ${AirBundleCodec.encode(cfg)} thanks").getOrThrow()
        assertEquals("http://hub", bundle.remoteHubUrl)
        assertEquals(listOf("Mini/air-mini/openai_compat/$KEY"), decoded(AirBundleCodec.encode(cfg)))
        assertEquals(
            listOf("C/c1/anthropic/k", "c2/c2/anthropic/k", "m3/m3/openai_compat/k3"),
            decoded(
                """{"providers":[{"provider":" Claude ","baseUrl":"u","apiKey":"k","models":[{"id":"c1","name":"C"},"c2"]},
                {"p":"openai_compat","u":"u2","m":[["no key"]]}],"profiles":[{"baseUrl":"u3","apiKey":"k3","model":"m3"}]}"""
            )
        )
        assertEquals(listOf("gpt-4o-mini/gpt-4o-mini/openai_compat/k"), decoded("""{"apiKey":"k","baseUrl":"u"}"""))
    }

    @Test
    fun decodeFailsOnEmptyBrokenOrModelessInput() {
        mapOf(
            " " to "导入内容为空",
            "SFAIR1: x" to "SFAIR1 导入码格式不完整",
            """{"sys":"s","providers":[]}""" to "未解析到任何有效模型配置",
        ).forEach { (text, message) -> assertEquals(message, AirBundleCodec.decode(text).exceptionOrNull()?.message) }
        listOf("SFAIR1:abc", "not json").forEach { assertTrue(AirBundleCodec.decode(it).isFailure) }
    }

    @Test
    fun prefsMergeByEndpointAndModelDropIncompleteProfilesAndCapHistory() {
        val old = profile("Old", "M", "http://h/v1")
        val merged = AirPrefs.mergeProfiles(listOf(old), listOf(profile("New", " m ", "HTTP://h/v1 "), profile("X", "x", "u")))
        assertEquals(listOf(old.id, "New", "X"), listOf(merged[0].id, merged[0].label, merged[1].label))

        val blank = profile("Blank", "", "u")
        AirPrefs.saveConfig(ctx, AirConfig(profiles = listOf(blank, old), activeProfileId = blank.id))
        assertEquals(listOf(old.id, old.id), AirPrefs.loadConfig(ctx).let { listOf(it.profiles.single().id, it.activeProfileId) })
        AirPrefs.saveConfig(ctx, AirConfig(apiKey = "k", model = "m"))
        assertEquals("migrated_v1", AirPrefs.loadConfig(ctx).activeProfile()?.id)

        AirPrefs.saveHistory(ctx, List(45) { ChatTurn("$it", "user", "q$it") })
        assertEquals((5 until 45).map { "$it" }, AirPrefs.loadHistory(ctx).map { it.id })
    }
}
