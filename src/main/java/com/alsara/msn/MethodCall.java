package com.alsara.msn;

/**
 * A call that can be made on a target object; a missing method is a NoSuchMethodException.
 */
public interface MethodCall {

	/**
	 * Failures from both the lookup and the call itself reach the caller.
	 */
	Object invoke(Object target, Object[] args) throws Exception;
}
