/*
 * Base for every frame type: a shared header plus its own encoding.
 */
package com.calmeto.powerstorage.link.protocol;

public abstract class Pdu {

	public FrameHeader header;

	public abstract byte[] toBytes();
}
