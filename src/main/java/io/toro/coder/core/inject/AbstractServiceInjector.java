/*
 * Turns a context key that names a class into a service instance. compute loads the class, asks
 * the subclass for the implementation type, builds it with Eclipse context injection, lets the
 * subclass configure it, and then publishes it. The service is published both in the Eclipse
 * context and in the OSGi registry. Configuration runs before registration, so anything that finds
 * the service later sees it already configured. A key that names no loadable class yields null.
 */
package io.toro.coder.core.inject;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

abstract public class AbstractServiceInjector extends ContextFunction
{
	@Override
	public Object compute(IEclipseContext context, String contextKey)
	{
		Class<?> clazz = toClass(contextKey);

		return compute(clazz, context);
	}

	/**
	 * The key must be a fully qualified class name, loaded and initialized through this injector's
	 * class loader; on ClassNotFoundException the trace is printed and null comes back, which
	 * compute passes on as a null service.
	 */
	protected <T> Class<T> toClass(final String contextKey)
	{
		try
		{
			@SuppressWarnings("unchecked")
			final Class<T> type = (Class<T>) Class.forName(contextKey, true, getClass().getClassLoader());

			return type;
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();

			return null;
		}
	}

	abstract protected void configureService(Object service);

	abstract protected <T> Class<? extends T> getImplementation(Class<T> serviceClass);

	@SuppressWarnings("unchecked")
	protected <T> T make(Class<T> clazz, IEclipseContext context)
	{
		return (T) ContextInjectionFactory.make(clazz, context);
	}

	private <T> T compute(Class<T> serviceClass, IEclipseContext context)
	{
		if (serviceClass == null)
		{
			return null;
		}

		Class<? extends T> implementationClass = getImplementation(serviceClass);

		T service = make(implementationClass, context);

		configureService(service);

		registerService(context, serviceClass, service);

		return service;
	}

	@SuppressWarnings("unchecked")
	protected <T> void registerService(IEclipseContext context, Class<T> clazz, T service)
	{
		// Stores the instance under the class in the given context, then registers it with the
		// OSGi registry of the bundle that loaded this injector, with no service properties.
		context.set(clazz, service);

		final Bundle bundle = FrameworkUtil.getBundle(getClass());
		final BundleContext bundleContext = bundle.getBundleContext();
		bundleContext.registerService((Class<T>) clazz, service, null);
	}
}
