/*
 * Unchecked exception for JSON channel failures, built from a message, a cause, or both.
 */
package jcf.web.data.json;

import jcf.exception.NestedRuntimeException;

public class JSONChannelException extends NestedRuntimeException
{
	public JSONChannelException( Exception ex)
	{
		super(ex);
	}
	
	public JSONChannelException( String msg )
	{
		super(msg);
	}
	
	public JSONChannelException( String msg , Throwable ex )
	{
		super(msg,ex);
	}
}
