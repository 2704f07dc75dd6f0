/*
 * Callback for one submitted request: the parsed reply or null, plus a result code.
 */
package com.calmeto.powerstorage.link.collector;

import com.calmeto.powerstorage.link.protocol.Pdu;

public interface ResponseCallback 
{
	void onResponse(Pdu response, int resultCode);
}
