/*
 * Stand-in for Weex (org.apache.weex, not served): the quality an image is asked for in.
 */
package org.apache.weex.dom;

public enum WXImageQuality {
    NORMAL
}
