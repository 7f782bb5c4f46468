/*
 * Per-class JSON settings kept at runtime for reflection. Every element has a default (Void.class,
 * empty strings or arrays), so an annotated class only sets what it changes.
 */
package json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.alibaba.fastjson.PropertyNamingStrategy;

import com.alibaba.fastjson.parser.Feature;

import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * JSON类型信息配置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonTypeConfig {
    // class type mapping to other type.
    Class<?> mappingTo() default Void.class;

    String typeName() default "";

    String typeKey() default "";

    Class<?>[] seeAlso() default {};

    /**
     * 设置解析配置
     */
    Feature[] parseFeatures() default {};

    /**
     * 设置序列化配置
     */
    SerializerFeature[] serialzeFeatures() default {};

    /**
     * 配置属性排序规则
     */
    String[] orders() default {};

    /**
     * 设置忽略属性
     */
    String[] ignores() default {};

    /**
     * Property names use camel case unless another strategy is given.
     */
    PropertyNamingStrategy naming() default PropertyNamingStrategy.CamelCase;
}
