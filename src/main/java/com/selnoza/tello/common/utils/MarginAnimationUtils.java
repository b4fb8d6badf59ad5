/*
 * Animates a view's top margin by running a ValueAnimator from topMargin to bottomMargin and
 * setting each frame's margin to height plus the current value.
 */
package com.selnoza.tello.common.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class MarginAnimationUtils
{
	public static void animateTopMargin( int topMargin, int bottomMargin, View view, int height, long duration )
	{
		ValueAnimator valueAnimator = ValueAnimator.ofInt( topMargin, bottomMargin );
		valueAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener( )
		{
			@Override
			public void onAnimationUpdate( ValueAnimator animation )
			{
				Integer value = ( Integer ) animation.getAnimatedValue( );
				// The layout params must be MarginLayoutParams, or the cast throws. Animating from
				// 0 to 100 with height 20, the margin runs from 20 to 120.
				ViewGroup.MarginLayoutParams layoutParams = ( ViewGroup.MarginLayoutParams ) view.getLayoutParams( );
				layoutParams.topMargin = height + value.intValue( );
				view.setLayoutParams( layoutParams );
			}
		} );
		valueAnimator.setDuration( duration );
		valueAnimator.start( );

	}
}
