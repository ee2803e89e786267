/*
 * Adapts an ActionDataExchangeExtI to IActionDataExchangeExt without copying, so writes through
 * the wrapper change the wrapped object. Most properties read and write its public fields
 * directly. State and type are read through the wrapped object's getters even though their setters
 * assign the fields. toMap exports every property, skipping null references.
 */
package com.zenriza.engine.common.objects.wrapper;

import com.zenriza.engine.core.common.objects.ActionDataExchangeExtI;
import com.zenriza.engine.core.common.objects2.IActionDataExchangeExt;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WrapperActionDataExchangeExt implements IActionDataExchangeExt {

    /**
     * Shared with the caller, so changes to either side are visible to both.
     */
    private ActionDataExchangeExtI actionInfo;

    public WrapperActionDataExchangeExt(ActionDataExchangeExtI actionInfo) {
        this.actionInfo = actionInfo;
    }

    public String getName(){
        return actionInfo.name;
    }
    public Date getBeginDate() { return actionInfo.beginDate; }
    public Date getEndDate() { return actionInfo.endDate; }
    public String getId() {
        return actionInfo.Id;
    }
    public int getIter() {
        return actionInfo.iter;
    }
    public Date getModifDate() {
        return actionInfo.modifDate;
    }
    /**
     * Read through getState() while setState assigns the field. The value read back is whatever
     * that getter computes from it.
     */
    public int getState() {
        return actionInfo.getState();
    }
    /**
     * Same split as state: the read goes through getType() and setType assigns the field.
     */
    public String getType(){ return actionInfo.getType(); }
    public boolean isTolerated() {
        return actionInfo.tolerated;
    }
    public void setBeginDate(Date beginDate) {
        actionInfo.beginDate = beginDate;
    }
    public void setEndDate(Date endDate) {
        actionInfo.endDate = endDate;
    }
    public void setId(String id) {
        actionInfo.Id = id;
    }
    public void setIter(int iter) {
        actionInfo.iter = iter;
    }
    public void setModifDate(Date modifDate) {
        actionInfo.modifDate = modifDate;
    }
    public void setName(String name) {
        actionInfo.name = name;
    }
    public void setState(int state) {
        actionInfo.state = state;
    }
    public void setTolerated(boolean tolerated) {
        actionInfo.tolerated = tolerated;
    }
    public void setType(String type){
        actionInfo.type = type;
    }

    /**
     * state, iter and tolerated are always present as boxed values; the other keys appear only
     * when non-null. For example, name "A", iter 3 and tolerated false with null dates, id and
     * type yield name, state, iter=3 and tolerated=false.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if(getName() != null)
            map.put("name", getName());
        if(getId() != null)
            map.put("id", getId());
        map.put("state", getState());
        if(getBeginDate() != null)
            map.put("beginDate", getBeginDate());
        if(getEndDate() != null)
            map.put("endDate", getEndDate());
        if(getModifDate() != null)
            map.put("modifDate", getModifDate());
        if(getType() != null)
            map.put("type", getType());
        map.put("iter", getIter());
        map.put("tolerated", isTolerated());
        return map;
    }
}
