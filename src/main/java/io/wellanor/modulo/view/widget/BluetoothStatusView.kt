/*
 * Spins a circles image inside an inflated layout while work is in progress, and on stop turns it
 * back to zero. setAnimating routes to start or stop, and the state field guards both, so repeated
 * calls with the same value do nothing. Only one animator is kept, and each transition cancels the
 * previous one before building its own.
 */
package io.wellanor.modulo.view.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import io.wellanor.modulo.R

class BluetoothStatusView : FrameLayout {

	enum class State {
		IDLE,
		PROGRESS
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Fields
	// -----------------------------------------------------------------------------------------------------------------

	private lateinit var circlesView: ImageView
	/**
	 * IDLE while the image is still or unwinding back to zero; PROGRESS only while the endless
	 * spin runs.
	 */
	private var state: State = State.IDLE
		set(value) {
			field = value
		}
	private var animator: ObjectAnimator? = null
	val animating: Boolean
		get() = state == State.PROGRESS

	// -----------------------------------------------------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------------------------------------------------

	constructor(context: Context) : super(context) {
		init(context)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		init(context)
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		init(context)
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Initialization
	// -----------------------------------------------------------------------------------------------------------------

	private fun init(context: Context) {
		LayoutInflater.from(context).inflate(R.layout.view_bluetooth_status, this, true)
		// circlesView is lateinit and both animators use it, so init must run in every constructor
		// before any animation call.
		circlesView = findViewById(R.id.iv_bt_circles) as ImageView
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Public methods
	// -----------------------------------------------------------------------------------------------------------------

	fun setAnimating(value: Boolean) {
		if (value) {
			startAnimating()
		} else {
			stopAnimating()
		}
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Private methods
	// -----------------------------------------------------------------------------------------------------------------

	private fun startAnimating() {
		if (state != State.IDLE) return
		animator?.cancel()
		animator = null
		state = State.PROGRESS
		// A restart always begins at 0 degrees, so an image caught mid-unwind jumps back to
		// upright. One full turn takes 4000 ms at constant speed and repeats without end.
		animator = ObjectAnimator.ofFloat(circlesView, "rotation", 0f, 360f)
		animator?.repeatMode = ObjectAnimator.RESTART
		animator?.repeatCount = ObjectAnimator.INFINITE
		animator?.interpolator = LinearInterpolator()
		animator?.duration = 4000L
		animator?.start()
	}

	private fun stopAnimating() {
		if (state != State.PROGRESS) return
		animator?.cancel()
		animator = null
		state = State.IDLE
		// Turns backward from the current angle to 0 rather than finishing the turn.
		animator = ObjectAnimator.ofFloat(circlesView, "rotation", circlesView.rotation, 0f)
		animator?.interpolator = LinearInterpolator()
		// Scales the time so the unwind keeps the spin's speed: at 90 degrees, 4000 × 90 / 360
		// gives 1000 ms, and at 0 the animation is instant.
		animator?.duration = ((4000f * circlesView.rotation) / 360f).toLong()
		animator?.start()
	}
}
