/*
 * Maps log collection states to and from the integer codes 0 to 7. The two getStatus methods are
 * inverses for those codes.
 */
package com.calvodex.itsf.common.logsource.constants;

public enum LogCollectionStatus {
  ENABLED,
  DISABLED,
  SCANNING,
  PING,
  SCHEDULE,
  DEVICE_NOT_MONITORED,
  DEVICE_MONITORING,
  CONFIGURE_LOGFWD;

  /**
   * Codes outside 0 to 7, such as -1 or 8, fall through to DISABLED, so decoding never returns
   * null.
   */
  public static LogCollectionStatus getStatus(int status){
    switch(status){
      case 0:
        return DISABLED;
      case 1:
        return ENABLED;
      case 2:
        return SCANNING;
      case 3:
        return SCHEDULE;
      case 4:
        return PING;
      case 5:
        return DEVICE_NOT_MONITORED;
      case 6:
        return DEVICE_MONITORING;
      case 7:
        return CONFIGURE_LOGFWD;
    }
    return DISABLED;
  }

  /**
   * The codes do not follow declaration order. ENABLED is declared first but is 1, and SCHEDULE is
   * 3 while PING is 4, so ordinal() cannot replace this switch.
   */
  public int getStatus(){
    switch(this){
      case DISABLED:
        return 0;
      case ENABLED:
        return 1;
      case SCANNING:
        return 2;
      case SCHEDULE:
        return 3;
      case PING:
        return 4;
      case DEVICE_NOT_MONITORED:
        return 5;
      case DEVICE_MONITORING:
        return 6;
      case CONFIGURE_LOGFWD:
        return 7;
      default:
        return 0;
    }
  }
}
