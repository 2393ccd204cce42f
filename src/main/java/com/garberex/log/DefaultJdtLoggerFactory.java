package com.garberex.log;

/**
 * The factory Jdt uses unless another one is set: every class gets a {@link DefaultJdtLogger},
 * whose level and output are shared.
 */
public class DefaultJdtLoggerFactory implements JdtLoggerFactory {

    @Override
    public JdtLogger getJdtLogger(Class<?> clazz) {
        return new DefaultJdtLogger();
    }
}
