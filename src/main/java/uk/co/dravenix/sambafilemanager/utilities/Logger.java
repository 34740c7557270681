/*
 * Writes debug messages under the tag filemanager only when Config.DEBUG is true; otherwise log
 * does nothing.
 */
package uk.co.dravenix.sambafilemanager.utilities;

import android.util.Log;

import uk.co.dravenix.sambafilemanager.Config;

public class Logger{

    private static final boolean enabled = Config.DEBUG;

    public static void log(final String msg){
        if(enabled){
            Log.d("filemanager", msg);
        }
    }

}
