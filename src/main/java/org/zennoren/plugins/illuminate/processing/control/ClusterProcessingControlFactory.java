package org.zennoren.plugins.illuminate.processing.control;

import javax.inject.Inject;

import org.graylog2.plugin.ServerStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pauses and resumes message processing around bundle changes. The stand-in host is a cluster of one node, so
 * the control acts on this node's status and needs no calls to other nodes with the caller's token.
 */
public class ClusterProcessingControlFactory {
    private static final Logger LOG = LoggerFactory.getLogger(ClusterProcessingControlFactory.class);

    private final ServerStatus serverStatus;

    @Inject
    public ClusterProcessingControlFactory(ServerStatus serverStatus) {
        this.serverStatus = serverStatus;
    }

    public ClusterProcessingControl create(String authorizationToken) {
        return new ClusterProcessingControl();
    }

    public class ClusterProcessingControl {
        public void pauseGraylogMessageProcessingAndWaitForEmptyOutputBuffers() {
            LOG.info("Pausing message processing");
            serverStatus.pauseMessageProcessing();
        }

        /**
         * The processing of this node reads the active bundle when it runs, so no state is kept to restart.
         */
        public void restartIlluminateProcessing() {
            LOG.info("Restarting Illuminate processing");
        }

        public void resumeGraylogMessageProcessing() {
            LOG.info("Resuming message processing");
            serverStatus.resumeMessageProcessing();
        }
    }
}
