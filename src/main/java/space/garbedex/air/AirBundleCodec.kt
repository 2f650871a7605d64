/*
 * Converts an AirConfig into a shareable import code and parses such codes, or plain JSON, back
 * into a list of ModelProfile entries. encode groups profiles that share a provider, base URL and
 * key, writes them as a compact JSON payload, gzips it and base64-encodes it behind PREFIX. decode
 * reverses this and also accepts uncompressed JSON and longer field names. Every provider value
 * read by decode passes through normalizeProvider. The object keeps no state beyond the constant
 * prefix, so calls are independent.
 */
package space.garbedex.air

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.UUID
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Import/export bundle format (v1 JSON, optional base64(gzip) wrapper "SFAIR1:").
 *
 * Payload example:
 *   {"v":1,"hub":"https://...","providers":[{"p":"openai_compat","u":"https://api.example/v1","k":"sk-…","m":[[
 *     "Chat","gpt-4o"],["Code","gpt-4o-mini"]]}]}
 *
 * `m` entries are [displayName, modelId], or plain [modelId] when labels are not shared.
 */
object AirBundleCodec {

    /**
     * Marks a compressed bundle; decode looks for it anywhere in the input, not only at the start.
     */
    private const val PREFIX = "SFAIR1:"

    fun encode(cfg: AirConfig): String {
        // Keyed by trimmed (provider, baseUrl, apiKey), so profiles on one endpoint with one key
        // share a single providers entry; the linked map keeps first-seen order, so output follows
        // the profile list.
        val grouped = linkedMapOf<Triple<String, String, String>, MutableList<Pair<String, String>>>()
        // Profiles take precedence; with none, a non-blank apiKey yields one synthetic profile
        // from the flat config fields, and otherwise the payload has an empty providers array,
        // which decode then rejects.
        val models = when {
            cfg.profiles.isNotEmpty() -> cfg.profiles
            cfg.apiKey.isNotBlank() -> listOf(
                ModelProfile("legacy", cfg.model, cfg.provider, cfg.baseUrl, cfg.apiKey, cfg.model)
            )
            else -> emptyList()
        }
        for (profile in models) {
            val key = Triple(profile.provider.trim(), profile.baseUrl.trim(), profile.apiKey.trim())
            grouped.getOrPut(key) { mutableListOf() }
                .add(profile.displayName() to profile.model.trim())
        }
        val providers = JSONArray()
        for ((key, rows) in grouped) {
            val models = JSONArray()
            for ((label, model) in rows) {
                // encode always writes the two-element [label, model] form, even when the label
                // equals the model.
                models.put(JSONArray().put(label).put(model))
            }
            providers.put(
                JSONObject().apply {
                    put("p", key.first)
                    put("u", key.second)
                    put("k", key.third)
                    put("m", models)
                }
            )
        }
        val payload = JSONObject().apply {
            put("v", 1)
            // hub is left out when blank, and decode reads a missing hub as empty, so both cases
            // come back the same.
            if (cfg.remoteHubUrl.isNotBlank()) put("hub", cfg.remoteHubUrl.trim())
            put("providers", providers)
        }
        val raw = payload.toString().toByteArray(Charsets.UTF_8)
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(raw) }
        // URL_SAFE with NO_PADDING limits the code to letters, digits, '-' and '_', which all fall
        // inside the character set decode keeps after the prefix.
        return PREFIX + Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    /**
     * Accepts:
     * - SFAIR1: compressed bundle
     * - Raw v1 JSON
     * - Legacy `{apiKey, baseUrl, model}` single-model JSON
     */
    fun decode(rawInput: String): Result<ImportedBundle> = runCatching {
        val trimmed = rawInput.trim()
        require(trimmed.isNotEmpty()) { "导入内容为空" }
        // Text before the prefix is dropped, and the body ends at the first character that is not
        // an ASCII letter or digit, '-', '_' or '='. For example, "code: SFAIR1:abc thanks" keeps only
        // "abc".
        val compact = if (trimmed.contains(PREFIX)) {
            var body = trimmed.substringAfter(PREFIX)
            val cut = body.indexOfFirst { ch ->
                ch !in 'A'..'Z' && ch !in 'a'..'z' && ch !in '0'..'9' && ch != '-' && ch != '_' && ch != '='
            }
            if (cut >= 0) body = body.substring(0, cut)
            require(body.isNotBlank()) { "SFAIR1 导入码格式不完整" }
            // Decoding without NO_PADDING still accepts unpadded input; a malformed body or gzip
            // stream throws, and runCatching turns that into a failed Result.
            val gz = Base64.decode(body, Base64.URL_SAFE or Base64.NO_WRAP)
            GZIPInputStream(ByteArrayInputStream(gz)).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } else {
            trimmed
        }
        // JSONObject throws on text that is not a JSON object, which also ends as a failed Result.
        val root = JSONObject(compact)
        // Short keys are tried first, with the long names as fallback, so compact and long-form
        // payloads both work; the same pattern repeats for each field below.
        val hub = root.optString("hub", root.optString("remoteHubUrl", "")).trim()
        // encode never writes sys, so a system prompt only arrives from JSON written by other
        // means.
        val system = root.optString("sys", root.optString("systemPrompt", "")).trim()
        val imported = mutableListOf<ModelProfile>()

        val providers = root.optJSONArray("providers")
        if (providers != null) {
            for (i in 0 until providers.length()) {
                val p = providers.optJSONObject(i) ?: continue
                val provider = normalizeProvider(p.optString("p", p.optString("provider", "openai_compat")))
                val baseUrl = p.optString("u", p.optString("baseUrl", "")).trim()
                val apiKey = p.optString("k", p.optString("apiKey", "")).trim()
                // A provider with no model array, base URL or key is skipped silently instead of
                // failing the whole import.
                val models = p.optJSONArray("m") ?: p.optJSONArray("models") ?: continue
                if (baseUrl.isBlank() || apiKey.isBlank()) continue
                for (j in 0 until models.length()) {
                    val entry = models.opt(j)
                    val label: String
                    val model: String
                    // For a one-element array, optString(1, label) falls back to the label, so
                    // ["x"] gives label x and model x; an object entry takes its label from label,
                    // then name, then the model.
                    when (entry) {
                        is JSONArray -> {
                            label = entry.optString(0, "").trim()
                            model = entry.optString(1, label).trim()
                        }
                        is JSONObject -> {
                            model = entry.optString("id", entry.optString("model", "")).trim()
                            label = entry.optString("label", entry.optString("name", model)).trim()
                        }
                        is String -> {
                            model = entry.trim()
                            label = model
                        }
                        else -> continue
                    }
                    if (model.isBlank()) continue
                    // Ids are never read from the input, so importing the same code twice yields
                    // profiles with distinct ids.
                    imported += ModelProfile(
                        id = UUID.randomUUID().toString(),
                        label = label.ifBlank { model },
                        provider = provider,
                        baseUrl = baseUrl,
                        apiKey = apiKey,
                        model = model
                    )
                }
            }
        }

        // Entries under profiles are flat, with one model each, and are appended after any
        // providers results; all three fields must be non-blank.
        val legacyProfiles = root.optJSONArray("profiles")
        if (legacyProfiles != null) {
            for (i in 0 until legacyProfiles.length()) {
                val p = legacyProfiles.optJSONObject(i) ?: continue
                val baseUrl = p.optString("baseUrl", p.optString("u", "")).trim()
                val apiKey = p.optString("apiKey", p.optString("k", "")).trim()
                val model = p.optString("model", p.optString("m", "")).trim()
                if (baseUrl.isBlank() || apiKey.isBlank() || model.isBlank()) continue
                imported += ModelProfile(
                    id = UUID.randomUUID().toString(),
                    label = p.optString("label", p.optString("name", model)).trim().ifBlank { model },
                    provider = normalizeProvider(p.optString("provider", p.optString("p", "openai_compat"))),
                    baseUrl = baseUrl,
                    apiKey = apiKey,
                    model = model
                )
            }
        }

        // The top-level single-model form is used only when neither array produced anything; a
        // missing model falls back to the fixed default id.
        if (imported.isEmpty() && root.has("apiKey") && root.has("baseUrl")) {
            val baseUrl = root.optString("baseUrl").trim()
            val apiKey = root.optString("apiKey").trim()
            val model = root.optString("model", "gpt-4o-mini").trim()
            val provider = normalizeProvider(root.optString("provider", "openai_compat"))
            if (baseUrl.isNotBlank() && apiKey.isNotBlank() && model.isNotBlank()) {
                imported += ModelProfile(
                    id = UUID.randomUUID().toString(),
                    label = root.optString("label", model).trim().ifBlank { model },
                    provider = provider,
                    baseUrl = baseUrl,
                    apiKey = apiKey,
                    model = model
                )
            }
        }

        // Empty imports fail here, so a successful Result always carries at least one profile.
        require(imported.isNotEmpty()) { "未解析到任何有效模型配置" }
        ImportedBundle(imported, hub, system)
    }

    /**
     * Trimming and Locale.ROOT lowercasing make matching ignore case and locale; the two listed
     * aliases map to one id, and every other value, including blank or unknown ones, becomes the
     * default id.
     */
    private fun normalizeProvider(raw: String): String {
        val p = raw.trim().lowercase(Locale.ROOT)
        return when (p) {
            "anthropic", "claude" -> "anthropic"
            else -> "openai_compat"
        }
    }
}
