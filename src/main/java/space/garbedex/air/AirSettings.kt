package space.garbedex.air

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

// The "🔑 模型与配对" tab: profiles, model fetch, import and export, hub and system prompt.
@Composable
fun AirSettings(
    cfg: AirConfig,
    onSave: (AirConfig) -> Unit,
    onImport: (String) -> String,
    onOpenRemote: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val provider = remember { mutableStateOf("openai_compat") }
    val baseUrl = remember { mutableStateOf(ModelProfile().baseUrl) }
    val apiKey = remember { mutableStateOf("") }
    val model = remember { mutableStateOf("") }
    val label = remember { mutableStateOf("") }
    val fetchingModels = remember { mutableStateOf(false) }
    val fetchedModels = remember { mutableStateOf(emptyList<String>()) }
    val fetchStatus = remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    val paste = remember { mutableStateOf("") }
    val hubUrl = remember(cfg.remoteHubUrl) { mutableStateOf(cfg.remoteHubUrl) }
    val sysPrompt = remember(cfg.systemPrompt) { mutableStateOf(cfg.systemPrompt) }
    val pingStatus = remember { mutableStateOf("") }

    fun addProfile(modelId: String, name: String) {
        if (baseUrl.value.isBlank() || modelId.isBlank()) {
            status = "⚠️ Base URL 与模型 ID 不能为空"
            return
        }
        val p = ModelProfile(
            label = name.trim(),
            provider = provider.value,
            baseUrl = baseUrl.value.trim(),
            apiKey = apiKey.value.trim(),
            model = modelId.trim(),
        )
        val merged = AirPrefs.mergeProfiles(cfg.profiles, listOf(p))
        onSave(cfg.copy(profiles = merged, activeProfileId = merged.first { it.copy(id = p.id) == p }.id))
        status = "✅ 已加入并启用 ${p.displayName()}"
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("当前模型：${cfg.activeProfile()?.displayName() ?: "未配置"}", color = GoldAir, fontSize = 15.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("openai_compat", "anthropic").forEach {
                FilterChip(selected = provider.value == it, onClick = { provider.value = it }, label = { Text(it) })
            }
        }
        Field(baseUrl, "Base URL")
        Field(apiKey, "API Key", AirComposables.apiKeyPlaceholder)
        Field(model, "模型 ID")
        Field(label, "显示名称（可选）")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { addProfile(model.value, label.value) }, content = AirComposables.addAndEnableLabel)
            OutlinedButton(
                enabled = !fetchingModels.value,
                onClick = {
                    fetchingModels.value = true
                    scope.launch {
                        AirSettingsFetchModels(provider, baseUrl, apiKey, fetchingModels, fetchedModels, fetchStatus).run()
                    }
                },
            ) { Text(if (fetchingModels.value) "拉取中…" else "拉取模型列表", color = SkyAir, fontSize = 12.5.sp) }
        }
        Text(fetchStatus.value, color = TextMuted, fontSize = 12.sp)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            fetchedModels.value.forEach { m ->
                FilterChip(selected = false, onClick = { addProfile(m, "") }, label = { Text(m) })
            }
        }
        Text(status, color = TextMuted, fontSize = 12.sp)

        Button(onClick = { status = onImport(readClipboard(ctx)) }, content = AirComposables.settingsImportLabel)
        Field(paste, "粘贴导入码或 JSON")
        Row {
            TextButton(onClick = { status = onImport(paste.value) }, content = AirComposables.importPastedLabel)
            TextButton(onClick = {
                copyToClipboard(ctx, "StarFableAir", AirBundleCodec.encode(cfg))
                status = "✅ 导出码已复制，可在另一台手机上一键导入"
            }, content = AirComposables.copyExportCodeLabel)
        }

        Field(hubUrl, "远程 Hub 地址")
        Row {
            TextButton(onClick = { scope.launch { AirSettingsPingHub(hubUrl, pingStatus).run() } }, content = AirComposables.testConnectionLabel)
            TextButton(onClick = onOpenRemote, content = AirComposables.openConsoleLabel)
        }
        Text(pingStatus.value, color = TextMuted, fontSize = 12.sp)
        Field(sysPrompt, "系统提示词", singleLine = false)
        Button(onClick = {
            onSave(cfg.copy(remoteHubUrl = hubUrl.value.trim(), systemPrompt = sysPrompt.value.trim()))
            status = "✅ 已保存"
        }, content = AirComposables.saveRemoteLabel)

        TextButton(onClick = {
            runCatching { ctx.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"))) }
        }, content = AirComposables.supportLabel)
    }
}

@Composable
private fun Field(
    state: MutableState<String>,
    name: String,
    placeholder: (@Composable () -> Unit)? = null,
    singleLine: Boolean = true,
) {
    OutlinedTextField(
        state.value,
        { state.value = it },
        Modifier.fillMaxWidth(),
        label = { Text(name) },
        placeholder = placeholder,
        singleLine = singleLine,
    )
}
