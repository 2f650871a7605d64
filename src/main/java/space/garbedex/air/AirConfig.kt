package space.garbedex.air

data class AirConfig(
    val provider: String = "openai_compat",
    val baseUrl: String = "https://api.openai.com/v1",
    val apiKey: String = "",
    val model: String = "",
    val systemPrompt: String = DEFAULT_SYS_PROMPT,
    val remoteHubUrl: String = DEFAULT_HUB_URL,
    val profiles: List<ModelProfile> = emptyList(),
    val activeProfileId: String = ""
) {
    // The profile matching activeProfileId, falling back to the first profile.
    fun activeProfile(): ModelProfile? =
        profiles.firstOrNull { it.id == activeProfileId } ?: profiles.firstOrNull()

    // This config with the connection fields taken from the active profile, if any.
    fun effectiveRequestConfig(): AirConfig {
        val p = activeProfile() ?: return this
        return copy(
            provider = p.provider,
            baseUrl = p.baseUrl,
            apiKey = p.apiKey,
            model = p.model
        )
    }

    companion object {
        const val DEFAULT_HUB_URL = ""
        const val DEFAULT_SYS_PROMPT =
            "You are StarFable Air, a concise, accurate senior software engineering and productivity AI assistant. Answer clearly in the user's language."
    }
}
