package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in of the host platform's open API parameter annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiParam {
    String value() default "";

    boolean required() default false;
}
