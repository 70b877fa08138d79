// Stand-in of the host platform: see the README.
package com.belrorel.webservice.doc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The documentation of a web service, operation or parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER })
public @interface WSDoc {

	String description() default "";

	boolean required() default true;
}
