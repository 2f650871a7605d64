package space.garbedex.air

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The remote tab: the intro without a hub, else the hub's console once it answers.
@Composable
fun RemoteConsole(hub: String) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (hub.isBlank()) {
            AirComposables.remoteIntro()
            return@Column
        }
        var attempt by remember(hub) { mutableIntStateOf(0) }
        var result by remember(hub) { mutableStateOf<Result<String>?>(null) }
        LaunchedEffect(hub, attempt) {
            result = null
            result = withContext(Dispatchers.IO) { ByokClient.pingHub(hub) }
        }
        val r = result
        when {
            r == null -> Text("⏳ 正在连接 $hub …", color = TextMuted)
            r.isSuccess -> AndroidView(
                factory = {
                    WebView(it).apply {
                        settings.javaScriptEnabled = true
                        webViewClient = WebViewClient()
                        loadUrl(hub)
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
            else -> {
                Text("⚠️ 未连通：${r.exceptionOrNull()?.message}", color = GoldAir)
                Button(onClick = { attempt++ }, content = AirComposables.retryLabel)
            }
        }
    }
}
