/*
 * Runtime field annotation setting a field's column name, length and primary-key flag, defaulting
 * to empty, -1 and false.
 */
package cynevik.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注解：列名、长度、主键
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";

    int length() default -1;

    boolean pk() default false;
}
