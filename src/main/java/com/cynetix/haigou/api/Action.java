/*
 * Single-method command that callers run to perform a deferred step.
 */
package com.cynetix.haigou.api;

public interface Action {
	public void execute();
}
