/*
 * Turns a delivery XML stream into a text form plus the header attributes of its root delivery
 * element, and hashes that text into a checksum. getTextualDelivery hands XmlUtils.getTextualXml a
 * list of delivery attribute paths and a listener that copies recognised attribute values into a
 * TextualDelivery. computeChecksum wraps the stream in a buffer, takes that text and returns its
 * SHA-1 as hex. Node is a small tree record whose slash-joined path and sorted attributes make up
 * its sort key.
 */
package com.zenriza.engine.common.delivery;

import com.zenriza.engine.common.xml.XmlUtils;

import jakarta.xml.bind.DatatypeConverter;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeliveryBuilderUtil {

	/**
	 * Tree node ordered by its row id, so sorting a list of nodes groups them by path first and
	 * then by their attribute strings.
	 */
	static class Node implements Comparable<Node> {
		String name;

		List<Node> list = new ArrayList<Node>();
		List<String> attributes = new ArrayList<String>();

		String text;
		public Node parent;
		private String path;

		/**
		 * Computes path once, walking from this node up through its parents and stopping at the
		 * first node with a null name. For example, a node named item under a parent named
		 * delivery, whose own parent has no name, gets delivery/item. The parent must be linked
		 * and named before this call, and later renames of ancestors do not update the stored
		 * path.
		 */
		void setName(final String name) {
			this.name = name;
			final StringBuilder sb = new StringBuilder();
			Node current = this;
			while (current != null) {
				if (current.name == null) {
					break;
				}
				// The first name added gets no slash after it; every ancestor name added later
				// carries a trailing slash before what is already built.
				if (sb.length() == 0) {
					sb.insert(0, current.name);
				} else {
					sb.insert(0, current.name + "/");
				}
				current = current.parent;
			}
			path = sb.toString();
		}

		/**
		 * Builds the key as the path followed by each attribute after a space, so path a/b with
		 * attributes y and x gives a/b x y. The sort is in place, so the attributes list stays
		 * reordered after the call. If setName was never called, path is null and the key starts
		 * with the text null.
		 */
		String getRowId() {
			final StringBuilder sb = new StringBuilder();
			sb.append(path);
			if (attributes.size() > 0) {
				Collections.sort(attributes);
				for (final String attribute : attributes) {
					sb.append(" ").append(attribute);
				}
			}

			return sb.toString();
		}

		/**
		 *
		 * {@inheritDoc}.
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(Node o) {
			return this.getRowId().compareTo(o.getRowId());
		}

	}

	/**
	 * Result holder filled by getTextualDelivery: text holds the textual XML, and the other fields
	 * hold delivery attribute values, which stay null when the listener never reports them.
	 */
	public static class TextualDelivery {
		String text;
		String buildDate;
		String buildUser;
		String checksum;
		String checksumVersion;
		String exportDate;
		String exportUser;
		String id;
		String packageId;

		public String getText() {
			return text;
		}

		public String getBuildDate() {
			return buildDate;
		}

		public String getBuildUser() {
			return buildUser;
		}

		public String getChecksum() {
			return checksum;
		}

		public String getChecksumVersion() {
			return checksumVersion;
		}

		public String getExportDate() {
			return exportDate;
		}

		public String getExportUser() {
			return exportUser;
		}

		protected String processId;

		public String getProcessId() {
			return processId;
		}

		public String getId() {
			return id;
		}

		public String getPackageId() {
			return packageId;
		}
	}

	/**
	 * Returns the SHA-1 of the UTF-8 bytes of the textual form as uppercase hex of 40 characters,
	 * two per digest byte. Only text feeds the digest; the attribute fields collected beside it
	 * are not hashed.
	 */
	public static String computeChecksum(final InputStream in) throws Exception {

		final TextualDelivery td = getTextualDelivery(new BufferedInputStream(in));
		final String text = td.text;

		final MessageDigest digest = MessageDigest.getInstance("SHA1");

		final byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
		return DatatypeConverter.printHexBinary(hash);
	}

	/**
	 * The filter lists sixteen delivery attribute paths and is passed to XmlUtils.getTextualXml
	 * together with the listener. The listener reacts to nine of those paths and ignores any other
	 * path it is given.
	 */
	public static TextualDelivery getTextualDelivery(final InputStream is) throws Exception {
		final List<String> filter = new ArrayList<>();
		filter.add("delivery/@id");
		filter.add("delivery/@buildDate");
		filter.add("delivery/@buildUser");
		filter.add("delivery/@checksum");
		filter.add("delivery/@checksumVersion");
		filter.add("delivery/@exportDate");
		filter.add("delivery/@exportUser");
		filter.add("delivery/@packageId");
		filter.add("delivery/@regex");
		filter.add("delivery/@version");
		filter.add("delivery/@processId");
		filter.add("delivery/@description");
		filter.add("delivery/@externalized");
		filter.add("delivery/@configurationCode");
		filter.add("delivery/@allowedScriptErrors");
		filter.add("delivery/@allowedVariableErrors");
		final TextualDelivery td = new TextualDelivery();
		td.text = XmlUtils.getTextualXml(is, filter, new XmlUtils.AttributeListener() {
			@Override
			public void attribute(final String nodePath, final String value) {

				// Matches exact paths only; if the same path is reported twice, the later value
				// overwrites the earlier one.
				if (nodePath.equals("delivery/@id")) {
					td.id = value;
				} else if (nodePath.equals("delivery/@buildDate")) {
					td.buildDate = value;
				} else 	if (nodePath.equals("delivery/@buildUser")) {
					td.buildUser = value;
				} else if (nodePath.equals("delivery/@checksum")) {
					td.checksum = value;
				} else if (nodePath.equals("delivery/@checksumVersion")) {
					td.checksumVersion = value;
				} else if (nodePath.equals("delivery/@exportDate")) {
					td.exportDate = value;
				} else if (nodePath.equals("delivery/@exportUser")) {
					td.exportUser = value;
				} else if (nodePath.equals("delivery/@packageId")) {
					td.packageId = value;
				} else if (nodePath.equals("delivery/@processId")) {
					td.processId = value;
				}
			}
		});

		return td;
	}

}
