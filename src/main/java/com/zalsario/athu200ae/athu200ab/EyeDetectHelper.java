/*
 * Empty class with no fields or methods, so it holds no behavior.
 */
package com.zalsario.athu200ae.athu200ab;

public class EyeDetectHelper {

}
