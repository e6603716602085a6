package com.rentalio.kitaboocloud.interfaces;

/**
 * The shelf's name for com.rentalio.database.interfaces.IDestroyable.
 */
public interface IDestroyable extends com.rentalio.database.interfaces.IDestroyable {
}
