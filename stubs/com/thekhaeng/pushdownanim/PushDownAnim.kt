/*
 * Stand-in for the PushDownAnim library, which no registry here serves: a small working
 * replacement with only the members this app calls. A view shrinks by the given dp while it is
 * pressed and comes back on release or cancel; the click stays with the view's own listener.
 */
package com.thekhaeng.pushdownanim

import android.animation.TimeInterpolator
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

class PushDownAnim private constructor(views: List<View>) {
    private var scale = 0f
    private var durationPush = 0L
    private var durationRelease = 0L
    private var interpolatorPush = DEFAULT_INTERPOLATOR
    private var interpolatorRelease = DEFAULT_INTERPOLATOR

    init {
        for (view in views) {
            view.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> animate(v, pushedScale(v), durationPush, interpolatorPush)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        animate(v, 1f, durationRelease, interpolatorRelease)
                }
                false
            }
        }
    }

    /** The only mode is MODE_STATIC_DP: the view's larger side shrinks by scale dp. */
    fun setScale(mode: Int, scale: Float): PushDownAnim {
        this.scale = scale
        return this
    }

    fun setDurationPush(duration: Long): PushDownAnim {
        durationPush = duration
        return this
    }

    fun setDurationRelease(duration: Long): PushDownAnim {
        durationRelease = duration
        return this
    }

    fun setInterpolatorPush(interpolator: TimeInterpolator): PushDownAnim {
        interpolatorPush = interpolator
        return this
    }

    fun setInterpolatorRelease(interpolator: TimeInterpolator): PushDownAnim {
        interpolatorRelease = interpolator
        return this
    }

    private fun pushedScale(view: View): Float {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale, view.resources.displayMetrics)
        val size = maxOf(view.width, view.height)
        return if (size > px) (size - px) / size else 1f
    }

    private fun animate(view: View, to: Float, duration: Long, interpolator: TimeInterpolator) {
        view.animate().scaleX(to).scaleY(to).setDuration(duration).setInterpolator(interpolator).start()
    }

    companion object {
        const val MODE_STATIC_DP = 1
        val DEFAULT_INTERPOLATOR: TimeInterpolator = AccelerateDecelerateInterpolator()

        fun setPushDownAnimTo(vararg views: View?): PushDownAnim {
            return PushDownAnim(views.filterNotNull())
        }
    }
}
