package com.zenriza.engine.core.common.objects2;

import java.util.Map;

public interface IVariable {

    Object getCumulativeValue();
    String getName();
    String getSource();
    String getType();
    String getValue();
    void setName(String name);
    void setValue(String value);
    void clear();
    void cumulValue();
    void setSource(String source);
    void setType(String type);
    Map<String, Object> toMap();
    String getShortName();
    String getActionName();
    boolean isCore();
    boolean isNumeric();
}
