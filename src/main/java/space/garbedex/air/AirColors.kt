package space.garbedex.air

import androidx.compose.ui.graphics.Color

val GoldAir = Color(0xFFE8B84A)
val BgAir = Color(0xFF0F1420)
val CardAir = Color(0xFF1B2336)
val TextLight = Color(0xFFEEF1F7)
val TextMuted = Color(0xFF8E97AB)
val SkyAir = Color(0xFF5CC8F5)
