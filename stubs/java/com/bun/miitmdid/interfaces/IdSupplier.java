// Stand-in for the OAID SDK's (com.bun.miitmdid) ID supplier.
package com.bun.miitmdid.interfaces;

/**
 * Hands out the device's OAID when the device supports it.
 */
public interface IdSupplier {
    String getOAID();
}
