/*
 * Runtime-visible field annotation carrying a required int id and an optional parent id that
 * defaults to 0, readable through reflection.
 */
package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldBinding {
    int value(); //属性id
    int parentId() default 0;//所在model的id,默认值为0
}
