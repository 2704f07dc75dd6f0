/*
 * Lets a component expose its ModbusCommunicator to code that holds only this interface.
 */
package com.calmeto.powerstorage.comm;

public interface ModbusCommunicatorHost
{
	ModbusCommunicator getCommunicator();
}
