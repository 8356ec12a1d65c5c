/* Stand-in for the maker's framework product sequence: the number that tells which product of the suite added a record (written from its callers in this project). */
package com.calvodex.ads.fw.common.service.util;

/**
 * Each product of the maker's suite has a sequence number, stored with the devices it adds
 * (HostDetails.SOURCE_PRODUCT) so that devices synchronised from another product can be told
 * apart. This server is the only product here, so it is the first: 1.
 */
public class ProductUniqueSeqGenerator {

	private static final String CURRENT_SEQ_NUMBER = "1";

	public static String getCurrentSeqNumber() {
		return CURRENT_SEQ_NUMBER;
	}
}
