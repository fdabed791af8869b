/*
 * Receives touch events as pressed, moved, released, cancelled and clicked, each with integer x
 * and y coordinates.
 */
package com.zalsario.athu200an.athu200ab;

public interface TouchCallback {

    void onPressed(int x, int y);

    void onMoved(int x, int y);

    void onReleased(int x, int y);

    void onCancelled(int x, int y);

    void onClicked(int x, int y);
}
