package com.calvodex.itsf.common.search.constants;

public class TableConstants {

	
	/**
	 * 
	 * columns of the table -  ADSSavedSearches 
	 * to store advance search criteria
	 *
	 */
	public final class ADSSAVEDSEARCHES{
		/**
		 * Table name. The other fields in this class are its column names.
		 */
		public static final String TABLE 		 	= "ADSSavedSearches";
		public static final String SAVEDSEARCH_ID	= "SAVEDSEARCH_ID";
		public static final String USER_ID			= "USER_ID";
		public static final String SEARCH_NAME	 	= "SEARCH_NAME";
		public static final String CRITERIA_TYPE	= "CRITERIA_TYPE";
		public static final String CRITERIA			= "CRITERIA";
	}

	/**
	 * 
	 * columns of the Table - ITSFSavedSearchVsHosts 
	 * to store host links to advance search
	 *
	 */
	public final class ITSFSEARCHVSHOSTS{
		/**
		 * Link table holding one row per saved search and host pair.
		 */
		public static final String TABLE 		 	= "ITSFSavedSearchVsHosts";
		public static final String SS_VS_HOST_ID	= "SS_VS_HOST_ID";
		/**
		 * Refers to ADSSAVEDSEARCHES.SAVEDSEARCH_ID.
		 */
		public static final String SAVEDSEARCH_ID	= "SAVEDSEARCH_ID";
		public static final String HOST_ID			= "HOST_ID";
	}
	
	/**
	 * 
	 * columns of the Table - ITSFSavedSearchVsHostGroup 
	 * to store host group links to advance search
	 *
	 */
	public final class ITSFSEARCHVSHOSTGROUP{
		/**
		 * Link table holding one row per saved search and host group pair.
		 */
		public static final String TABLE 		 	= "ITSFSavedSearchVsHostGroup";
		public static final String SS_VS_GROUP_ID	= "SS_VS_GROUP_ID";
		/**
		 * Refers to ADSSAVEDSEARCHES.SAVEDSEARCH_ID.
		 */
		public static final String SAVEDSEARCH_ID	= "SAVEDSEARCH_ID";
		public static final String GROUP_ID			= "GROUP_ID";
	}
}
