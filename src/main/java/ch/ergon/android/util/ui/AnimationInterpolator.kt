package ch.ergon.android.util.ui

import android.view.animation.AccelerateDecelerateInterpolator

/**
 * Interpolator of the status text animation: starts and ends slowly.
 */
class AnimationInterpolator : AccelerateDecelerateInterpolator()
