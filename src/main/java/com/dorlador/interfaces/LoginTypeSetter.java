/*
 * Single no-argument callback contract that implementers supply for a login event.
 */
package com.dorlador.interfaces;

public interface LoginTypeSetter {
    void onLogin();
}
