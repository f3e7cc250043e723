/*
 * Runtime annotation for types that names the BodyParser subclass to use; parser has no default,
 * so every use must supply one.
 */
package app.route;

import com.pelvelor.gm.x.http.app.BodyParser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ResponseParser {
    Class<? extends BodyParser> parser();
}
