package com.raltaza.tools;

/**
 * Receives the reply of a webget or webbigdata request on the main thread. A failed request
 * gives a string starting with "ERR".
 */
public interface weblistener {
    void onFinish(String res);
}
