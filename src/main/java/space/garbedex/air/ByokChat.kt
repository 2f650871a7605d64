package space.garbedex.air

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import java.util.UUID

@Composable
fun ByokChat(
    cfg: AirConfig,
    history: MutableState<List<ChatTurn>>,
    onSelectProfile: (String) -> Unit,
    onImport: (String) -> String,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val sending = remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    var importStatus by remember { mutableStateOf("") }
    val active = cfg.activeProfile()
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        if (active == null) {
            Button(onClick = { importStatus = onImport(readClipboard(ctx)) }, content = AirComposables.chatImportLabel)
            Text(importStatus, color = TextMuted, fontSize = 12.sp)
        }
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            cfg.profiles.forEach { p ->
                FilterChip(
                    selected = p.id == active?.id,
                    onClick = ByokChatProfileSelect(onSelectProfile, p),
                    label = { Text(p.displayName()) },
                )
            }
            TextButton(onClick = {
                history.value = emptyList()
                AirPrefs.saveHistory(ctx, history.value)
            }, content = AirComposables.clearLabel)
        }
        val turns = history.value
        val itemKey = ByokChatItemKey({ (it as ChatTurn).id }, turns)
        val listState = rememberLazyListState()
        LaunchedEffect(turns.size) { if (turns.isNotEmpty()) listState.scrollToItem(turns.size - 1) }
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), listState) {
            items(turns.size, { itemKey(it)!! }, ByokChatItemContentType(ByokChatNoContentType, turns)) { Bubble(turns[it]) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(input, { input = it }, Modifier.weight(1f), placeholder = AirComposables.questionPlaceholder)
            Button(
                enabled = !sending.value,
                onClick = {
                    val q = input.trim()
                    if (q.isNotEmpty()) {
                        val curTag = active?.displayName().orEmpty()
                        val prev = history.value
                        history.value = prev + ChatTurn(UUID.randomUUID().toString(), "user", q, curTag)
                        input = ""
                        sending.value = true
                        AirPrefs.saveHistory(ctx, history.value)
                        scope.launch {
                            ByokChatSendTurn(cfg.effectiveRequestConfig(), prev, q, sending, curTag, ctx, history).run()
                        }
                    }
                },
            ) { Text("发送") }
        }
    }
}

@Composable
private fun Bubble(turn: ChatTurn) {
    val mine = turn.role == "user"
    Column(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
    ) {
        if (!mine) Text(turn.modelTag, color = SkyAir, fontSize = 11.sp)
        Surface(color = if (mine) GoldAir else CardAir, shape = RoundedCornerShape(12.dp)) {
            Text(turn.text, Modifier.padding(10.dp), color = if (mine) BgAir else TextLight)
        }
        TextButton(onClick = ByokChatCopyAction(LocalContext.current, turn)) {
            Text("复制", color = TextMuted, fontSize = 11.sp)
        }
    }
}
