package com.ellerel.meddream.statistics.model;

import org.springframework.context.ApplicationEvent;

/**
 * Spring event carrying one statistic record to StatisticEventListener.
 */
public class StatisticEvent extends ApplicationEvent {

    private final AbstractEvent abstractEvent;

    public StatisticEvent(Object source, AbstractEvent abstractEvent) {
        super(source);
        this.abstractEvent = abstractEvent;
    }

    public AbstractEvent getAbstractEvent() {
        return abstractEvent;
    }
}
