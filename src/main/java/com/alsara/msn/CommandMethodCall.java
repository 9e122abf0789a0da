/*
 * Invokes, by reflection, a public method that takes one IncomingCommand, looked up by name on the
 * class given at construction.
 */
package com.alsara.msn;

import java.lang.reflect.Method;

/**
 * Calls the public method methodName(IncomingCommand) of the given class.
 */
public class CommandMethodCall implements MethodCall {

	private final Class type;

	private final String methodName;

	public CommandMethodCall(Class type, String methodName) {
		this.type = type;
		this.methodName = methodName;
	}

	public Object invoke(Object target, Object[] args) throws Exception {
		// The lookup is repeated on every call; a missing method, or one with a different
		// parameter type, throws NoSuchMethodException.
		Method method = type.getMethod(methodName, new Class[] { IncomingCommand.class });
		// args must hold exactly one value that an IncomingCommand parameter accepts; anything the
		// called method throws comes back wrapped in InvocationTargetException.
		return method.invoke(target, args);
	}
}
