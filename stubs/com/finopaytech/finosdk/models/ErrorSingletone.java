// Stand-in for the Fino SDK's ErrorSingletone (served by no registry here): the SDK's held error
// state, which the plugin resets after every transaction result.
package com.finopaytech.finosdk.models;

public class ErrorSingletone {

	private static ErrorSingletone instance = new ErrorSingletone();

	/** Replaces the held error state with a fresh instance and returns it. */
	public static ErrorSingletone getFreshInstance() {
		instance = new ErrorSingletone();
		return instance;
	}
}
