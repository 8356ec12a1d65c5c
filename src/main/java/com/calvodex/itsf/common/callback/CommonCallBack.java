/*
 * Single-method callback that receives its inputs bundled in a CallBackArguments map.
 */
package com.calvodex.itsf.common.callback;

public interface CommonCallBack
{
    void callBack(CallBackArguments args);
}
