package app.annotation;

import com.pelvelor.gm.event.EventBus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodEvent {
    /**
     * Handlers use Main mode unless the annotation names another mode.
     */
    EventBus.EventMode mode() default EventBus.EventMode.Main;
}
