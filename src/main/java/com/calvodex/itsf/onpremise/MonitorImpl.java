/*
 * Checks network nodes in the background. add turns each node id into a NodeCheck task on the
 * common executor. The task resolves the node from NodeCacheHandler, tests whether it is
 * reachable, writes the node status, and then releases the node's hosts that are in PING status.
 * Nothing is returned to the caller; results reach others only through the database.
 */
package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;
import com.calvodex.itsf.common.executors.processor.extended.CommonFixedThreadExecutor;
import com.calvodex.itsf.common.executors.queue.priority.Priority;
import com.calvodex.itsf.common.executors.queue.priority.PriorityQueueFieldRunnable;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.device.monitors.MonitorBase;
import com.calvodex.itsf.common.logsource.device.util.DeviceConfigUtil;
import com.calvodex.itsf.common.network.node.CacheStatusContainer.NodeStatus;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.UtilHandler;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks whether network nodes answer (MONITOR_IMPL). Each added node is checked once on the
 * shared single thread executor, more urgent priorities first: it is pinged (when it does not
 * answer, DeviceConfigUtil tries its common service ports), and the result is written to
 * ELANetworkNodeInfo.STATUS. The hosts of the node that were waiting for a ping
 * (LOG_COLLECTION_STATUS PING) go back to ENABLED.
 */
public class MonitorImpl implements MonitorBase {

	private static final Logger LOGGER = Logger.getLogger(MonitorImpl.class.getName());

	/**
	 * Timeout in milliseconds for InetAddress.isReachable. An unanswering node costs up to 3
	 * seconds of the executor thread before the port check runs.
	 */
	private static final int PING_TIMEOUT = 3000;

	@Override
	public void add(Long id, Priority priority) {
		// Null ids are dropped. Every other call queues its own task, so adding the same id twice
		// checks it twice.
		if (id == null) {
			return;
		}
		CommonFixedThreadExecutor.getInstance().execute(new NodeCheck(id, priority));
	}

	private static class NodeCheck extends PriorityQueueFieldRunnable {

		private final Long nodeId;

		NodeCheck(Long nodeId, Priority priority) {
			// A missing priority is queued as DEFAULT.
			super(priority == null ? Priority.DEFAULT : priority);
			this.nodeId = nodeId;
		}

		@Override
		public void run() {
			try {
				NetworkNodeInfo info = NodeCacheHandler.getNetworkNodeInfo(nodeId);
				// A node missing from the cache is skipped entirely: no status is written and its
				// hosts stay in PING.
				if (info == null) {
					return;
				}
				// The FQDN is preferred over the plain name, and the stored IP address is tried
				// only when that name does not resolve.
				String name = info.getFqdn() != null ? info.getFqdn() : info.getName();
				InetAddress address = UtilHandler.getInetAddress(name);
				if (address == null && info.getIpaddress() != null) {
					address = UtilHandler.getInetAddress(info.getIpaddress());
				}
				// The port check runs only when the ping fails, and an address that cannot be
				// resolved counts as NOTREACHABLE without either test.
				boolean live = address != null && (address.isReachable(PING_TIMEOUT) || DeviceConfigUtil.isValidMachine(address));

				// The node status is written first, so a failure in the host step below still
				// leaves this status stored.
				DataBaseReqestProcessor.executeUpdateQuery("ELANetworkNodeInfo", "STATUS", (live ? NodeStatus.LIVE : NodeStatus.NOTREACHABLE).getStatusValue(),
						new Criteria(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID"), nodeId, QueryConstants.EQUAL));

				// The ping asked for by DeviceOperations.pingDevices is over.
				Criteria hostsCriteria = new Criteria(Column.getColumn("Hosts", "NODE_INFO_ID"), nodeId, QueryConstants.EQUAL);
				Long[] hostIds = ITSFDBUtil.collectIDListfromDO(PersistenceHandler.getPersistence().get("Hosts", hostsCriteria), "Hosts", "HOST_ID");
				// Only hosts still in PING move to ENABLED, whether or not the node answered, and
				// hosts in any other status are left alone.
				if (hostIds != null && hostIds.length > 0) {
					Criteria pinged = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), hostIds, QueryConstants.IN);
					pinged = pinged.and(new Criteria(Column.getColumn("HostDetails", "LOG_COLLECTION_STATUS"), LogCollectionStatus.PING.getStatus(), QueryConstants.EQUAL));
					DataBaseReqestProcessor.executeUpdateQuery("HostDetails", "LOG_COLLECTION_STATUS", LogCollectionStatus.ENABLED.getStatus(), pinged);
				}
			}
			catch (Exception e) {
				// Errors are logged at INFO and the task ends, so the executor thread goes on with
				// the next check.
				LOGGER.log(Level.INFO, "Unable to check network node " + nodeId, e);
			}
		}
	}
}
