/* Stand-in for the maker's framework table of predefined status codes (written from its callers in this project). */
package com.calvodex.ads.fw.common.response;

/**
 * Base class of the product's status code tables. The product's own codes
 * (com.calvodex.itsf.common.constants.CommonErrorCodes) extend it and share its int space.
 */
public class PredefinedStatusCodes {
}
