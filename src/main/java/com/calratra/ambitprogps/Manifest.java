/*
 * Exposes the app's messaging permission name as a string constant.
 */
package com.calratra.ambitprogps;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.calratra.ambitprogps.permission.C2D_MESSAGE";
	}
}
