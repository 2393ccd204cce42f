package org.dcm4che3.net;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.Device (library not served by any registry): the
 * device that the application entities and connections belong to. Associations run on the
 * caller's thread, so the executors are only kept.
 */
public class Device {

    private final String deviceName;
    private final List<Connection> connections = new ArrayList<>();
    private final List<ApplicationEntity> applicationEntities = new ArrayList<>();
    private Executor executor;
    private ScheduledExecutorService scheduledExecutor;

    public Device(String deviceName) {
        this.deviceName = deviceName;
    }

    public void addConnection(Connection conn) {
        connections.add(conn);
    }

    public void addApplicationEntity(ApplicationEntity ae) {
        applicationEntities.add(ae);
        ae.setDevice(this);
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void setScheduledExecutor(ScheduledExecutorService scheduledExecutor) {
        this.scheduledExecutor = scheduledExecutor;
    }

    public void unbindConnections() {
        connections.forEach(Connection::unbind);
    }
}
