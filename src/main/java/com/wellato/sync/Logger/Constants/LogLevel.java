package com.wellato.sync.Logger.Constants;

/**
 * Each single level is one bit (TRACE 0x01 up to FATAL 0x20), and each *_AND_ABOVE value ORs its
 * own bit with every higher bit, e.g. INFO_AND_ABOVE 0x3C = 0x04|0x08|0x10|0x20.
 */
public enum LogLevel {
    /**
     * Log Level not defined.
     *
     */
    NONE(0x0),

    /**
     * Log Trace level.
     *
     */
    TRACE(0x00000001),

    /**
     * Log Trace Level and all higher levels
     *
     */
    TRACE_AND_ABOVE(0x0000003F),

    /**
     * Log Debug Level.
     *
     */
    DEBUG(0x00000002),

    /**
     * Log Debug Level and all higher levels
     *
     */
    DEBUG_AND_ABOVE(0x0000003E),

    /**
     * Log Info Level.
     *
     */
    INFO(0x000000004),

    /**
     * Log Info Level and all higher levels.
     *
     */
    INFO_AND_ABOVE(0x0000003C),

    /**
     * Log Warning Level.
     *
     */
    WARNING(0x00000008),

    /**
     * Log Warning Level and all higher levels
     *
     */
    WARNING_AND_ABOVE(0x00000038),

    /**
     * Log Error Level.
     *
     */
    ERROR(0x00000010),

    /**
     * Log Error level and all the higher levels
     *
     */
    ERROR_AND_ABOVE(0x00000030),


    /**
     * Log Fatal Level.
     *
     */
    FATAL(0x00000020),

    /**
     * Log Fatal Level and all higher levels
     *
     */
    FATAL_AND_ABOVE(FATAL.getLogLevelValue()),

    /**
     * Log All Levels.
     *
     */
    ALL(TRACE.getLogLevelValue()
            | DEBUG.getLogLevelValue()
            | INFO.getLogLevelValue()
            | WARNING.getLogLevelValue()
            | ERROR.getLogLevelValue()
            | FATAL.getLogLevelValue());

    private final int logLevelValue;
    LogLevel(int logLevelValue) {
        this.logLevelValue = logLevelValue;
    }
    /**
     * Returns the bit mask, so a level passes a filter when the two masks share a bit.
     */
    public int getLogLevelValue() {
        return logLevelValue;
    }
}
