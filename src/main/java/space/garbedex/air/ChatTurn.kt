package space.garbedex.air

// One chat message; role is "user" or "assistant", modelTag names the profile that answered.
data class ChatTurn(
    val id: String,
    val role: String,
    val text: String,
    val modelTag: String = "",
)
