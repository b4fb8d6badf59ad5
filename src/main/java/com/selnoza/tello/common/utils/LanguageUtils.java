/*
 * Picks a numeric language id. A value saved in preferences under the given key wins; otherwise
 * the device locale's country is mapped to a short code and then to an id.
 */
package com.selnoza.tello.common.utils;

import android.content.Context;

import com.selnoza.tello.common.base.MyApplication;

public class LanguageUtils
{
	/**
	 * Mapping: zh 0, en 1, jp 2, ko 3, tw 4, hk 5, fr 6. Any other code also gives 1.
	 */
	public static int getLanguageId(String prefKey)
    {
		/**
		 * 在SP中获取保存的语言，默认为默认语言
		 */

        int langId = 0;
        if ( SpUtils.contains2( MyApplication.getInstance(),prefKey) )
        {
            // The stored value is cast to int, so it must have been saved as an Integer.
            langId = (int) SpUtils.get(MyApplication.getContext(), prefKey, 0);
        } else
        { //Select language based on Locale
            String countryCode = detectLanguageCode(MyApplication.getContext());
            if ( "zh".equals(countryCode)){
                langId = 0;
            }else if ( "jp".equals(countryCode)){
                langId =  2;
            }else if ( "ko".equals(countryCode)){
                langId =  3;
            }else if ( "hk".equals(countryCode)){
                langId =  5;
            }

            else if ( "tw".equals(countryCode)){
                langId =  4;
            }
            else if ( "en".equals(countryCode)){
                langId = 1 ;
            }
            else if ( "fr".equals(countryCode)){
                langId = 6 ;
            }else {
                langId = 1;
            }
        }


        return langId;
    }

    public static String detectLanguageCode( Context context ) {





            // Tests the locale's country, not its language, ignoring case. Country TW gives tw and
            // id 4; US falls through to en and id 1.
            return   context.getResources( ).getConfiguration( ).locale.getCountry( ).equalsIgnoreCase( "CN" ) ?  "zh" :
                    context.getResources( ).getConfiguration( ).locale.getCountry( ).equalsIgnoreCase( "JP" ) ?  "jp" :
                            context.getResources( ).getConfiguration( ).locale.getCountry( ).equalsIgnoreCase( "KR" ) ?  "ko" :
                            context.getResources( ).getConfiguration( ).locale.getCountry( ).equalsIgnoreCase( "HK" ) ? "hk" :

                             context.getResources( ).getConfiguration( ).locale.getCountry( ).equalsIgnoreCase( "TW" ) ?  "tw" :
                                             context.getResources( ).getConfiguration( ).locale.getCountry( ).equalsIgnoreCase( "EN" ) ?  "en" :
                             context.getResources( ).getConfiguration( ).locale.getCountry( ).equalsIgnoreCase( "FR" ) ?  "fr" :"en";




    }
}
