package com.calvodex.itsf.common.logsource.device;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The class is used to get the device information that is configured in ITSF
 *
 */

public final class DeviceInfo {
    /**
     * Instances are built only by get(Row, Row) and are read-only outside this class, except for
     * the synced flag and source product.
     */
    private NetworkNodeInfo deviceIdentity = null;
    private Long deviceID = null;
    /**
     * No code in this class ever sets this field, so it stays null.
     */
    private List<Long> configuredLogFormat = null;
    private boolean isSynced = false;
    private String sourceProduct = null;

    private DeviceInfo(){
    }

    /**
     * @return the set of DeviceInfo. If no devices are added, it returns an empty set
     * @throws DataAccessException
     */

    public static Set<DeviceInfo> getConfiguredDeviceInfo() throws DataAccessException {
        Set<DeviceInfo> deviceInfoSet = new HashSet<>();

        List<String> tableList = Arrays.asList("Hosts", "ELAConfiguredLogFormats", "ELANetworkNodeInfo");
        DataObject dobj = PersistenceHandler.getPersistence().get(tableList, (Criteria) null);

        Iterator<?> itr = dobj.getRows("Hosts");

        while (itr.hasNext()) {
            Row deviceRow = (Row) itr.next();

            Criteria nodeInfoCriteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID"), deviceRow.get("NODE_INFO_ID"), QueryConstants.EQUAL);
            // A host whose NODE_INFO_ID has no matching node-info row gives null from get(Row,
            // Row), and null is then added to the set.
            Row nodeInfoRow = dobj.getRow("ELANetworkNodeInfo", nodeInfoCriteria);

            deviceInfoSet.add(get(deviceRow, nodeInfoRow));
        }

        return deviceInfoSet;
    }

    /**
     * @param deviceID
     * @return Device information corresponding to the Device ID
     * @throws DataAccessException
     */

    public static DeviceInfo get(Long deviceID) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("Hosts", "HOST_ID"), deviceID, QueryConstants.EQUAL);

        DataObject dobj = PersistenceHandler.getPersistence().get(Arrays.asList("Hosts", "ELANetworkNodeInfo"), criteria);

        // Both tables are fetched together, so a non-empty result can still lack one of them;
        // get(Row, Row) returns null in that case.
        if (dobj.isEmpty())
            return null;

        Row deviceRow = dobj.getFirstRow("Hosts");

        return get(deviceRow, dobj.getFirstRow("ELANetworkNodeInfo"));
    }

    /**
     * @param row   A row containing Device information
     * @param npRow A row containing the network node information of the device
     * @return {@link DeviceInfo}
     * @throws DataAccessException
     */
    public static DeviceInfo get(Row row, Row npRow) throws DataAccessException {
        if (row == null || npRow == null)
            return null;

        DeviceInfo info = new DeviceInfo();

        info.setDeviceID((Long) row.get("HOST_ID"));
        info.setDeviceIdentity(NodeCacheHandler.getNetworkNodeInfoRecord(npRow));
        // ISSYNCED is unboxed into a boolean, so a null value in the column throws
        // NullPointerException.
        info.setSynced((Boolean) row.get("ISSYNCED"));
        info.setSourceProduct((String) row.get("SOURCE_PRODUCT"));

        return info;
    }

    /**
     * @return NetworkNodeInfo corresponding to device
     */
    public NetworkNodeInfo getDeviceIdentity() {
        return deviceIdentity;
    }

    private void setDeviceIdentity(NetworkNodeInfo deviceIdentity) {
        this.deviceIdentity = deviceIdentity;
    }

    /**
     * @param deviceIdentity NetworkNodeInfo corresponding to device
     * @return always null; lookup by identity is not implemented
     */
    public static DeviceInfo get(String deviceIdentity){

        return null;
    }

    public Long getDeviceID() {
        return deviceID;
    }

    private void setDeviceID(Long deviceID) {
        this.deviceID = deviceID;
    }

    public List<Long> getConfiguredLogFormat() {
        return configuredLogFormat;
    }

    private void setConfiguredLogFormat(List<Long> configuredLogFormat) {
        this.configuredLogFormat = configuredLogFormat;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public String getSourceProduct() {
        return sourceProduct;
    }

    public void setSourceProduct(String sourceProduct) {
        this.sourceProduct = sourceProduct;
    }
}
