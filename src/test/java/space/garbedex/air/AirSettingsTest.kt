package space.garbedex.air

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AirSettingsTest {
    @get:Rule
    val standIn = StandIn()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun openSettings() {
        press("🔑 模型与配对")
    }

    private fun press(text: String) = compose.onNodeWithText(text).performClick()

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun type(field: String, text: String) = compose.onNodeWithText(field).performScrollTo().performTextReplacement(text)

    private fun config() = AirPrefs.loadConfig(compose.activity)

    @Test
    fun addsAProfileByHandOrFromTheFetchedModels() {
        type("Base URL", standIn.base)
        type("API Key", KEY)
        tap("➕ 加入并启用")
        compose.onNodeWithText("⚠️ Base URL 与模型 ID 不能为空").assertExists()
        assertEquals(emptyList<ModelProfile>(), config().profiles)

        type("模型 ID", "air-mini")
        type("显示名称（可选）", "Mine")
        tap("➕ 加入并启用")
        val mine = config().activeProfile()!!
        assertEquals(listOf("Mine", "air-mini", KEY), listOf(mine.label, mine.model, mine.apiKey))

        tap("拉取模型列表")
        compose.waitForText("✅ 拉取到 2 个", substring = true)
        compose.onNodeWithText("📋 从剪贴板一键导入全部模型").performScrollTo()
        tap("air-pro")
        assertEquals(listOf("air-mini", "air-pro"), config().profiles.map { it.model })
        assertEquals("air-pro", config().activeProfile()!!.model)
    }

    @Test
    fun exportedCodeImportsOnAFreshPhone() {
        compose.seed(listOf(profile("Mini", "air-mini", standIn.base), profile("Pro", "air-pro", standIn.base)), standIn.hub)
        tap("📤 复制导出码")
        val before = config()
        compose.activity.getSharedPreferences("starfable_air_v1", 0).edit().clear().commit()
        compose.restart()
        tap("导入粘贴内容")
        compose.onNodeWithText("⚠️ 导入失败：导入内容为空").assertExists()
        assertEquals(emptyList<ModelProfile>(), config().profiles)

        press("💬 对话")
        press("📋 从剪贴板一键导入全部模型")
        val after = config()
        assertEquals(before.profiles.map { it.copy(id = "") }, after.profiles.map { it.copy(id = "") })
        assertEquals(standIn.hub, after.remoteHubUrl)
        compose.onNodeWithText("Mini").assertExists()
    }

    @Test
    fun pingsSavesTheHubAndOpensTheConsole() {
        type("远程 Hub 地址", "http://127.0.0.1:${StandIn().port}/")
        tap("测试连通性")
        compose.waitForText("⚠️ 未连通：", substring = true)
        type("远程 Hub 地址", standIn.hub)
        tap("测试连通性")
        compose.waitForText("✅ 通道连通：${standIn.hub}")

        type("系统提示词", "Be brief.")
        tap("💾 保存远程与提示词")
        compose.restart()
        press("🔑 模型与配对")
        compose.onNodeWithText("Be brief.").assertExists()
        assertEquals(listOf(standIn.hub, "Be brief."), config().let { listOf(it.remoteHubUrl, it.systemPrompt) })

        tap("进入远程控制台")
        compose.waitForConsole(standIn.hub)
    }

    @Test
    fun footerWritesToSupport() {
        tap("技术支持：support@mail.example · StarFable Air v1.1")
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:support@mail.example", intent.dataString)
    }
}
