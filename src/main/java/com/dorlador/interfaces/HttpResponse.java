/*
 * Callback that receives a response body plus the integer tag that tells requests apart.
 */
package com.dorlador.interfaces;

public interface HttpResponse {
    void onSuccess(String result, int identifier);
}
