/*
 * Holds imported model profiles plus an optional hub URL and system prompt.
 */
package space.garbedex.air

data class ImportedBundle(
    val profiles: List<ModelProfile>,
    val remoteHubUrl: String = "",
    val systemPrompt: String = "",
)
