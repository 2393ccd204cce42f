/*
 * Times every method annotated with ExecutionTimeLog: around records a start time, runs the
 * method, and at debug level logs its signature, arguments and elapsed milliseconds through
 * DebugLogAspect's formatter.
 */
package com.ellerel.meddream.aspect;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ExecutionTimeLogAspect
{
	private static final Logger log = LoggerFactory.getLogger(ExecutionTimeLogAspect.class);
	
	@Around("@annotation(com.ellerel.meddream.aspect.ExecutionTimeLog)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable
	{
		long start = System.currentTimeMillis();
		
		// An exception thrown by the method propagates from here, so failed calls are never timed
		// or logged.
		Object result = joinPoint.proceed();

		if (log.isDebugEnabled())
			log.debug(getLogMessage(joinPoint.getSignature().toLongString(), joinPoint.getArgs(), start));

		return result;
	}

	/**
	 * called from {@link #around(ProceedingJoinPoint)} and easier to test separately from
	 * {@link ProceedingJoinPoint} mocking
	 * 
	 * @param methodLongName used as a <code>String</code> as it's easier to test
	 */
	String getLogMessage(String methodLongName, Object[] args, long start)
	{
		// The end time is read before the arguments are formatted, so formatting stays out of the
		// duration; for example, start 1000 and end 1042 logs "duration: 42 ms.".
		long end = System.currentTimeMillis();
		
		StringBuilder stringBuilder = DebugLogAspect.getMethodName(methodLongName, args);
		stringBuilder.append("\t\tduration: ").append(end - start).append(" ms.");
		return stringBuilder.toString();
	}
}
