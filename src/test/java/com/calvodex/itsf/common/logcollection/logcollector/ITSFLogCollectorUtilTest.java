/*
 * Registers a collector and checks what is stored for it: its status, its install type, and the
 * agent interval it falls back to. It then checks which stored values a later status update
 * replaces and which it keeps.
 */
package com.calvodex.itsf.common.logcollection.logcollector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvodex.itsf.common.logcollection.LogCollectorFixtures;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCConfigurationType;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LogCollectorStatus;

import org.junit.jupiter.api.Test;

class ITSFLogCollectorUtilTest
{
	@Test
	void registeredCollectorTakesItsNewStatus() throws Exception
	{
		LogCollectorDetails collector = LogCollectorFixtures.register();
		// The collector is looked up by its UUID here and by its id further down; both must find
		// the same row.
		LogCollectorDetails stored = ITSFLogCollectorUtil.getCollectorDetails(collector.getUuid());
		assertEquals(collector.getCollector_id(), stored.getCollector_id());
		assertEquals(LogCollectorStatus.INSTALLSCHEDULED, stored.getCollectorStatus());
		assertEquals(LCConfigurationType.HTTPREQUEST, stored.getIntallType());
		// no interval of its own: the configured agent interval
		assertEquals(300L, stored.getSyncInterval());

		// This first update stores an error code and a new install type. The second update gives
		// only a status, so the install type must also survive it.
		LogCollectorStatusHandler.updateCollectorStatus(collector, LogCollectorStatus.INSTALLFAILED, 60001L, LCConfigurationType.MANUALINSTALL.getValue());
		LogCollectorStatusHandler.updateCollectorStatus(collector, LogCollectorStatus.RUNNING, null);
		stored = ITSFLogCollectorUtil.getCollectorDetails(collector.getCollector_id());
		assertEquals(LogCollectorStatus.RUNNING, stored.getCollectorStatus());
		assertEquals(LCConfigurationType.MANUALINSTALL, stored.getIntallType());
		// a null error code keeps the stored one
		assertEquals(60001L, stored.getErrorCode());
	}
}
