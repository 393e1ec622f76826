/*
 * Opens a URL through a view intent. The new-task flag lets contexts that are not activities
 * launch it.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object UrlOpener {
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
