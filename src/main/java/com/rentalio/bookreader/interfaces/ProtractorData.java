package com.rentalio.bookreader.interfaces;

/**
 * This class represents the protractor data.
 * 
 */
public interface ProtractorData {

    /**
     * Receives the protractor result exactly as the JavaScript string delivered it.
     */
    void ProtractorPoints(String pJSData);
}
