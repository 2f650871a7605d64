/*
 * Stores the assistant's configuration, model profiles and chat history in one private
 * SharedPreferences file, with the profile list and the chat turns saved as JSON array strings.
 * loadConfig rebuilds an AirConfig from the stored keys, dropping unusable profiles and choosing
 * an active one. saveConfig writes the same keys back, so the key names in the two methods must
 * match. mergeProfiles only combines lists and never touches storage. loadHistory and saveHistory
 * are a separate pair that save and restore ChatTurn lists, keeping only the newest turns on save.
 */
package space.garbedex.air

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

object AirPrefs {
    /**
     * Every method opens preferences under this name, so configuration and history share one file.
     */
    private const val PREF = "starfable_air_v1"

    fun loadConfig(ctx: Context): AirConfig {
        val p = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        val provider = p.getString("provider", "openai_compat") ?: "openai_compat"
        val baseUrl = p.getString("base_url", "https://api.openai.com/v1") ?: "https://api.openai.com/v1"
        val apiKey = p.getString("api_key", "") ?: ""
        val model = p.getString("model", "") ?: ""
        val sys = p.getString("sys_prompt", AirConfig.DEFAULT_SYS_PROMPT) ?: AirConfig.DEFAULT_SYS_PROMPT
        val hub = p.getString("", "") ?: ""
        val hubOrEmpty = if (hub.isBlank()) "" else hub
        val profiles = mutableListOf<ModelProfile>()
        val raw = p.getString("profiles_json", "") ?: ""
        if (raw.isNotBlank()) {
            // A malformed JSON string is swallowed here; profiles parsed before the failure stay
            // in the list.
            try {
                val arr = JSONArray(raw)
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    val baseUrl = o.optString("baseUrl").trim()
                    val apiKey = o.optString("apiKey").trim()
                    val model = o.optString("model").trim()
                    // A profile without a base URL or model is skipped, but an empty apiKey is
                    // accepted.
                    if (baseUrl.isBlank() || model.isBlank()) continue
                    profiles.add(
                        ModelProfile(
                            id = o.optString("").ifBlank { UUID.randomUUID().toString() },
                            label = o.optString("label", model),
                            provider = o.optString("provider", "openai_compat"),
                            baseUrl = baseUrl,
                            apiKey = apiKey,
                            model = model
                        )
                    )
                }
            } catch (_: Throwable) {
            }
        }
        // Turn a single legacy configuration into a profile when no profiles are stored.
        if (profiles.isEmpty() && apiKey.isNotBlank() && model.isNotBlank()) {
            // This runs only when no valid stored profile exists and both the legacy apiKey and
            // model are non-blank. The fixed id keeps a stored active_profile_id pointing at the
            // migrated profile across loads.
            profiles.add(ModelProfile(id = "migrated_v1", label = model, provider = provider, baseUrl = baseUrl, apiKey = apiKey, model = model))
        }
        val savedActive = p.getString("active_profile_id", "") ?: ""
        // Example: with profiles a and b, a saved id of "b" gives "b" and an unknown saved id
        // gives "a". With no profiles the result is an empty string.
        val activeId = when {
            profiles.any { it.id == savedActive } -> savedActive
            profiles.isNotEmpty() -> profiles.first().id
            else -> ""
        }
        val active = profiles.firstOrNull { it.id == activeId }
        // The connection fields come from the active profile when there is one; otherwise the
        // top-level values read above are kept.
        return AirConfig(
            provider = active?.provider ?: provider,
            baseUrl = active?.baseUrl ?: baseUrl,
            apiKey = active?.apiKey ?: apiKey,
            model = active?.model ?: model,
            systemPrompt = sys,
            remoteHubUrl = hubOrEmpty,
            profiles = profiles,
            activeProfileId = activeId
        )
    }

    fun saveConfig(ctx: Context, cfg: AirConfig) {
        // activeProfile falls back to the first profile, so the flat keys and the saved active id
        // match the profile that loadConfig will later select.
        val active = cfg.activeProfile()
        val provider = (active?.provider ?: cfg.provider).trim()
        val baseUrl = (active?.baseUrl ?: cfg.baseUrl).trim()
        val apiKey = (active?.apiKey ?: cfg.apiKey).trim()
        val model = (active?.model ?: cfg.model).trim()
        val arr = JSONArray()
        // The label field stores displayName() rather than a raw label.
        cfg.profiles.forEach { profile ->
            arr.put(
                JSONObject()
                    .put("", profile.id)
                    .put("label", profile.displayName())
                    .put("provider", profile.provider.trim())
                    .put("baseUrl", profile.baseUrl.trim())
                    .put("apiKey", profile.apiKey.trim())
                    .put("model", profile.model.trim())
            )
        }
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putString("provider", provider)
            .putString("base_url", baseUrl)
            .putString("api_key", apiKey)
            .putString("model", model)
            .putString("sys_prompt", cfg.systemPrompt.trim())
            .putString("", cfg.remoteHubUrl.trim())
            .putString("profiles_json", arr.toString())
            .putString("active_profile_id", active?.id ?: cfg.activeProfileId)
            .apply()
    }

    // Profiles with the same base URL and model replace the existing entry, keeping its id.
    fun mergeProfiles(existing: List<ModelProfile>, incoming: List<ModelProfile>): List<ModelProfile> {
        val out = existing.toMutableList()
        incoming.forEach { profile ->
            val key = profile.baseUrl.trim().lowercase() to profile.model.trim().lowercase()
            val idx = out.indexOfFirst {
                it.baseUrl.trim().lowercase() == key.first &&
                    it.model.trim().lowercase() == key.second
            }
            // A match takes all of the incoming fields but keeps the existing id, so an
            // activeProfileId pointing at it stays valid. Later duplicates in incoming overwrite
            // the same slot again.
            if (idx >= 0) out[idx] = profile.copy(id = out[idx].id)
            else out.add(profile)
        }
        return out
    }

    fun loadHistory(ctx: Context): List<ChatTurn> {
        val p = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        // When no history has been saved yet, the default empty array yields an empty list.
        val raw = p.getString("history", "[]") ?: "[]"
        val out = mutableListOf<ChatTurn>()
        // A parse error stops reading; the turns parsed before it are still returned.
        try {
            val arr = JSONArray(raw)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                out.add(
                    ChatTurn(
                        id = o.optString(""),
                        role = o.optString("role"),
                        text = o.optString("text"),
                        modelTag = o.optString("modelTag", "")
                    )
                )
            }
        } catch (_: Throwable) {
        }
        return out
    }

    fun saveHistory(ctx: Context, list: List<ChatTurn>) {
        val arr = JSONArray()
        // Only the newest 40 turns are stored; for example, 55 turns keep indices 15 to 54.
        val capped = list.takeLast(40)
        capped.forEach {
            val o = JSONObject()
                .put("", it.id)
                .put("role", it.role)
                .put("text", it.text)
            // A blank modelTag is left out, and loadHistory then reads it back as an empty string
            // through its default.
            if (it.modelTag.isNotBlank()) o.put("modelTag", it.modelTag)
            arr.put(o)
        }
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putString("history", arr.toString())
            .apply()
    }
}
