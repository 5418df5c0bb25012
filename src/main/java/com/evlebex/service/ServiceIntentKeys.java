/*
 * Shared string constants that name extras; two of the values carry a BOOL prefix.
 */
package com.evlebex.service;

public class ServiceIntentKeys {

  public static final String SERVICE_EXTRA = "service_extra";

  public static final String RECORDER_START_NOW_FLAG = "BOOL_RECORDER_SERVICE_STARTNOW";

  public static final String RECORDER_EXT_VIEW_FLAG = "BOOL_RECORDER_SERVICE_EXT_VIEW";
}
