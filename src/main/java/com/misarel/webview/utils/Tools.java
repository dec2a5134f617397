/*
 * Decides whether a value counts as empty: null, zero-length text, an empty collection or map, or
 * an object array whose elements are all empty under the same rule, checked recursively.
 */
package com.misarel.webview.utils;

import java.util.Collection;
import java.util.Map;

public class Tools {
    public static boolean isNullOrEmpty(Object object) {
        if (object == null) return true;
        if(object instanceof  CharSequence) return ((CharSequence) object).length() == 0;
        if(object instanceof  Collection) return ((Collection) object).isEmpty();
        if(object instanceof  Map) return ((Map) object).isEmpty();
        if(object instanceof  Object[]) {
            Object[] array = (Object[])object;
            boolean isNullOrEmpty = true;
            // A zero-length array is empty, and so is {null, ""}.
            if(array.length == 0) return true;
            for(Object obj : array)
                if(!Tools.isNullOrEmpty(obj)) isNullOrEmpty = false;
            return isNullOrEmpty;
        }
        return false;
    }
}
