package com.fennevio.dvdprofiler.util;

/**
 * Thrown when a stored record holds a version or layout that the reader does not know.
 */
public class DataFormatException extends Exception
{
	/**
	 * Kept fixed, because Exception implements Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Carries no message or cause.
	 */
	public DataFormatException()
	{
		super();
	}
}
