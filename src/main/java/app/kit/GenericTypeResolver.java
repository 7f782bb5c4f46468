/*
 * Reads the index-th type argument a subclass passed to its generic superclass, for example String
 * from a class declared as extends Base<String>.
 */
package app.kit;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericTypeResolver extends KitBase {
    public Type getGenericType(Class<?> clazz, int index) {
        final Type superclass = clazz.getGenericSuperclass();
        // A plain Class here means the superclass was not parameterized, so there is no type
        // argument to read.
        if (superclass instanceof Class<?>) { // sanity check
            throw new IllegalArgumentException("Internal error: constructed without actual type information");
        }
        return superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[index]
                : null;
    }
}
