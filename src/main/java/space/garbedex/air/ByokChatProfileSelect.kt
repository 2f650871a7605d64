/*
 * As a plain () -> Unit it fits any click callback, and only the profile id reaches the closure.
 */
package space.garbedex.air

// Click handler for a profile chip: invokes the captured onSelectProfile
// closure with the profile's id.
internal class ByokChatProfileSelect(
    private val onSelectProfile: (String) -> Unit,
    private val profile: ModelProfile,
) : () -> Unit {
    override fun invoke() {
        onSelectProfile(profile.id)
    }
}
