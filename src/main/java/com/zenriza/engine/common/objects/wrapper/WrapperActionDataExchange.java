/*
 * Adapts an ActionDataExchangeI to IActionDataExchange by reading and writing its public fields
 * directly. Changes made through the wrapper are therefore visible on the wrapped object.
 * Execution count, begin-action flag and iteration have no backing field: they return fixed values
 * and their setters discard input. toMap flattens the state into a map.
 */
package com.zenriza.engine.common.objects.wrapper;

import com.zenriza.engine.core.common.objects.ActionDataExchangeI;
import com.zenriza.engine.core.common.objects2.IActionDataExchange;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WrapperActionDataExchange implements IActionDataExchange {

    /**
     * Every accessor dereferences this object, so a null argument to the constructor makes them
     * throw NullPointerException.
     */
    private ActionDataExchangeI actionInfo;

    public WrapperActionDataExchange(ActionDataExchangeI actionInfo) {
        this.actionInfo = actionInfo;
    }

    public String getName() {
        return actionInfo.name;
    }

    /**
     * Null references are omitted, while state, nbExecution and iteration are always present. For
     * example, a wrapped object with name "A", state 2 and null dates and id yields name=A,
     * state=2, nbExecution=0, iteration=1.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (getName() != null) {
            map.put("name", getName());
        }
        if (getBeginDate() != null) {
            map.put("beginDate", getBeginDate());
        }
        if (getEndDate() != null) {
            map.put("endDate", getEndDate());
        }
        if (getId() != null) {
            map.put("id", getId());
        }
        if (getModifDate() != null) {
            map.put("modifDate", getModifDate());
        }
        map.put("state", getState());
        map.put("nbExecution", getNbExecution());
        map.put("iteration", getIteration());
        return map;
    }

    public Date getBeginDate() { return actionInfo.beginDate; }
    public Date getEndDate() { return actionInfo.endDate; }
    public String getId() { return actionInfo.Id; }
    public Date getModifDate() { return actionInfo.modifDate; }
    public int getState() { return actionInfo.state; }
    public void setBeginDate(Date beginDate) { actionInfo.beginDate = beginDate; }
    public void setEndDate(Date endDate) { actionInfo.endDate = endDate; }
    public void setId(String id) { actionInfo.Id = id; }
    public void setModifDate(Date modifDate) { actionInfo.modifDate = modifDate; }
    public void setName(String name) { actionInfo.name = name; }
    public void setState(int state) { actionInfo.state = state; }
    /**
     * Always 0, and setNbExecution discards its argument, so toMap reports 0.
     */
    public int getNbExecution() { return 0; }
    public boolean isBeginAction() { return false; }
    public void setBeginAction(boolean isBeginAction) {}
    public void setNbExecution(int nbExecution) {}

    /**
     * Always 1 regardless of setIteration, which stores nothing.
     */
    public int getIteration() {
        return 1;
    }

    public void setIteration(int iteration) {

    }
}
