/*
 * Delivers an authentication outcome as an integer result code with a text description.
 */
package com.zalsario.athu200an.athu200ac.athu200aa.athu200aa.athu200ab;

public interface AuthenticationCallback {

    void onResult(int result, String description);
}
