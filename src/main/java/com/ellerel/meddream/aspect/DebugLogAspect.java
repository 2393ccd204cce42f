package com.ellerel.meddream.aspect;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class DebugLogAspect
{
	private static final Logger log = LoggerFactory.getLogger(DebugLogAspect.class);

	/**
	 * Shared with ExecutionTimeLogAspect. A null args array logs only the method header; each
	 * argument gets its own line, e.g. "param[0]: ...".
	 */
	public static StringBuilder getMethodName(String methodLongName, Object[] args)
	{
		StringBuilder stringBuilder = new StringBuilder("\nMethod '").append(methodLongName).append("'\n");
		if (args != null)
		{
			for (int i = 0; i < args.length; ++i)
				stringBuilder.append("\t\tparam[").append(i).append("]: ").append(prepareForLogging(args[i])).append("\n");
		}
		return stringBuilder;
	}
	
	private static Object prepareForLogging(Object o)
	{
		if (o instanceof String)
			// Strings don't have getters
			return o;

		// value is what gets serialized. Whenever serialization is skipped, o is returned unchanged,
		// so an empty Optional or null logs as itself.
		Object value = o;
		
		if (value instanceof Optional<?>)
		{
			Optional<?> opt = (Optional<?>) value;
			if (opt.isPresent())
				value = opt.get();
			else
				// nothing to print
				return o;
		}

		if (value == null)
			return o;

		String className = value.getClass().getName();
		
		// Types whose class name starts with org or jakarta are left to their toString instead of
		// being serialized to JSON.
		if (value instanceof String || className.startsWith("org") || className.startsWith("jakarta"))
			// ignore
			return o;

		ObjectMapper objectMapper = new ObjectMapper();
		try
		{
			// Only fields are serialized and getters are ignored, so logging never runs getter
			// code.
			objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
			objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			return objectMapper.writeValueAsString(value); 
		}
		catch (JsonProcessingException e)
		{
			log.debug(e.getMessage(), e);
			return o;
		}
	}
	
	@Around("@annotation(com.ellerel.meddream.aspect.DebugLog)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable
	{
		// The target runs first; if it throws, nothing is logged and the exception propagates.
		Object result = joinPoint.proceed();

		// This check skips argument serialization entirely when debug logging is off.
		if (log.isDebugEnabled())
			log.debug(getLogMessage(joinPoint.getSignature().toLongString(), joinPoint.getArgs(), result));

		return result;
	}

	/**
	 * called from {@link #around(ProceedingJoinPoint)} and easier to test separately from
	 * {@link ProceedingJoinPoint} mocking
	 * 
	 * @param methodLongName used as a <code>String</code> as it's easier to test
	 */
	String getLogMessage(String methodLongName, Object[] args, Object result)
	{
		StringBuilder stringBuilder = getMethodName(methodLongName, args);
		// A null result, including that of a void method, adds no result line.
		if (result != null)
			stringBuilder.append("\t\tresult: ").append(prepareForLogging(result));
		return stringBuilder.toString();
	}
}
