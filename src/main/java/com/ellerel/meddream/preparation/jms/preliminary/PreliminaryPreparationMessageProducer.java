/*
 * Sends preliminary preparation requests as fire-and-forget text messages to the preliminary
 * request queue, the same constant the preliminary consumer listens on. getSendTask wraps each
 * serialized request in a SendTask, whose call reports only whether the send itself succeeded; no
 * reply is awaited. Active under the jms-preliminary-preparation profile.
 */
package com.ellerel.meddream.preparation.jms.preliminary;

import com.ellerel.meddream.model.JmsPreliminaryPreparationRequest;
import com.ellerel.meddream.preparation.jms.AbstractPreparationMessageProducer;

import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.TextMessage;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("jms-preliminary-preparation")
public class PreliminaryPreparationMessageProducer extends AbstractPreparationMessageProducer<JmsPreliminaryPreparationRequest> {

    public static final String JMS_PRELIMINARY_PREPARATION_REQUEST_QUEUE = "JMS-PRELIMINARY-PREPARATION-REQUEST-QUEUE";

    public PreliminaryPreparationMessageProducer(ConnectionFactory connectionFactory) throws JMSException {
        super(connectionFactory);
    }

    @Override
    protected String getRequestQueue() {
        return JMS_PRELIMINARY_PREPARATION_REQUEST_QUEUE;
    }

    @Override
    protected AbstractSendTask getSendTask(String message) {
        return new SendTask(message);
    }

    class SendTask extends AbstractPreparationMessageProducer.AbstractSendTask {

        public SendTask(String requestAsString) {
            super(requestAsString);
        }

        @Override
        public Boolean call() throws Exception {

            try {
                // The session and producer are shared by all tasks and are single-threaded.
                synchronized (jmsSession) {
                    TextMessage request = jmsSession.createTextMessage(requestAsString);
                    producer.send(request);
                }
                // True means only that send returned without error, not that preparation ran; the
                // consumer's result is never read back here.
                return true;

            } catch (Exception e) {
                // Errors are logged and reported as false rather than thrown to whoever invoked
                // call.
                log.error(e.getMessage(), e);
            }

            return false;
        }

    }


}
