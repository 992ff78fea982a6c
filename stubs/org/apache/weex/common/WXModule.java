/*
 * Stand-in for Weex (org.apache.weex, not served): base of a module; Weex sets the instance that
 * hosts it.
 */
package org.apache.weex.common;

import org.apache.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
