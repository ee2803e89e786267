/*
 * Holds the integer codes for action status, engine status and variable aggregation method, plus
 * the translation from an engine status code to a label. Action and engine codes share the values
 * -1, 1, -2 and 2. The values 6, 9, 10 and -4 exist only for engines.
 */
package com.zenriza.engine.common.objects.wrapper;

/**
 * Constantes partagées à tous les objets de Wrapper.
 */

public class WrapperGLobalVar{

    // status constants DO NOT CHANGE ENGINE VALUES
    public static final int ACTION_WITH_ERRORS = -1;
    public static final int ACTION_EXECUTED = 1;
    /**
     * Same value as ENGINE_KILLED, so an action code of -2 also translates to KILLED.
     */
    public static final int ACTION_KILLED = -2;
    public static final int ACTION_RUNNING = 2;
    /**
     * Has no engine counterpart, so getStringEngineStatus translates -3 to OTHER.
     */
    public static final int ACTION_KILLING = -3;
    public static final int ENGINE_WITH_ERRORS = -1;
    public static final int ENGINE_EXECUTED = 1;
    public static final int ENGINE_KILLED = -2;
    public static final int ENGINE_RUNNING = 2;
    public static final int ENGINE_PAUSED = 6;
    public static final int ENGINE_PREPARING = 9;
    public static final int ENGINE_PREPARED = 10;
    public static final int ENGINE_DEAD = -4;

    // variable aggregate method
    public static final int VARIABLE_AGGREGATE_SUM = 1;
    /**
     * The aggregation codes run from 1 to 5 and are separate from the status codes.
     */
    public static final int VARIABLE_AGGREGATE_MIN = 2;
    public static final int VARIABLE_AGGREGATE_MAX = 3;
    public static final int VARIABLE_AGGREGATE_AVG = 4;
    public static final int VARIABLE_AGGREGATE_COUNT = 5;

    /**
     * Translates a status code through the switch; unknown values fall to OTHER. For example, 10
     * gives PREPARED, -3 gives OTHER and 0 gives NEVER_EXECUTED.
     */
    public static String getStringEngineStatus(int intStatus){

        // Always overwritten, since every branch including default assigns a label.
        String result = "";

        switch(intStatus){

            case ENGINE_PREPARING:
                result = "PREPARING";
                break;
            case ENGINE_PREPARED:
                result = "PREPARED";
                break;
            case ENGINE_RUNNING:
                result = "RUNNING";
                break;
            case ENGINE_WITH_ERRORS:
                result = "WITH_ERRORS";
                break;
            case ENGINE_DEAD:
                result = "DEAD";
                break;
            case ENGINE_EXECUTED:
                result = "EXECUTED";
                break;
            case ENGINE_KILLED:
                result = "KILLED";
                break;
            case ENGINE_PAUSED:
                result = "PAUSED";
                break;
            // 0 has no named constant but still gets its own label.
            case 0:
                result = "NEVER_EXECUTED";
                break;
            default:
                result = "OTHER";
                break;
        }

        return result;
    }
}
