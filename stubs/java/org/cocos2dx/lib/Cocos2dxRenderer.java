// Stand-in for the cocos2d-x engine's renderer (org.cocos2dx.lib): sGlRendererName is set only by a
// GL surface, and there is none here, so it stays null.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    public static String sGlRendererName = null;
}
