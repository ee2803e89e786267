package com.zenriza.engine.core.common;

/**
 * The names of the runtime functions a client calls.
 */
public enum FunctionType
{
	getAllThreads, getConnectedClient, doesDirectoryExist, getDeliveryParams, getInetAddress, getMonitoringSummary, ping, testConnection, testDeliveryConnection
}
