/*
 * Keeps the app's fixed composable content as lambda fields on a singleton object, so each one is
 * created once and reused wherever it is passed. The themed root lambda wraps the app root lambda.
 * The other lambdas are text-only labels and placeholders. Lambdas with a RowScope receiver fit
 * row-based slots such as Button content, and plain ones fit placeholder slots or free content.
 */
package space.garbedex.air

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas (button labels, placeholders, themed app root) used by AirApp and the tabs.
object AirComposables {
    /**
     * Takes no parameters and reads no state, so the same instance can be handed to the theme
     * wrapper below.
     */
    internal val appRoot: @Composable () -> Unit = {
        StarFableAirApp()
    }
    /**
     * Overrides only five roles of the dark scheme, and every other role keeps its dark default.
     * BgAir serves as both the background and the text colour on primary, so primary-coloured
     * buttons show background-coloured labels.
     */
    internal val themedAppRoot: @Composable () -> Unit = {
        MaterialTheme(
            colorScheme = darkColorScheme(
                primary = GoldAir,
                onPrimary = BgAir,
                background = BgAir,
                surface = CardAir,
                onSurface = TextLight
            ),
            content = appRoot
        )
    }
    internal val clearLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "清空",
            color = TextMuted,
            fontSize = 12.sp
        )
    }
    /**
     * settingsImportLabel renders the identical text and weight as a separate instance.
     */
    internal val chatImportLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "📋 从剪贴板一键导入全部模型",
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * Has no receiver, which matches a text field's placeholder slot rather than button content.
     */
    internal val questionPlaceholder: @Composable () -> Unit = {
        Text(
            text = "输入问题或指令…",
            color = TextMuted,
            fontSize = 13.sp
        )
    }
    /**
     * Emits two Text nodes and a Spacer without its own layout. The 8.dp height only separates
     * them vertically when the caller places this inside a Column. The body uses \n\n for
     * paragraph breaks and a 20sp line height over 13sp text.
     */
    internal val remoteIntro: @Composable () -> Unit = {
        Text(
            text = "🖥️ 连接您的 Windows / macOS 电脑",
            color = GoldAir,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "StarFable Air 支持连接官方云通道或您自建的 Remote Agent Hub，实现手机远程读写项目、跑测试与一键急停。\n\n请切到右下角「🔑 模型与配对」，填入您的远程 Hub 地址保存后即可直接登录操控电脑。",
            color = TextMuted,
            fontSize = 13.sp,
            lineHeight = 20.sp
        )
    }
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "重试连接",
            fontWeight = FontWeight.Bold
        )
    }
    internal val settingsImportLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "📋 从剪贴板一键导入全部模型",
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * Uses 12.5.sp, a fractional size shared by the secondary action labels below.
     */
    internal val importPastedLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "导入粘贴内容",
            color = SkyAir,
            fontSize = 12.5.sp
        )
    }
    internal val copyExportCodeLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "📤 复制导出码",
            color = GoldAir,
            fontSize = 12.5.sp
        )
    }
    /**
     * Reads as placeholder text, so it has no RowScope receiver.
     */
    internal val apiKeyPlaceholder: @Composable () -> Unit = {
        Text(text = "您的 API Key (sk-...)", color = TextMuted, fontSize = 12.sp)
    }
    internal val addAndEnableLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "➕ 加入并启用",
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold
        )
    }
    internal val testConnectionLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "测试连通性",
            color = SkyAir,
            fontSize = 12.5.sp
        )
    }
    internal val openConsoleLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "进入远程控制台",
            color = GoldAir,
            fontSize = 12.5.sp
        )
    }
    internal val saveRemoteLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "💾 保存远程与提示词",
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * Muted 12sp text, matching the clear label's styling.
     */
    internal val supportLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "技术支持：support@mail.example · StarFable Air v1.1",
            color = TextMuted,
            fontSize = 12.sp
        )
    }
}
