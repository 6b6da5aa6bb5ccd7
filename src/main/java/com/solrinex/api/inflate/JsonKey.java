/*
 * Marks a bean field with its JSON key, an optional public setter name and the element class for
 * List fields.
 */
package com.solrinex.api.inflate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonKey {
    String value();
    String setter() default "";
    Class type() default Object.class;
}
