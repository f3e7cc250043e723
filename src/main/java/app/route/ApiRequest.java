/*
 * Annotation for classes that describes an HTTP request: which RequestBuilder subclass builds it,
 * its url, host and path, and its lists of signs and cache keys.
 */
package app.route;

import com.pelvelor.gm.x.http.app.DefaultRequestBuilder;
import com.pelvelor.gm.x.http.app.RequestBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ApiRequest {
    // Falls back to DefaultRequestBuilder when a class names no builder.
    Class<? extends RequestBuilder> builder() default DefaultRequestBuilder.class;

    String url() default "";

    String host() default "";

    String path() default "";

    // The default is a one-element array holding an empty string, not an empty array, so readers
    // see a length of 1 when the list is unset.
    String[] signs() default {""};

    String[] cacheKeys() default {""};
}
