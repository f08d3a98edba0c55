/*
 * Jackson mapper registered as a declarative-services component under Jackson's own ObjectMapper
 * type, set so that deserializing ignores JSON properties the target class lacks instead of
 * failing.
 */
package io.toro.coder.core.inject;

import com.fasterxml.jackson.databind.DeserializationFeature;

import org.osgi.service.component.annotations.Component;

@Component(service = com.fasterxml.jackson.databind.ObjectMapper.class)
public class ObjectMapper extends com.fasterxml.jackson.databind.ObjectMapper
{
	private static final long serialVersionUID = -1225471643470661266L;

	public ObjectMapper()
	{
		super();

		configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
}
