/*
 * Single-method contract that LCUploadHandler forwards computeMaxUploadLimit to.
 */
package com.calvodex.itsf.common.factory;

public interface LCUploadBase {
    public void computeMaxUploadLimit();
}
