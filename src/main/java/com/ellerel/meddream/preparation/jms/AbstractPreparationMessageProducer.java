/*
 * Sends serialized requests to a JMS queue from a thread pool. The constructor opens one
 * connection, one session and one producer, and all sends share them. A subclass names the queue
 * and builds the Callable send task for a JSON string. send serializes the request on the caller's
 * thread, submits that task and returns its Future, and preDestroy stops the pool and closes the
 * JMS objects.
 */
package com.ellerel.meddream.preparation.jms;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.exception.UncheckedException;

import jakarta.annotation.PreDestroy;
import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One connection, session and producer per instance, shared by all send tasks run on the pool;
 * the tasks use the session and producer only while holding the session's lock.
 */
public abstract class AbstractPreparationMessageProducer<T> {

    protected final static Logger log = LoggerFactory.getLogger(AbstractPreparationMessageProducer.class);

    protected final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    protected final Connection connection;
    protected final Session jmsSession;
    protected final MessageProducer producer;
    protected final ExecutorService executorService;

    protected AbstractPreparationMessageProducer(ConnectionFactory connectionFactory) throws JMSException {
        this.connection = connectionFactory.createConnection();
        this.jmsSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // getRequestQueue is called while the superclass constructor runs. A subclass must
        // therefore return the name without relying on its own instance fields, which are not yet
        // assigned.
        this.producer = jmsSession.createProducer(jmsSession.createQueue(getRequestQueue()));
        this.connection.start();

        // ThreadPoolExecutor adds threads beyond the 100 core threads only once its queue is full.
        // With a bounded queue of a million slots, in practice up to 100 sends run at once. Idle
        // extra threads end after 5 seconds.
        executorService = new ThreadPoolExecutor(100, 1000,
                5000L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue(1000000));
    }

    protected abstract String getRequestQueue();

    protected abstract AbstractSendTask getSendTask(String requestAsString);

    @PreDestroy
    public void preDestroy() {
        log.debug("Destroying JMS producer");
        // Queued tasks are discarded and running ones interrupted. Then the producer, session and
        // connection are closed in the reverse of their creation order.
        executorService.shutdownNow();
        close(producer);
        close(jmsSession);
        close(connection);
    }

    private void close(AutoCloseable autoCloseable) {
        try {
            if (autoCloseable != null) {
                autoCloseable.close();
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    public Future<Boolean> send(T jmsPreparationRequest) {
        try {
            return executorService.submit(
                    getSendTask(OBJECT_MAPPER.writeValueAsString(jmsPreparationRequest))
            );
        } catch (JsonProcessingException e) {
            throw new UncheckedException(e.getMessage(), e);
        }
    }

    public abstract static class AbstractSendTask implements Callable<Boolean> {
        protected final String requestAsString;

        protected AbstractSendTask(String requestAsString) {
            this.requestAsString = requestAsString;
        }
    }
}
