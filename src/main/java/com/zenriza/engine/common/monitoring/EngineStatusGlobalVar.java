/*
 * Integer status codes for actions and engines, aggregate type codes for variables, and a lookup
 * that turns an engine status into its name.
 */
package com.zenriza.engine.common.monitoring;

public class EngineStatusGlobalVar {
	//Action Status
	public static final int ACTION_WITH_ERRORS=-1;
	public static final int ACTION_KILLED=-2;
	public static final int ACTION_KILLING=-3;
	public static final int ACTION_EXECUTED=1;
	public static final int ACTION_RUNNING=2;

	//Engine Status
	public static final int ENGINE_DEAD=-4;
	/**
	 * Engine codes -1, -2, 1 and 2 share values with the action codes, so a bare int does not tell
	 * which kind of status it is.
	 */
	public static final int ENGINE_WITH_ERRORS=-1;
	public static final int ENGINE_KILLED=-2;
	public static final int ENGINE_EXECUTED=1;
	public static final int ENGINE_RUNNING=2;
	public static final int ENGINE_PAUSED=6;
	public static final int ENGINE_PREPARING=9;
	public static final int ENGINE_PREPARED=10;


	// Variable aggregate type
	public static final int VARIABLE_AGGREGATE_SUM=1;
	public static final int VARIABLE_AGGREGATE_AVG=4;
	public static final int VARIABLE_AGGREGATE_MIN=2;
	public static final int VARIABLE_AGGREGATE_MAX=3;
	public static final int VARIABLE_AGGREGATE_COUNT=5;

	/**
	 * The unnamed value 0 yields NEVER_EXECUTED, and any value without a case, such as
	 * ACTION_KILLING -3, yields OTHER, so the result is never empty.
	 */
	public static String getStringEngineStatus(int intStatus){
		String result = "";
		switch (intStatus)
		{
		case EngineStatusGlobalVar.ENGINE_DEAD: result = "DEAD"; break;
		case EngineStatusGlobalVar.ENGINE_KILLED: result = "KILLED"; break;
		case EngineStatusGlobalVar.ENGINE_RUNNING: result = "RUNNING"; break;
		case EngineStatusGlobalVar.ENGINE_EXECUTED: result = "EXECUTED"; break;
		case EngineStatusGlobalVar.ENGINE_WITH_ERRORS: result = "WITH_ERRORS"; break;
		case 0: result = "NEVER_EXECUTED"; break;
		case EngineStatusGlobalVar.ENGINE_PAUSED: result = "PAUSED"; break;
		case EngineStatusGlobalVar.ENGINE_PREPARING: result = "PREPARING"; break;
		case EngineStatusGlobalVar.ENGINE_PREPARED: result = "PREPARED"; break;
		default: result = "OTHER"; break;
		}
		return result;
	}

}
