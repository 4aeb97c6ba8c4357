// Stand-in for the OAID SDK's (com.bun.miitmdid) identifier listener.
package com.bun.miitmdid.interfaces;

/**
 * Receives the SDK's answer: whether the device supports OAID, and the supplier if it does.
 */
public interface IIdentifierListener {
    void OnSupport(boolean support, IdSupplier idSupplier);
}
