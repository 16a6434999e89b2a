/*
 * Plain holder for the identifiers of one mobile network cell.
 */
package com.brilanex.mqq;

class CellIDInfo {
    public int cellId;
    public int locationAreaCode;
    public String mobileNetworkCode;
    public String mobileCountryCode;
    public String radioType;
}
