/*
 * Stand-in for the android-json-rpc library (org.alexd.jsonrpc), which no registry serves.
 * Written from the app's callers: only the members they use.
 */
package org.alexd.jsonrpc;

/**
 * Thrown when a call fails: transport, a reply that is not JSON, or a non-null "error" in the reply.
 */
public class JSONRPCException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONRPCException(String message) {
		super(message);
	}

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
