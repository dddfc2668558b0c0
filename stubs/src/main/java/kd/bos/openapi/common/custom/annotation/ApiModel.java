package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in of the host platform's open API model annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiModel {
}
