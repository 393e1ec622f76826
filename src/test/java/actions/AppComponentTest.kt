/*
 * Checks AppComponent identity. Its key keeps package and user but not class, while equality needs
 * all three. Building one from a LauncherActivityInfo takes the user's serial number, not the user
 * id. LongHasher folds a long into an int.
 */
package actions

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.os.UserHandle
import android.os.UserManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.ReflectionHelpers.callConstructor

@RunWith(RobolectricTestRunner::class)
class AppComponentTest {
    @Test
    fun keyDropsClassNameAndEqualityNeedsComponentAndUser() {
        // p.A and p.B under user 7 share one key, and user 8 changes the key. Equality, by
        // contrast, fails on a different class as well as on a different user.
        val a = AppComponent("p", "p.A", 7)
        assertEquals(a.toKey(), AppComponent("p", "p.B", 7).toKey())
        assertNotEquals(a.toKey(), AppComponent("p", "p.A", 8).toKey())
        assertEquals(AppComponent("p", "p.A", 7), a)
        assertNotEquals(AppComponent("p", "p.B", 7), a)
        assertNotEquals(AppComponent("p", "p.A", 8), a)
    }

    @Test
    fun fromLauncherActivityInfoTakesUserSerial() {
        val ctx = RuntimeEnvironment.getApplication()
        val user = UserHandle.of(10)
        // User id 10 is given serial 42, so the expected component carries 42 rather than 10.
        shadowOf(ctx.getSystemService(UserManager::class.java)).setSerialNumberForUser(user, 42)
        val ai = ActivityInfo().apply { packageName = "p"; name = "p.Main" }
        // The info is built through reflection from a context and an internal info holding the
        // activity and the user.
        val info = callConstructor(LauncherActivityInfo::class.java, from(Context::class.java, ctx),
            from(LauncherActivityInfoInternal::class.java, LauncherActivityInfoInternal(ai, null, user)))
        assertEquals(AppComponent("p", "p.Main", 42), AppComponent(UserResolver(ctx), info))
    }

    @Test
    fun longHasherFoldsHighAndLowHalves() {
        // High half 0x0F0F0F0F xor low half 0x12345678 is the expected hash.
        assertEquals(0x12345678 xor 0x0F0F0F0F, LongHasher.hash(0x0F0F0F0F_12345678L))
    }
}
