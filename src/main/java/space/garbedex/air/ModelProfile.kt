/*
 * Describes one model endpoint configuration with OpenAI-compatible defaults and derives a display
 * name from it.
 */
package space.garbedex.air

import java.util.UUID

data class ModelProfile(
    val id: String = UUID.randomUUID().toString(),
    val label: String = "",
    val provider: String = "openai_compat",
    val baseUrl: String = "https://api.openai.com/v1",
    val apiKey: String = "",
    val model: String = "gpt-4o-mini",
) {
    /** 优先用户自填名；留空则回退模型 ID，再为空则用“未命名模型”。 */
    fun displayName(): String {
        val l = label.trim()
        if (l.isNotBlank()) return l
        // Example: label "  " with model " gpt-4o " returns "gpt-4o", since both are trimmed
        // before the blank check.
        val m = model.trim()
        return if (m.isNotBlank()) m else "未命名模型"
    }
}
