package com.lanlevel.nxsignal;

/**
 * Value of the launch_type parameter of launch_f events.
 */
public enum NxLaunchType {
    APP_OPEN,
    RESUME
}
