/*
 * Plain holder of a status string and its message, inherited by responses.
 */
package com.welletra.queueup.base;

public class BaseResponseEntity {
   	public String status;
	public String statusMsg;
}
