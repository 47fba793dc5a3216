// Stand-in for the Cocos2d-x engine's helper, which this project does not hold: only vibrate.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Vibrator;

public class Cocos2dxHelper {
    public static void vibrate(float duration) {
        Vibrator vibrator = (Vibrator) Cocos2dxActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate((long) (duration * 1000));
    }
}
