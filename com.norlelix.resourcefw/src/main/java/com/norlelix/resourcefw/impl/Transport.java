package com.norlelix.resourcefw.impl;

import com.norlelix.model.datatypes.TransportException;

/**
 * Carries one request to the server and brings back its answer.
 */
public interface Transport
{
	/** @return the HTTP status and the body (maybe empty) of the answer */
	Reply call(String method, String url, byte[] body) throws TransportException;

	class Reply
	{
		public final int status;
		public final byte[] body;

		public Reply(int status, byte[] body)
		{
			this.status = status;
			this.body = body;
		}
	}
}
