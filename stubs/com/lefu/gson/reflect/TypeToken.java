// Stand-in for com.lefu.gson.reflect.TypeToken (the scale SDK's repackaged copy of Gson). Captures
// the type argument of an anonymous subclass, as Gson's TypeToken does; only the members the SDK
// calls.
package com.lefu.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

    private final Type type;

    protected TypeToken() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
