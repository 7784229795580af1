/*
 * Marks a field for BaseApiPostRequest.getPostAsQueryString, which reads parameter() through
 * reflection to name the field's pair.
 */
package com.common.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the post parameter that carries the annotated field. Kept at run time, because
 * BaseApiPostRequest reads it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldName {
	String parameter();
}
