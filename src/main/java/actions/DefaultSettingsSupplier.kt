/*
 * Supplies a newly built preference group whose builder is given null.
 */
package actions

internal object DefaultSettingsSupplier : () -> PreferenceGroup {
    override fun invoke(): PreferenceGroup = PreferenceGroup.Builder(null).build()
}
