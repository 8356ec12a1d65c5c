/*
 * Key-value bag passed to CommonCallBack.callBack; put returns this so calls chain, e.g. new
 * CallBackArguments().put(a, 1).put(b, 2), and get returns null for an absent key.
 */
package com.calvodex.itsf.common.callback;

import java.util.HashMap;
import java.util.Map;

public class CallBackArguments
{
    private Map<Object, Object> args;
    
    public CallBackArguments()
    {
        args = new HashMap<>();
    }

    public CallBackArguments put(Object key, Object value)
    {
        args.put(key, value);
        
        return this;
    }
    
    public Object get(Object key)
    {
        return args.get(key);
    }
    
    public boolean containsKey(Object key)
    {
        return args.containsKey(key);
    }
    
    @Override
    public String toString()
    {
        return args.toString();
    }
}
