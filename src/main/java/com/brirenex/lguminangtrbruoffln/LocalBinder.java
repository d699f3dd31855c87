/*
 * Wraps a service object in a Binder, so a client that receives the binder calls getService to use
 * the service directly.
 */
package com.brirenex.lguminangtrbruoffln;

import android.os.Binder;

/**
 * Hands a service that runs in the app's own process to the components that bind it.
 */
public class LocalBinder<T> extends Binder
{
	private final T service;

	public LocalBinder(final T service)
	{
		this.service = service;
	}

	public T getService()
	{
		return service;
	}
}
