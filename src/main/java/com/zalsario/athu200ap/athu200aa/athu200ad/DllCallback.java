/*
 * Declares no methods; implementers gain only this type, no required behaviour.
 */
package com.zalsario.athu200ap.athu200aa.athu200ad;

public interface DllCallback {
}
