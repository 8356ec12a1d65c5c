/* Stand-in for the maker's persistence layer: the custom view manager, named only as a return type by this project (written from its callers in this project). */
package com.adventnet.customview;

/**
 * The project names this type (DBUtilBase.getCustomViewManager) but calls none of its members.
 */
public class CustomViewManager {
}
