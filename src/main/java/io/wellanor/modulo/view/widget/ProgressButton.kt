/*
 * Morphs a rounded button into a small circular progress indicator and back. init inflates a
 * button and a progress bar, applies XML attributes and records the full size after the first
 * layout. startAnimating shrinks to the progress bar's larger side while raising the corner
 * radius, then swaps the button for the progress bar; stopAnimating grows back to the recorded
 * size. The state field guards both transitions, and only one AnimatorSet lives at a time,
 * cancelled before each new one.
 */
package io.wellanor.modulo.view.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import io.wellanor.modulo.R
import io.wellanor.modulo.utility.ProgressBarUtility

class ProgressButton : FrameLayout {

	enum class State {
		IDLE,
		PROGRESS
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Fields
	// -----------------------------------------------------------------------------------------------------------------

	private var defaultWidth = 0
	/**
	 * Both stay 0 until the first global layout fills them; the animations treat them as the
	 * resting size, so they are meaningful only after layout.
	 */
	private var defaultHeight = 0

	private lateinit var button: Button
	private lateinit var progress: ProgressBar

	private var state: State = State.IDLE
		set(value) {
			field = value
		}
	val animating: Boolean
		get() = state == State.PROGRESS

	private var animatorSet: AnimatorSet? = null

	/**
	 * Must be set through setBackgroundResource before the first layout or any animation, since
	 * both use it; init sets it only when XML attributes are given.
	 */
	private lateinit var backgroundDrawable: GradientDrawable

	// -----------------------------------------------------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------------------------------------------------

	constructor(context: Context) : super(context) {
		init(context, null)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		init(context, attrs)
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		init(context, attrs)
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
		init(context, attrs)
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Initialization
	// -----------------------------------------------------------------------------------------------------------------

	private fun init(context: Context, attrs: AttributeSet?) {
		LayoutInflater.from(context).inflate(R.layout.view_progress_button, this, true)
		button = findViewById(R.id.btn) as Button
		progress = findViewById(R.id.progress) as ProgressBar

		attrs?.let {
			// Each attribute falls back to a default when absent: empty text, white text, the
			// rounded unfilled background and an orange progress color. The typed array is
			// recycled once read.
			val typedArray = context.theme.obtainStyledAttributes(it, R.styleable.ProgressButton, 0, 0)

			val text = typedArray.getString(R.styleable.ProgressButton_text)
			setText(text ?: "")

			val textColor = typedArray.getColor(R.styleable.ProgressButton_textColor, ContextCompat.getColor(context, R.color.white))
			setTextColor(textColor)

			val background = typedArray.getResourceId(R.styleable.ProgressButton_background, R.drawable.bg_rounded_white_unfilled)
			setBackgroundResource(background)

			val progressBarColor = typedArray.getColor(R.styleable.ProgressButton_progress_color, ContextCompat.getColor(context, R.color.orange))
			setProgressBarColor(progressBarColor)

			typedArray.recycle()
		}

		if (!isInEditMode) {
			// Runs once: the listener removes itself at the first layout, keeps the laid-out size
			// as the resting size and rounds the corners to half the height, so 48 px tall gives a
			// 24 px radius. Skipped in the layout editor.
			viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
				override fun onGlobalLayout() {
					viewTreeObserver.removeOnGlobalLayoutListener(this)
					defaultWidth = width
					defaultHeight = height
					backgroundDrawable.cornerRadius = height / 2f
				}
			})
		}
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Overridden
	// -----------------------------------------------------------------------------------------------------------------

	override fun setBackgroundResource(resource: Int) {
		// The resource must be a GradientDrawable or the cast throws. Before layout the height is
		// 0, so the radius stays 0 until the layout listener sets it.
		backgroundDrawable = ContextCompat.getDrawable(context, resource) as GradientDrawable
		backgroundDrawable.cornerRadius = height / 2f
		background = backgroundDrawable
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

	fun setProgressBarColor(@ColorInt color: Int) {
		ProgressBarUtility.applyProgressBarColor(progress, color)
	}

	fun setText(text: String) {
		button.text = text
	}

	fun setText(@StringRes resourceId: Int) {
		button.setText(resourceId)
	}

	fun setTextColor(@ColorInt color: Int) {
		button.setTextColor(color)
	}

	/**
	 * Clicks go to the inner button, so the listener fires only while the button is visible, not
	 * while progress shows.
	 */
	override fun setOnClickListener(listener: OnClickListener?) {
		button.setOnClickListener(listener)
	}

	fun startAnimating() {

		if (state != State.IDLE) return
		animatorSet?.cancel()
		animatorSet = null
		state = State.PROGRESS

		// Sizes are read at call time, so a cancelled stop resumes shrinking from where it left
		// off. For a 300×48 button with a 40×40 progress bar: width 300 to 40, height 48 to 40,
		// radius 24 to 1000, all over 200 ms.
		val width = width
		val height = height
		val cornerRadius = defaultHeight / 2f
		val circularSize = maxOf(progress.width, progress.height)

		val cornerRadiusAnimator = getCornerRadiusAnimator(cornerRadius, 1000f, backgroundDrawable)
		val widthAnimator = getWidthAnimator(width, circularSize, this)
		val heightAnimator = getHeightAnimator(height, circularSize, this)

		animatorSet = AnimatorSet()
		animatorSet?.duration = 200L
		animatorSet?.playTogether(cornerRadiusAnimator, widthAnimator, heightAnimator)
		// The button disappears as the shrink begins, and the progress bar appears only when it
		// finishes.
		animatorSet?.addListener(object : Animator.AnimatorListener {
			override fun onAnimationEnd(animation: Animator?) {
				progress.visibility = VISIBLE
			}
			override fun onAnimationStart(animation: Animator?) {
				button.visibility = GONE
			}
			override fun onAnimationCancel(animation: Animator?) {}
			override fun onAnimationRepeat(animation: Animator?) {}
		})

		animatorSet?.start()
	}

	fun stopAnimating() {

		if (state != State.PROGRESS) return
		animatorSet?.cancel()
		animatorSet = null
		state = State.IDLE

		// Returns to the size recorded after the first layout; in the same example width 40 to
		// 300, height 40 to 48, radius 1000 to 24.
		val width = width
		val height = height
		val cornerRadius = defaultHeight / 2f

		val cornerRadiusAnimator = getCornerRadiusAnimator(1000f, cornerRadius, backgroundDrawable)
		val widthAnimator = getWidthAnimator(width, defaultWidth, this)
		val heightAnimator = getHeightAnimator(height, defaultHeight, this)

		animatorSet = AnimatorSet()
		animatorSet?.duration = 200L
		animatorSet?.playTogether(cornerRadiusAnimator, widthAnimator, heightAnimator)
		// Mirrors the start order: the progress bar hides at once, and the button returns only
		// after the growth completes.
		animatorSet?.addListener(object : Animator.AnimatorListener {
			override fun onAnimationEnd(animation: Animator?) {
				button.visibility = VISIBLE
			}
			override fun onAnimationStart(animation: Animator?) {
				progress.visibility = GONE
			}
			override fun onAnimationCancel(animation: Animator?) {}
			override fun onAnimationRepeat(animation: Animator?) {}
		})

		animatorSet?.start()
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Private methods
	// -----------------------------------------------------------------------------------------------------------------

	private fun getCornerRadiusAnimator(begin: Float, end: Float, shape: GradientDrawable): ObjectAnimator {
		// Drives GradientDrawable's setCornerRadius, which the animator finds by property name.
		return ObjectAnimator.ofFloat(shape, "cornerRadius", begin, end)
	}

	private fun getWidthAnimator(begin: Int, end: Int, view: View): ValueAnimator {
		// Each frame writes the value into the view's layout params and reassigns them, which
		// requests a new layout at that width.
		val animator = ValueAnimator.ofInt(begin, end)
		animator.addUpdateListener { valueAnimator ->
			val value = valueAnimator.animatedValue as Int
			val layoutParams = view.layoutParams
			layoutParams.width = value
			view.layoutParams = layoutParams
		}
		return animator
	}

	private fun getHeightAnimator(begin: Int, end: Int, view: View): ValueAnimator {
		// Same mechanism as the width animator, applied to height.
		val animator = ValueAnimator.ofInt(begin, end)
		animator.addUpdateListener { valueAnimator ->
			val value = valueAnimator.animatedValue as Int
			val layoutParams = view.layoutParams
			layoutParams.height = value
			view.layoutParams = layoutParams
		}
		return animator
	}
}
