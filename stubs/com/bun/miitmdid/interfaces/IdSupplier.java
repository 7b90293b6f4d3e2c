// Stand-in for the MSA OAID SDK (a device identifier service), written from this project's callers.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
