/*
 * Stand-in for the server's AdminAPIException: a failed admin API request and the HTTP status
 * that answers it.
 */
package com.softwareag.is.admin;

public class AdminAPIException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int status;

	/**
	 * The third argument, always null in this project, is taken and not used.
	 */
	public AdminAPIException(String message, int status, Object details, Throwable cause) {
		super(message, cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
