/*
 * Sends real-time preparation requests and waits for each one's reply, turning that reply into a
 * true or false task result. Every SendTask sends its text message with a reply-to pointing at one
 * temporary queue shared by this producer. It then listens on that queue through a consumer whose
 * selector matches only replies correlated to its own message ID. A reply with ERROR status, a
 * mismatched correlation ID, or any JMS or parsing failure is logged and yields false. Active
 * under the jms-preparation profile.
 */
package com.ellerel.meddream.preparation.jms.realtime;

import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.model.JmsPreparationRequest;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.preparation.jms.AbstractPreparationMessageProducer;

import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.TemporaryQueue;
import jakarta.jms.TextMessage;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
@Profile("jms-preparation")
public class PreparationMessageProducer extends AbstractPreparationMessageProducer<JmsPreparationRequest> {

    public final static String JMS_PREPARATION_REQUEST_QUEUE = "JMS-PREPARATION-REQUEST-QUEUE";
    protected final TemporaryQueue replyQueue;

    public PreparationMessageProducer(ConnectionFactory connectionFactory) throws JMSException {
        super(connectionFactory);
        // Created on the shared session once the superclass constructor has run. Every task reuses
        // this one queue and tells replies apart by correlation ID.
        this.replyQueue = jmsSession.createTemporaryQueue();
    }

    @Override
    protected String getRequestQueue() {
        return JMS_PREPARATION_REQUEST_QUEUE;
    }

    @Override
    protected AbstractSendTask getSendTask(String message) {
        return new SendTask(message);
    }

    private class SendTask extends AbstractPreparationMessageProducer.AbstractSendTask {

        public SendTask(String jmsPreparationRequestAsString) {
            super(jmsPreparationRequestAsString);
        }

        @Override
        public Boolean call() throws Exception {

            try {
                TextMessage request;
                MessageConsumer consumer;
                // The session and producer are shared by all tasks and are single-threaded; the
                // wait for the reply below runs outside the lock.
                synchronized (jmsSession) {
                    request = jmsSession.createTextMessage(requestAsString);
                    request.setJMSReplyTo(replyQueue);
                    producer.send(request);
                    // The selector can only be built after send, because send assigns the JMS
                    // message ID. A reply that arrives first stays on the queue until this
                    // consumer selects it.
                    consumer = jmsSession.createConsumer(replyQueue, "jmsCorrelationID='" + request.getJMSMessageID() + "'");
                }

                // block until the consumer replies to this particular request
                try (MessageConsumer responseConsumer = consumer) {

                    // receive() without a timeout blocks until a matching reply arrives or the
                    // consumer is closed.
                    TextMessage response = (TextMessage) responseConsumer.receive();

                    // Rechecks what the selector should already guarantee; a mismatch throws
                    // IllegalArgumentException, which the outer catch turns into false.
                    Assert.isTrue(request.getJMSMessageID().equals(response.getJMSCorrelationID()), "Something went wrong");

                    PreparationMessage preparationMessage = OBJECT_MAPPER.readValue(response.getText(), PreparationMessage.class);

                    // An ERROR status in the reply is rethrown with its message, so it is logged
                    // and reported as false below.
                    if (preparationMessage.getStatus() == PreparationMessage.Status.ERROR) {
                        throw new UncheckedException(preparationMessage.getMessage());
                    }

                    return true;
                }

            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }

            return false;
        }

    }

}
