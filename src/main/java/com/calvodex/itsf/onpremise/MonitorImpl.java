package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;
import com.calvodex.itsf.common.executors.processor.extended.CommonFixedThreadExecutor;
import com.calvodex.itsf.common.executors.queue.priority.Priority;
import com.calvodex.itsf.common.executors.queue.priority.PriorityQueueFieldRunnable;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.device.monitors.MonitorBase;
import com.calvodex.itsf.common.network.node.CacheStatusContainer.NodeStatus;
import com.calvodex.itsf.common.network.node.NodeStatusValidator;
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
 * shared single thread executor, more urgent priorities first: its name is resolved again, it is
 * pinged (when it does not answer, its usual service ports are tried), and the result is written
 * to ELANetworkNodeInfo (STATUS, IPADDRESS). The hosts of the node that were waiting for a ping
 * (LOG_COLLECTION_STATUS PING) go back to ENABLED.
 */
public class MonitorImpl implements MonitorBase {

	private static final Logger LOGGER = Logger.getLogger(MonitorImpl.class.getName());

	private static final int PING_TIMEOUT = 3000;

	/**
	 * Ports tried when the node does not answer a ping: Windows RPC, SMB and SSH.
	 */
	private static final int[] SERVICE_PORTS = { 135, 445, 22 };

	@Override
	public void add(Long id, Priority priority) {
		if (id == null) {
			return;
		}
		CommonFixedThreadExecutor.getInstance().execute(new NodeCheck(id, priority));
	}

	private static boolean isLive(InetAddress address) throws java.io.IOException {
		if (address.isReachable(PING_TIMEOUT)) {
			return true;
		}
		for (int port : SERVICE_PORTS) {
			if (NodeStatusValidator.checkPortstatus(address, port, true, PING_TIMEOUT)) {
				return true;
			}
		}
		return false;
	}

	private static class NodeCheck extends PriorityQueueFieldRunnable {

		private final Long nodeId;

		NodeCheck(Long nodeId, Priority priority) {
			super(priority == null ? Priority.DEFAULT : priority);
			this.nodeId = nodeId;
		}

		@Override
		public void run() {
			try {
				NetworkNodeInfo info = NodeCacheHandler.getNetworkNodeInfo(nodeId);
				if (info == null) {
					return;
				}
				String name = info.getFqdn() != null ? info.getFqdn() : info.getName();
				InetAddress address = UtilHandler.getInetAddress(name);
				if (address == null && info.getIpaddress() != null) {
					address = UtilHandler.getInetAddress(info.getIpaddress());
				}
				boolean live = address != null && isLive(address);

				Criteria nodeCriteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID"), nodeId, QueryConstants.EQUAL);
				DataObject dobj = PersistenceHandler.getPersistence().get("ELANetworkNodeInfo", nodeCriteria);
				if (dobj.containsTable("ELANetworkNodeInfo")) {
					Row row = dobj.getFirstRow("ELANetworkNodeInfo");
					row.set("STATUS", (live ? NodeStatus.LIVE : NodeStatus.NOTREACHABLE).getStatusValue());
					if (address != null && row.get("IPADDRESS") != null) {
						row.set("IPADDRESS", address.getHostAddress());
					}
					dobj.updateRow(row);
					ITSFDBUtil.updateDataObject(dobj);
				}

				// The ping asked for by DeviceOperations.pingDevices is over.
				Criteria hostsCriteria = new Criteria(Column.getColumn("Hosts", "NODE_INFO_ID"), nodeId, QueryConstants.EQUAL);
				Long[] hostIds = ITSFDBUtil.collectIDListfromDO(PersistenceHandler.getPersistence().get("Hosts", hostsCriteria), "Hosts", "HOST_ID");
				if (hostIds != null && hostIds.length > 0) {
					Criteria pinged = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), hostIds, QueryConstants.IN);
					pinged = pinged.and(new Criteria(Column.getColumn("HostDetails", "LOG_COLLECTION_STATUS"), LogCollectionStatus.PING.getStatus(), QueryConstants.EQUAL));
					DataBaseReqestProcessor.executeUpdateQuery("HostDetails", "LOG_COLLECTION_STATUS", LogCollectionStatus.ENABLED.getStatus(), pinged);
				}
			}
			catch (Exception e) {
				LOGGER.log(Level.INFO, "Unable to check network node " + nodeId, e);
			}
		}
	}
}
