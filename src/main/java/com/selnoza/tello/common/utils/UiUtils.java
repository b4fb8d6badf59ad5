/*
 * Static UI helpers that reach resources through MyApplication's context: a reused toast widget,
 * string lookups, two non-cancelable confirm dialogs, dp-to-pixel conversion, two time-based
 * repeat guards, screen size queries, a one-time first-start flag, a timestamped video file name
 * and one-decimal formatting.
 */
package com.selnoza.tello.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.widgets.dialog.MaterialDialogBuilderL;
import com.selnoza.tello.gcs.ui.widgets.ToastWidget;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UiUtils
{

	/**
	 * Kept apart from lastIntervalTime so the two repeat guards don't reset each other.
	 */
	private static long	lastThrottleTime	= 0;
	private static long	lastIntervalTime	= 0;

	public static final String TAG = UiUtils.class.getName( );

	public static Context getAppContext( )
	{
		return MyApplication.getInitializedContext( );
	}

	public static Resources getResources2( )
	{
		return getAppContext( ).getResources( );
	}

	/**
	 * Created on first use and reused; later calls replace its text before showing.
	 */
	private static ToastWidget toastInstance = null;
	private static Boolean		firstStartFlag	= false;

	public static void showToast( String text )
	{
		if ( toastInstance == null )
		{
			toastInstance = ToastWidget.create( getAppContext( ) );
			toastInstance.setText( text );

		} else
		{

			toastInstance.setText( text );
		}

		toastInstance.show( );
	}


	public static void showToastRes( int stringId )
	{
		showToast( getStringRes( stringId ) );
	}

	public static String getStringRes( int stringId )
	{
		return getResources2( ).getString( stringId );
	}

	/**
	 * Formats with args when any are given; null or empty args return the plain string.
	 */
	public static String getStringFormatted( int stringId, Object... args )
	{
		if ( args != null && args.length > 0 )
		{
			return getResources2( ).getString( stringId, args );
		} else
		{
			return getResources2( ).getString( stringId );
		}
	}

	/**
	 * Only the positive button calls the listener, passing a null View. cancelable(false) keeps
	 * back presses and outside taps from dismissing the dialog.
	 */
	public static void showConfirmDialog( Context context, int resId, int positiveBtn, int negativeBtn, final View.OnClickListener listener )
	{
		new MaterialDialogBuilderL( context ).content( resId ).cancelable( false ).negativeText( getStringRes( negativeBtn ) ).positiveText( getStringRes( positiveBtn ) ).onPositive( new MaterialDialog.SingleButtonCallback( )
		{
			@Override
			public void onClick( MaterialDialog dialog, DialogAction which )
			{
				if ( listener != null )
				{
					listener.onClick( null );
				}
			}
		} ).show( );
	}

	/**
	 * Like showConfirmDialog, but the listener parameter comes before negativeBtn.
	 */
	public static void showConfirmDialogAlt( Context context, int message, int positiveBtn, final View.OnClickListener listener, int negativeBtn )
	{
		new MaterialDialogBuilderL( context ).content( getStringRes( message ) ).cancelable( false ).positiveText( context.getString( positiveBtn ) ).onPositive( new MaterialDialog.SingleButtonCallback( )
		{
			@Override
			public void onClick( MaterialDialog dialog, DialogAction dialogAction )
			{
				if ( listener != null )
				{
					listener.onClick( null );
				}
			}
		} ).negativeText( context.getString( negativeBtn ) ).show( );
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest value for positive input: density 2.0
	 * and 10.3 dp give 20.6 + 0.5, so 21.
	 */
	public static int dpToPx( float dp )
	{
		final float scale = getResources2( ).getDisplayMetrics( ).density;

		LogUtils.logWithTag( TAG, "" + scale );
		return ( int ) ( dp * scale + 0.5f );
	}

	/**
	 * True only when the last accepted call was 1 to 999 ms ago, and a true result keeps the old
	 * timestamp. Calls at 0, 600 and 1100 ms give false, true, false.
	 */
	public static synchronized boolean isRapidRepeat( )
	{
		long timestamp = System.currentTimeMillis( );

		if ( timestamp - lastThrottleTime < 1000 && timestamp - lastThrottleTime > 0 )
		{
			return true;

		}
		lastThrottleTime = timestamp;
		return false;
	}

	/**
	 * Unlike isRapidRepeat, there is no lower bound. With duration 500, calls at 1000, 1300 and
	 * 1600 ms give false, true, false.
	 */
	public static synchronized boolean isWithinInterval( long duration )
	{
		long timestamp = System.currentTimeMillis( );
		if ( timestamp - lastIntervalTime < duration )
		{
			return true;

		}
		lastIntervalTime = timestamp;
		return false;
	}

	public static int getScreenWidth( )
	{
		return getScreenDimension( true );
	}

	/**
	 * true gives the width in the current orientation; false gives the shorter side.
	 */
	public static int getScreenDimension( boolean isWidth )
	{
		WindowManager w = ( WindowManager ) getAppContext( ).getSystemService( Context.WINDOW_SERVICE );
		DisplayMetrics metrics = new DisplayMetrics( );
		w.getDefaultDisplay( ).getMetrics( metrics );
		if ( isWidth )
		{

			return metrics.widthPixels;
		} else
		{
			return Math.min( metrics.widthPixels, metrics.heightPixels );
		}
	}

	public static int getScreenHeight( )
	{
		return getScreenDimensionMax( true );
	}

	/**
	 * true gives heightPixels; false gives the longer side.
	 */
	public static int getScreenDimensionMax( boolean isWidth )
	{
		WindowManager w = ( WindowManager ) getAppContext( ).getSystemService( Context.WINDOW_SERVICE );
		DisplayMetrics metrics = new DisplayMetrics( );
		w.getDefaultDisplay( ).getMetrics( metrics );
		if ( isWidth )
		{

			return metrics.heightPixels;
		} else
		{
			return Math.max( metrics.widthPixels, metrics.heightPixels );
		}
	}


	/**
	 * Reads isfirststart with a default of true and writes false at once, so only the first call
	 * against that preference store returns true. The stored value must be a Boolean.
	 */
	public static boolean isFirstStart(Context context ) {
		boolean flag = false;
		if((boolean)SpUtils.get(context,"isfirststart", true)){
			SpUtils.put(context,"isfirststart",false);
			flag = true;

		}
		return flag;


	}

	public static String buildVideoFileName(String filePath)
	{
		String ext = ".mp4";

		if (!TextUtils.isEmpty(filePath))
		{
			// Keeps the extension from the last dot, dot included, so "a/b.mov" gives
			// "SKYCAM_<stamp>.mov". With no dot in the file name itself, ".mp4" is kept.
			int dot = filePath.lastIndexOf(".");
			if (dot > filePath.lastIndexOf("/"))
			{
				ext = filePath.substring(dot);
			}
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
		return "SKYCAM_" + dateFormat.format(new Date()) + ext;
	}

	/**
	 * DecimalFormat uses the default locale's symbols, so some locales print a comma instead of a
	 * dot. Any exception returns 0.0.
	 */
	public static String formatOneDecimal( float val )
	{
		String retStr = "0.0";

		try
		{
			DecimalFormat df = new DecimalFormat( "0.0" );
			retStr = df.format(val);
		} catch (Exception e)
		{
		}

		return retStr;
	}

}
