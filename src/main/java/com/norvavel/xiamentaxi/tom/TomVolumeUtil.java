/*
 * Reads the saved "volume" value from the "tom" preferences and returns 1.0 when it is missing or
 * fails to parse.
 */
package com.norvavel.xiamentaxi.tom;

import android.content.Context;

public class TomVolumeUtil {
    public static float getVolume(Context context){
        String storage = TomUtils.getStorage(context, "volume");
        if("".equals(storage)){
            return 1.0f;
        }
        float volume = 1.0f;
        try{
            // A value that is not a float is printed and the 1.0 default is kept.
            volume = Float.parseFloat(storage);
        }catch (Exception e){
            e.printStackTrace();
        }
        return volume;
    }
}
