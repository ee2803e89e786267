package com.zenriza.engine.core.common.objects2;

import java.util.Date;
import java.util.Map;

public interface IActionDataExchangeExt {

    String getName();
    Date getBeginDate();
    Date getEndDate();
    String getId();
    int getIter();
    Date getModifDate();
    int getState();
    String getType();
    boolean isTolerated();
    void setBeginDate(Date beginDate);
    void setEndDate(Date endDate);
    void setId(String id);
    void setIter(int iter);
    void setModifDate(Date modifDate);
    void setName(String name);
    void setState(int state);
    void setTolerated(boolean tolerated);
    void setType(String type);
    Map<String, Object> toMap();
}
