/*
 * Stand-in for Weex (org.apache.weex, not served): hands a value back to the JS caller.
 */
package org.apache.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
