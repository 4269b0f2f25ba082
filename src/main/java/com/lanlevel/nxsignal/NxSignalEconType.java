package com.lanlevel.nxsignal;

/**
 * Value of the econ_type parameter of econ_f events: currency gained or spent.
 */
public enum NxSignalEconType {
    SOURCE,
    SINK
}
