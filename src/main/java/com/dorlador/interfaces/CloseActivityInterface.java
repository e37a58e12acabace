/*
 * Single no-argument callback contract; each implementer decides what closing means.
 */
package com.dorlador.interfaces;

public interface CloseActivityInterface {
    void closeActivity();
}
