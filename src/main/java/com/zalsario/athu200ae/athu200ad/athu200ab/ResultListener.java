/*
 * Callback interface that receives a result as an int type plus a string.
 */
package com.zalsario.athu200ae.athu200ad.athu200ab;

public interface ResultListener {

    void onResult(int type, String data);
}
