package com.wellato.binarydatamanager.uploadHandlers;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.HashMap;

/**
 * An upload task: it reads the backend's redirection template, then uploads the bytes there.
 */
public abstract class AbstractBackendUploadHandlerTask extends Task {
	public AbstractBackendUploadHandlerTask(String name) {
		super(name);
	}

	/**
	 * Both steps report failure by throwing BinaryDataException, not by a return value.
	 */
	public abstract void parseTemplate(String template, HashMap<String, Object> input) throws BinaryDataException;

	public abstract void uploadToBackend(String fileName, byte[] bytes) throws BinaryDataException;
}
