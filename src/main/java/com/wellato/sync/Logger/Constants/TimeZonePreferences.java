/*
 * Enumerates three time zone choices: UTC, local time, custom zone.
 */
package com.wellato.sync.Logger.Constants;

public enum TimeZonePreferences {
    UTC,
    LocalTime,
    CustomTimeZone;
}
