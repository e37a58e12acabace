/*
 * Callback that takes one boolean flag about keyboard visibility.
 */
package com.dorlador.interfaces;

public interface TapBarVisibilitySetter {
    void isKeyBoardVisible(boolean result);
}
