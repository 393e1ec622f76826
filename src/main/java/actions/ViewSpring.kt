/*
 * Animates one float property of a view, such as Y, translation X or elevation, using
 * ObjectAnimator. SpringParams turns stiffness into a duration and damping into an overshoot or
 * decelerate interpolator. ViewSpring cancels any running move and shortens the duration by the
 * stored start velocity. It then runs the animator and, when that ends, runs the actions queued by
 * doOnEnd. The suspend helpers resume a coroutine once a move or a layout finishes.
 */
package actions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.util.FloatProperty
import android.util.Property
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.coroutines.suspendCancellableCoroutine

/** Spring settings: a damping ratio below 1 overshoots, a higher stiffness settles sooner. */
class SpringParams(private var dampingRatio: Float) {
    private var stiffness = 200f

    fun setStiffness(value: Float) {
        stiffness = value
    }

    fun setDamping(value: Float) {
        dampingRatio = value
    }

    fun setDampingRatio(value: Float) {
        dampingRatio = value
    }

    val duration: Long
        get() = (4000f / sqrt(stiffness)).toLong()

    fun interpolator(): TimeInterpolator =
        if (dampingRatio < 1f) OvershootInterpolator(4f * (1f - dampingRatio)) else DecelerateInterpolator()
}

object ViewMotion {
    val Y: Property<View, Float> = View.Y
}

object DragInterpolators {
    val TRANSLATION: Property<View, Float> = View.TRANSLATION_X
}

private val ELEVATION = object : FloatProperty<View>("elevation") {
    override fun setValue(view: View, value: Float) {
        view.elevation = value
    }

    override fun get(view: View): Float = view.elevation
}

/** Animates one property of a view to a target with the motion of its [SpringParams]. */
class ViewSpring(private val view: View, private val property: Property<View, Float>) {
    /** Raises the view's elevation, casting a shadow of [shadowColor]. */
    constructor(view: View, shadowColor: Int, start: Float) : this(view, ELEVATION) {
        view.outlineSpotShadowColor = shadowColor
        view.elevation = start
    }

    private var spring = SpringParams(1f)
    private var fixedDuration = 0L
    private var startVelocity = 0f
    private var animator: ObjectAnimator? = null
    private val endActions = ArrayList<() -> Unit>()

    val isRunning: Boolean
        get() = animator?.isRunning == true

    fun setSpring(params: SpringParams) {
        spring = params
    }

    fun setStartVelocity(velocity: Float) {
        startVelocity = velocity
    }

    /** Later moves take [durationMs] instead of the spring's own duration. */
    fun animateIn(durationMs: Float) {
        fixedDuration = durationMs.toLong()
    }

    fun animateTo(target: Float) {
        // Cancelling runs the old animator's end listener, so actions queued for the replaced move
        // run now rather than being lost.
        animator?.cancel()
        // A push in the direction of travel shortens the move, up to half.
        val distance = abs(target - property.get(view))
        // A fixedDuration of 0, the default, uses the spring's own duration.
        val base = if (fixedDuration > 0) fixedDuration else spring.duration
        // With a 282 ms base and a distance of 100, velocity 50 gives boost 0.5 and 211 ms, while
        // 10 000 caps at 1 and gives 141 ms. The velocity is never cleared, so it shortens every
        // later move too.
        val boost = if (distance > 0f) (abs(startVelocity) / distance).coerceAtMost(1f) else 0f
        animator = ObjectAnimator.ofFloat(view, property, target).apply {
            duration = (base * (1f - boost / 2f)).toLong()
            interpolator = spring.interpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Copying and clearing before running keeps each action to one run and lets an
                    // action queue another without changing the list mid-loop.
                    val actions = ArrayList(endActions)
                    endActions.clear()
                    actions.forEach { it() }
                }
            })
            start()
        }
    }

    fun animateToFinalPosition(target: Float) = animateTo(target)

    fun cancel() {
        animator?.cancel()
    }

    fun doOnEnd(action: () -> Unit) {
        // With nothing running, the action runs at once on the caller's thread.
        if (isRunning) endActions.add(action) else action()
    }
}

typealias SpringMotion = ViewSpring

/** Gives the spring a push, so the move it makes next is quicker. */
fun fling(spring: ViewSpring) {
    spring.setStartVelocity(10_000f)
}

suspend fun awaitEnd(spring: ViewSpring) = suspendCancellableCoroutine { cont ->
    spring.doOnEnd { if (cont.isActive) cont.resume(Unit) }
}

object Animations {
    /** Returns once [view] has been laid out. */
    suspend fun awaitLayout(view: View) {
        if (view.isLaidOut) return
        suspendCancellableCoroutine { cont ->
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                    // The listener removes itself on the first layout, so it resumes the coroutine
                    // only once.
                    v.removeOnLayoutChangeListener(this)
                    if (cont.isActive) cont.resume(Unit)
                }
            })
        }
    }
}
