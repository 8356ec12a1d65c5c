package com.calvodex.itsf.common.network.node;

/**
 * This is container for holding all the details about a node status
 * 0-Live
 * 1-Not reachable
 */
public class CacheStatusContainer {
	public static enum NodeStatus{
		LIVE,
		NOTREACHABLE,
		UNKNOWN;
		
		/**
		 * Codes 0 and 1 map to LIVE and NOTREACHABLE, and any other code maps to UNKNOWN.
		 */
		public static NodeStatus getStatus(int status){
			switch (status) {
			case 0:
				return LIVE;
			case 1:
				return NOTREACHABLE;
			default:
				return UNKNOWN;
			}
		}
		/**
		 * UNKNOWN gives 3, which getStatus reads back as UNKNOWN, so every status survives the
		 * round trip.
		 */
		public int getStatusValue(){
			switch (this) {
			case LIVE:
				return 0;
			case NOTREACHABLE:
				return 1;
			default:
				return 3;
			}
		}
		
	}

}
