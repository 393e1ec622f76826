/*
 * Registers a fake launchable app in Robolectric's shadow package manager so launcher code that
 * queries for launcher activities finds it. The activity is named after the package, carries a
 * plain label and has a MAIN intent filter with the LAUNCHER category.
 */
package actions

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Installs the launchable activity `[pkg].Main`, labelled [label], in Robolectric's package manager. */
fun installApp(pkg: String, label: String) {
    val component = ComponentName(pkg, "$pkg.Main")
    val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label
    packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}
