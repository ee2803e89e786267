package com.zenriza.engine.core.common.objects2;

import java.util.Date;
import java.util.Map;

public interface IActionDataExchange {

    String getName();
    Map<String, Object> toMap();
    Date getBeginDate();
    Date getEndDate();
    String getId();
    Date getModifDate();
    int getState();
    void setBeginDate(Date beginDate);
    void setEndDate(Date endDate);
    void setId(String id);
    void setModifDate(Date modifDate);
    void setName(String name);
    void setState(int state);
    int getNbExecution();
    boolean isBeginAction();
    void setBeginAction(boolean isBeginAction);
    void setNbExecution(int nbExecution);
    int getIteration();
    void setIteration(int iteration);
}
