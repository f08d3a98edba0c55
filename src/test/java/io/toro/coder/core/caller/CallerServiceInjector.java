package io.toro.coder.core.caller;

import io.toro.coder.core.inject.AbstractServiceInjector;
import io.toro.coder.core.inject.ObjectMapper;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Another bundle's service injector. EquinoxIT packs this class alone into a caller bundle; apply
 * computes a key in a new context and answers the service, the configured one and the context's.
 */
public class CallerServiceInjector extends AbstractServiceInjector implements Function<String, List<Object>>
{
	private Object configured;

	@Override
	protected void configureService(Object service)
	{
		configured = service;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T> Class<? extends T> getImplementation(Class<T> serviceClass)
	{
		return (Class<? extends T>) ObjectMapper.class;
	}

	@Override
	public List<Object> apply(String key)
	{
		IEclipseContext context = EclipseContextFactory.create();
		Object service = compute(context, key);

		return Arrays.asList(service, configured, context.get(key));
	}
}
