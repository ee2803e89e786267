/*
 * Adapts a VariableI to the IVariable interface by forwarding each accessor and mutator to the
 * wrapped instance, so reads and writes act on its state. It also derives views from that state: a
 * map of the non-null properties, and a split of the name at its last slash into an action prefix
 * and a short name.
 */
package com.zenriza.engine.common.objects.wrapper;

import com.zenriza.engine.common.exceptions.EngineExceptionI;
import com.zenriza.engine.core.common.objects.VariableI;
import com.zenriza.engine.core.common.objects2.IVariable;

import java.util.HashMap;
import java.util.Map;

public class WrapperVariable implements IVariable
{
	VariableI var;
	public WrapperVariable(VariableI var)
	{
		this.var = var;
	}
	
	public Object getCumulativeValue() 
	{
		return var.getCumulativeValue();
	}
	public String getName() 
	{
		return var.getName();
	}
	public String getSource() 
	{
		return var.getSource();
	}
	public String getType() 
	{
		return var.getType();
	}
	@Override
	public String getValue() 
	{
		return var.getValue();
	}
	public void setName(String name) 
	{
		var.setName(name);
	}
	public void setValue(String value) 
	{
		var.setValue(value);
	}
	public void clear()
	{
		// The checked EngineExceptionI is rethrown wrapped in a RuntimeException, so callers need
		// not declare it.
		try {
			var.clear();
		} catch (EngineExceptionI e) { throw new RuntimeException(e); }
	}
	public void cumulValue() 
	{
		var.cumulValue();
	}
	public void setSource(String source)
	{
		var.setSource(source);
	}
	public void setType(String type)
	{
		var.setType(type);
	}
	
	public VariableI toVariableI()
	{
		return this.var;
	}
	
	/**
	 * Null properties are left out, so a missing key means null.
	 */
	public Map<String, Object> toMap() 
	{
		Map<String,Object> map = new HashMap<String,Object>();
		if (getCumulativeValue()!=null)
			map.put("cumulativeValue", getCumulativeValue());
		if (getName()!=null)
			map.put("name", getName());
		if (getSource()!=null)
			map.put("source", getSource());
		if (getType()!=null)
			map.put("type", getType());
		if (getValue()!=null)
			map.put("value", getValue());
		return map;
	}
	
	/**
	 * For a name "a/b/c" this returns "c" and getActionName returns "a/b"; a name without a slash
	 * is returned whole, with a null action name; a non-null name is expected.
	 */
	public String getShortName() 
	{
		int index = getName().lastIndexOf('/');
		if (index >-1)
			return getName().substring(index+1);
		else
			return getName();
	}

	public String getActionName() 
	{
		int index = getName().lastIndexOf('/');
		if (index >-1)
			return getName().substring(0,index);
		else
			return null;
	}

	public boolean isCore() 
	{
		return getShortName().startsWith("CORE_");
	}

	/**
	 * Matches the type string exactly, case included.
	 */
	public boolean isNumeric() 
	{
		return getType().equals("Integer")
				|| getType().equals("Long");
	}
	
}
