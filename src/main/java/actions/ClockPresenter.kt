/*
 * Keeps the launcher's clock text current and formats times and dates for registered listeners. A
 * broadcast receiver for tick, time and zone changes, plus a content observer on the 12/24-hour
 * setting, both lead into updateTime. updateTime refreshes currentText from the shared calendar
 * and notifies each TimeListener, but only while the clock is visible. The view lifecycle
 * callbacks start and stop the receiver, and toggleHourOverride can pin the displayed time to a
 * whole hour.
 */
package actions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.TextAppearanceSpan
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.ThemeListener
import dralalio.launcher.util.DeviceType
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class ClockPresenter(private val host: Launcher) : ClockView.Lifecycle,
    ThemeListener {

    private val context = host.context

    /**
     * Offset of the current zone from UTC in milliseconds at the moment it was computed, so
     * daylight saving is included; it is recomputed on each zone update.
     */
    var utcOffset = 0
        private set

    private var is24Hour = false

    private var showAmPm = false

    private var timePattern: CharSequence = ""
    private var amPmTimePattern: CharSequence = ""
    private var datePattern: CharSequence = ""

    private var visible = false

    private lateinit var calendar: Calendar

    private val listeners = ArrayList<TimeListener>()

    /**
     * When non-null, the shown time is this hour of the current day with the minutes set to zero,
     * in place of the real time.
     */
    private var hourOverride: Int? = null

    /**
     * Bound to the constructing thread's looper; the time receiver and the format observer both
     * deliver their callbacks through it.
     */
    private val handler = Handler()
    private val timeFormatObserver = TimeFormatObserver(handler)

    private val timeChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The new zone id comes in the time-zone extra; without it the default zone is used.
            if (Intent.ACTION_TIMEZONE_CHANGED == intent.action) {
                updateTimeZone(intent.getStringExtra(Intent.EXTRA_TIMEZONE))
            }
            onTimeChanged()
        }
    }

    /**
     * Tracks whether timeChangeReceiver is registered so that starting and stopping more than once
     * has no further effect.
     */
    private var receiverRegistered = false

    // Demo mode shows a fixed point in time
    private val currentMillis: Long
        get() = if (Device.isInDemoMode()) 1535635193000 else System.currentTimeMillis()

    var currentText: CharSequence = ""
        private set

    /**
     * Order matters here. The calendar must exist and the patterns must be loaded before the text
     * is built. startListening must also set receiverRegistered before registerTimeFormatObserver
     * runs, because that method skips registration otherwise.
     */
    init {
        updateTimeZone(null)
        loadPatterns()
        startListening()
        currentText = buildDisplayText()

        host.addThemeListener(this)
        host.themeSettings.clockSettings.addListener(this)

        registerTimeFormatObserver()
    }

    fun addListener(l: TimeListener) {
        if (!listeners.contains(l)) listeners.add(l)
    }

    fun removeListener(l: TimeListener) {
        listeners.remove(l)
    }

    companion object

    /**
     * Only a switch to visible refreshes the text, since updateTime ignores calls while hidden.
     */
    private fun setVisible(value: Boolean) {
        if (visible == value) return
        visible = value
        if (value) updateTime()
    }

    private fun registerTimeReceiver() {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        context.registerReceiver(timeChangeReceiver, filter, null, handler)
    }

    private fun unregisterTimeReceiver() {
        context.unregisterReceiver(timeChangeReceiver)
    }

    private fun registerTimeFormatObserver() {
        if (receiverRegistered) {
            context.contentResolver.registerContentObserver(
                android.provider.Settings.System.getUriFor(android.provider.Settings.System.TIME_12_24),
                true,
                timeFormatObserver
            )
        }
    }

    private fun unregisterTimeFormatObserver() {
        context.contentResolver.unregisterContentObserver(timeFormatObserver)
    }

    private fun onTimeChanged() {
        updateTime()
    }

    private fun updateTime() {
        // Changes that arrive while hidden are dropped, so currentText can be stale until the next
        // onVisible.
        if (!visible) return

        val millis = currentMillis
        calendar.timeInMillis = millis
        currentText = buildDisplayText()

        for (l in listeners) {
            l.onTimeTick(millis)
        }
    }

    private fun updateTimeZone(tzId: String?) {
        val tz = if (tzId != null) TimeZone.getTimeZone(tzId) else TimeZone.getDefault()
        calendar = Calendar.getInstance(tz)
        utcOffset = tz.getOffset(System.currentTimeMillis())
    }

    private fun buildDisplayText(): CharSequence {
        if (Device.isClockTextFixed()) {
            return "13:37"
        }

        val overrideHour = hourOverride
        // With an override of 9, a fresh calendar in the default zone is set to 09:00 today, so an
        // h:mm pattern renders 9:00.
        val cal = if (overrideHour != null) {
            Calendar.getInstance().apply {
                this[Calendar.HOUR_OF_DAY] = overrideHour
                this[Calendar.MINUTE] = 0
            }
        } else {
            calendar
        }

        var text: CharSequence = DateFormat.format(timePattern, cal)
        if (showAmPm) {
            val spannable = SpannableStringBuilder()
            spannable.append(text)
            // If the styled span can't be appended, the plain time text is kept.
            try {
                spannable.append(
                    " ${DateFormat.format("a", cal)}",
                    TextAppearanceSpan(context, R.style.ClockAmPmText),
                    0
                )
            } catch (e: UnsupportedOperationException) {
            }
            text = spannable
        }
        return text
    }

    fun formatCurrentDate(): CharSequence = DateFormat.format(datePattern, calendar)

    /**
     * Re-registers the receiver, which also resets the zone to the device default because zone
     * changes during the pause were not received, and then refreshes the text.
     */
    override fun onVisible(time: Long) {
        startListening()
        setVisible(true)
    }

    override fun onPause() {
        stopListening()
        setVisible(false)
    }

    override fun onDestroy() {
        unregisterTimeFormatObserver()
        host.removeThemeListener(this)
        host.themeSettings.clockSettings.removeListener(this)
    }

    private fun startListening() {
        if (!receiverRegistered) {
            receiverRegistered = true
            registerTimeReceiver()
            updateTimeZone(null)
        }
    }

    private fun stopListening() {
        if (receiverRegistered) {
            unregisterTimeReceiver()
            receiverRegistered = false
        }
    }

    fun loadPatterns() {
        val prefs = host.preferences
        val locale = Locale.getDefault()

        prefs.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
        prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false)

        is24Hour = DateFormat.is24HourFormat(context)
        showAmPm = false

        val skeleton = if (is24Hour) "HH:mm" else "h:mm"
        // For a 12-hour US English locale the best pattern is typically h:mm a. Removing the a and
        // the spaces leaves h:mm, because the am/pm marker is appended separately with its own
        // style.
        timePattern = DateFormat.getBestDateTimePattern(locale, skeleton).replace("a", "").replace(" ", "")

        datePattern = DateFormat.getBestDateTimePattern(locale, "EEE, MMMd")

        // formatTime uses this fixed pattern, which keeps the am/pm marker in 12-hour mode.
        amPmTimePattern = if (is24Hour) "HH:mm" else "h:mm a"
    }

    fun formatTime(millis: Long): CharSequence = DateFormat.format(amPmTimePattern, millis)

    fun formatDate(millis: Long): CharSequence = DateFormat.format(datePattern, millis)

    fun toggleHourOverride() {
        val current = hourOverride
        hourOverride = if (current != null) {
            null
        } else {
            // Picks an hour by device type, checked in this order; for example, an emulator that
            // is not in recovery gets 9.
            when {
                DeviceType.IS_RECOVERY -> 10
                DeviceType.IS_EMULATOR -> 9
                DeviceType.IS_OREO_MR1 || DeviceType.IS_OREO -> 8
                DeviceType.IS_NOUGAT_MR1 || DeviceType.IS_NOUGAT -> 7
                DeviceType.IS_MARSHMALLOW -> 6
                else -> 5
            }
        }
        updateTime()
    }

    interface TimeListener {
        fun onTimeTick(millis: Long)
    }

    /**
     * Both onChange overloads reload the patterns and refresh, because the platform may call
     * either one depending on API level.
     */
    private inner class TimeFormatObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            loadPatterns()
            onTimeChanged()
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            loadPatterns()
            onTimeChanged()
        }
    }
}
