/*
 * Source-retained marker annotation for int image-type fields and setter parameters.
 */
package com.zalsario.data.irisimage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface IrisImageType {
}
