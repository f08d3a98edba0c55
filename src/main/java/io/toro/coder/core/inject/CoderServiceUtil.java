/*
 * Static lookups in the OSGi service registry, each going through the bundle that loaded the
 * requested type and that bundle's context. Every method fails soft: a missing bundle, a missing
 * context, no matching service or an exception give null, an empty Optional or an empty list,
 * never a throw from the lookup itself. The private constructor together with abstract keeps the
 * class from being instantiated.
 */
package io.toro.coder.core.inject;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

abstract public class CoderServiceUtil
{
	private CoderServiceUtil()
	{
	}

	/**
	 * Uses the one reference the framework picks for the type, which under the OSGi rules is the
	 * highest ranking, then the lowest service id.
	 */
	public static <T> T getBundleService(Class<T> service)
	{
		try
		{
			final Bundle bundle = FrameworkUtil.getBundle(service);

			if (bundle == null)
			{
				return null;
			}

			final BundleContext context = bundle.getBundleContext();

			if (context == null)
			{
				return null;
			}

			final ServiceReference<T> reference = context.getServiceReference(service);

			if (reference == null)
			{
				return null;
			}

			return context.getService(reference);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The filter is wrapped in parentheses where they are missing, so "name=x" becomes "(name=x)".
	 * A null filter fails before the try block. Bad filter syntax is caught, printed and gives an
	 * empty result, and only the first reference in the collection is used.
	 */
	public static <T> Optional<T> getBundleService(Class<T> service, String filter)
	{
		if (!filter.startsWith("("))
		{
			filter = "(" + filter;
		}

		if (!filter.endsWith(")"))
		{
			filter = filter + ")";
		}

		try
		{
			final Bundle bundle = FrameworkUtil.getBundle(service);

			if (bundle == null)
			{
				return Optional.empty();
			}

			final BundleContext context = bundle.getBundleContext();

			if (context == null)
			{
				return Optional.empty();
			}

			final Collection<ServiceReference<T>> references = context.getServiceReferences(service, filter);

			if (references.isEmpty())
			{
				return Optional.empty();
			}

			return Optional.ofNullable(context.getService(references.iterator().next()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return Optional.empty();
	}

	public static <T> Collection<T> getBundlesServices(Class<T> service)
	{
		try
		{
			final Bundle bundle = FrameworkUtil.getBundle(service);

			if (bundle == null)
			{
				return Collections.emptyList();
			}

			final BundleContext context = bundle.getBundleContext();

			if (context == null)
			{
				return Collections.emptyList();
			}

			// A null filter matches every registered service of the type; services whose lookup
			// returns null are dropped, and any exception quietly gives an empty list.
			final Collection<ServiceReference<T>> references = context.getServiceReferences(service, null);

			return references.stream().map(ref -> context.getService(ref)).filter(Objects::nonNull)
					.collect(Collectors.toList());
		}
		catch (Exception e)
		{
		}

		return Collections.emptyList();
	}
}
