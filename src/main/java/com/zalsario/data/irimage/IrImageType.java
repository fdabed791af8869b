/*
 * Source-only annotation with no members, applied to IrImage's imageType ints.
 */
package com.zalsario.data.irimage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface IrImageType {

}
