package space.garbedex.air

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

@Composable
fun AirApp() = AirComposables.themedAppRoot()

private val tabs = listOf("💬 对话", "🖥️ 远程", "🔑 模型与配对")

@Composable
fun StarFableAirApp() {
    val ctx = LocalContext.current
    var cfg by remember { mutableStateOf(AirPrefs.loadConfig(ctx)) }
    val history = remember { mutableStateOf(AirPrefs.loadHistory(ctx)) }
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val save: (AirConfig) -> Unit = {
        cfg = it
        AirPrefs.saveConfig(ctx, it)
    }
    // The one import path of both tabs: returns the line to show.
    val import: (String) -> String = { text ->
        AirBundleCodec.decode(text).fold(
            onSuccess = { b ->
                save(
                    cfg.copy(
                        profiles = AirPrefs.mergeProfiles(cfg.profiles, b.profiles),
                        remoteHubUrl = b.remoteHubUrl.ifBlank { cfg.remoteHubUrl },
                        systemPrompt = b.systemPrompt.ifBlank { cfg.systemPrompt },
                    )
                )
                "✅ 已导入 ${b.profiles.size} 个模型"
            },
            onFailure = { "⚠️ 导入失败：${it.message}" },
        )
    }
    Scaffold(
        containerColor = BgAir,
        bottomBar = {
            NavigationBar(containerColor = CardAir) {
                tabs.forEachIndexed { i, label ->
                    NavigationBarItem(
                        selected = tab == i,
                        onClick = { tab = i },
                        icon = {},
                        label = { Text(label) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedTextColor = GoldAir,
                            unselectedTextColor = TextMuted,
                            indicatorColor = CardAir,
                        ),
                    )
                }
            }
        },
    ) { pad ->
        Box(Modifier.padding(pad)) {
            when (tab) {
                0 -> ByokChat(cfg, history, { save(cfg.copy(activeProfileId = it)) }, import)
                1 -> RemoteConsole(cfg.remoteHubUrl)
                else -> AirSettings(cfg, save, import) { tab = 1 }
            }
        }
    }
}
