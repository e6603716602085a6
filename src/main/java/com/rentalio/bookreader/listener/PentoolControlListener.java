/*
 * Callbacks that open and close the pen tool bar.
 */
package com.rentalio.bookreader.listener;

public interface PentoolControlListener {

    void openPentoolbar();

    void closePentoolbar();
}
