/*
 * Marks a constructor or method for JSON handling. It has no members and is kept at runtime so
 * reflection can find it.
 */
package json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于构造方法或方法的JSON注解标记
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
        ElementType.CONSTRUCTOR,
        ElementType.METHOD
})
public @interface JsonMethodMarker {
}
