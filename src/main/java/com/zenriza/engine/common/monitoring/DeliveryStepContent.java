/*
 * Describes one delivery step as a small graph for XML binding with JAXB. Three header attributes
 * identify the session and the step. A list of Step nodes carries each action's label, id, kind,
 * state and two string maps. A list of Link edges joins a source and a target action id with a
 * state. Both lists and both maps start empty, and their getters hand back the live collections,
 * so content is built by adding to what the getters return.
 */
package com.zenriza.engine.common.monitoring;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@XmlRootElement
/**
 * This class holds the structural content of a delivery step: its steps and the links between them.
 * Each step provides accessors to : label, id, isProcess, actionType, state, altIds, properties
 *
 */
public class DeliveryStepContent {

	@XmlAttribute
	private String sessionId;
	@XmlAttribute
	private String stepId;
	@XmlAttribute
	private String stepName;

	public static class Step {
		@XmlAttribute
		String label;
		@XmlAttribute
		String id;
		@XmlAttribute
		boolean isProcess;
		@XmlAttribute
		String actionType;
		@XmlAttribute
		int state;
		@XmlElement
		Map<String, String> altIds = new HashMap<String, String>();
		@XmlElement
		Map<String, String> properties = new HashMap<String, String>();

		public Step(String label, String id, boolean isProcess, String actionType, int state) {
			this.label = label;
			this.id = id;
			this.isProcess = isProcess;
			this.actionType = actionType;
			this.state = state;
		}

		public Step() {
		}

		public String getLabel() {
			return label;
		}

		public String getId() {
			return id;
		}

		public boolean isProcess() {
			return isProcess;
		}

		public String getActionType() {
			return actionType;
		}

		public int getState() {
			return state;
		}

		public Map<String, String> getAltIds() {
			return altIds;
		}

		public Map<String, String> getProperties() {
			return properties;
		}
	}

	public static class Link {
		@XmlAttribute
		String srcActionId;
		@XmlAttribute
		String trgActionId;
		/**
		 * Stays -1 when the no-arg constructor is used and no state attribute is bound.
		 */
		@XmlAttribute
		int state = -1;

		public Link(String srcActionId, String trgActionId, int state) {
			this.srcActionId = srcActionId;
			this.trgActionId = trgActionId;
			this.state = state;
		}

		public Link() {
		}

		public String getSrcActionId() {
			return srcActionId;
		}

		public String getTrgActionId() {
			return trgActionId;
		}

		public int getState() {
			return state;
		}

	}

	@XmlElement
	private List<Step> steps = new ArrayList<DeliveryStepContent.Step>();
	@XmlElement
	private List<Link> links = new ArrayList<DeliveryStepContent.Link>();

	/**
	 * No-arg constructor that JAXB needs for unmarshalling; the header fields stay null until
	 * bound.
	 */
	public DeliveryStepContent() {
	}

	public DeliveryStepContent(String sessionId, String stepId, String stepName) {
		this.sessionId = sessionId;
		this.stepId = stepId;
		this.stepName = stepName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getStepId() {
		return stepId;
	}

	public String getStepName() {
		return stepName;
	}

	/**
	 * Returns the backing list itself, so steps added to it are marshalled with this object.
	 */
	public List<Step> getSteps() {
		return steps;
	}

	public List<Link> getLinks() {
		return links;
	}
}
