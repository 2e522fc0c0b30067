/*
 * Callback pair a filter uses to report each statement, one method per outcome of its level check.
 */
package com.wellato.sync.Logger.LoggerEngine;

import com.wellato.sync.Logger.LoggerException.LoggerException;

public interface ILogFilterListener {
	public void filteredStatement(LogStatement logStatement) throws LoggerException;
	public void unfilteredStatement(LogStatement logStatement) throws LoggerException;
}
