/*
 * Adds message and code strings, plus a nested Attach holding id and uniqid.
 */
package com.welletra.queueup.base;

public class GeneralResponseEntity extends BaseResponseEntity{

	public String msg;
	public String code;

	public Attach attach;

	public class Attach{
		public String id;
		public String uniqid;
	}
}
