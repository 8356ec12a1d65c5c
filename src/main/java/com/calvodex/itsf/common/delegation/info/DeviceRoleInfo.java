/*
 * Holds the set of device ids that a technician's role permits, and checks requested ids against
 * it through the inherited isValid methods and a JSONArray variant. The set is read from one of
 * two tables of a DataObject, taken from a set the caller supplies, or left empty. Every
 * constructor is private, so callers get instances only through the package-level factory methods.
 */
package com.calvodex.itsf.common.delegation.info;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class holds the Device based role assigned to the technician.
 */

public class DeviceRoleInfo extends BaseRoleValidatorImpl<Long>{

	private DeviceRoleInfo() {

		setDeviceID(ImmutableSet.<Long> of());
	}

	/**
	 * The set is stored as given, without a copy, so its type and mutability are whatever the
	 * caller passes.
	 */
	private DeviceRoleInfo(Set<Long> deviceInfo) {
		setDeviceID(deviceInfo);
	}
	
	/**
	 * isGroupSource picks the source: HOSTID values of HostGroupMapping when true, DEVICE_ID
	 * values of ELAViewDeviceMapping when false. Repeated ids collapse into one entry in the
	 * HashSet before the immutable copy is made.
	 */
	private DeviceRoleInfo(DataObject dobj, boolean isGroupSource) throws DataAccessException {
        
        Set<Long> tempSet = new HashSet<Long>();           
        
        if(isGroupSource) {
            Iterator<?> itr = dobj.getRows("HostGroupMapping");  
            while(itr.hasNext()) {
                tempSet.add((Long)((Row) itr.next()).get("HOSTID"));
            }            
        } else {            
            Iterator<?> itr = dobj.getRows("ELAViewDeviceMapping");
            while (itr.hasNext()) {
                tempSet.add((Long)((Row) itr.next()).get("DEVICE_ID"));
            }
        }
        
        setDeviceID(ImmutableSet.copyOf(tempSet));
    }

	static DeviceRoleInfo get(DataObject dobj) throws DataAccessException {
		return new DeviceRoleInfo(dobj,false);
	}
	
	static DeviceRoleInfo get(Set<Long> deviceIds) {
		return new DeviceRoleInfo(deviceIds);
	}

	static DeviceRoleInfo getFromGroupList(Set<Long> deviceInfo) {
		return new DeviceRoleInfo(deviceInfo);
	}
	
	static DeviceRoleInfo getFromGroupList(DataObject dobj) throws DataAccessException {
		return new DeviceRoleInfo(dobj, true);
	}
	
	static DeviceRoleInfo getFromGroupList() throws DataAccessException  {
		return new DeviceRoleInfo();
	}

	/**
	 * This method Validates the requested array of data with the role permission.
	 * This is used generally with the data passed directly from the client.
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	public boolean isValid(JSONArray data) throws JSONException {
		// Every element must be in the set. For a set {5, 7} and a request [5, 9], the loop
		// returns false at index 1, and an empty array returns true.
		for (int index = 0; index < data.length(); index++) {
			if(!dataSet.contains(data.getLong(index))) {
				return false;
			}
		}
		return true;
	}

	public Set<Long> getDeviceID() {
		return dataSet;
	}

	private void setDeviceID(Set<Long> deviceIDList) {
		this.dataSet = deviceIDList;
	}
}
