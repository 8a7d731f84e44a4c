// Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib), which is not rebuilt here: it
// keeps the running activity for getContext() and sets up Cocos2dxHelper. It loads no native
// library and creates no GL surface.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
    }
}
