/*
 * Adapts the static Jakarta XML Binding DatatypeConverter to the engine's IDatatypeConverter
 * interface, so callers convert between XML Schema lexical strings and Java values through an
 * instance. Every method passes its argument unchanged to the DatatypeConverter method of the same
 * name and returns that result. Accepted lexical forms, rounding and exceptions on malformed input
 * therefore all come from the library. The class has no fields, so one instance can serve any
 * number of callers.
 */
package com.zenriza.engine.common.xml;

import com.zenriza.engine.core.IDatatypeConverter;

import jakarta.xml.bind.DatatypeConverter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;

public class DatatypeConverterWrapper implements IDatatypeConverter {
	/**
	 * The call goes to parseShort, so the signed xsd:short range applies whatever the parameter
	 * name says; parseInt below likewise parses a signed int.
	 */
	public short parseShort(String lexicalXSDUnsignedShort) {
		return DatatypeConverter.parseShort(lexicalXSDUnsignedShort);
	}

	public int parseInt(String lexicalXSDUnsignedInt) {
		return DatatypeConverter.parseInt(lexicalXSDUnsignedInt);
	}

	public BigInteger parseInteger(String lexicalXSDInteger) {
		return DatatypeConverter.parseInteger(lexicalXSDInteger);
	}

	public String parseString(String lexicalXSDString) {
		return DatatypeConverter.parseString(lexicalXSDString);
	}

	public float parseFloat(String lexicalXSDFloat) {
		return DatatypeConverter.parseFloat(lexicalXSDFloat);
	}

	public byte parseByte(String lexicalXSDByte) {
		return DatatypeConverter.parseByte(lexicalXSDByte);
	}

	/**
	 * Hex parsing reads two characters per byte, so "0A1B" yields a two-byte array.
	 */
	public byte[] parseHexBinary(String lexicalXSDHexBinary) {
		return DatatypeConverter.parseHexBinary(lexicalXSDHexBinary);
	}

	/**
	 * Base64 parsing returns the decoded bytes, so the array is shorter than the lexical string.
	 */
	public byte[] parseBase64Binary(String lexicalXSDBase64Binary) {
		return DatatypeConverter.parseBase64Binary(lexicalXSDBase64Binary);
	}

	public long parseLong(String lexicalXSDLong) {
		return DatatypeConverter.parseLong(lexicalXSDLong);
	}

	public double parseDouble(String lexicalXSDDouble) {
		return DatatypeConverter.parseDouble(lexicalXSDDouble);
	}

	public BigDecimal parseDecimal(String lexicalXSDDecimal) {
		return DatatypeConverter.parseDecimal(lexicalXSDDecimal);
	}

	public Calendar parseTime(String lexicalXSDTime) {
		return DatatypeConverter.parseTime(lexicalXSDTime);
	}

	public boolean parseBoolean(String lexicalXSDBoolean) {
		return DatatypeConverter.parseBoolean(lexicalXSDBoolean);
	}

	public Calendar parseDate(String lexicalXSDDate) {
		return DatatypeConverter.parseDate(lexicalXSDDate);
	}

	public Calendar parseDateTime(String lexicalXSDDateTime) {
		return DatatypeConverter.parseDateTime(lexicalXSDDateTime);
	}

	public String printBoolean(boolean val) {
		return DatatypeConverter.printBoolean(val);
	}

	public String printDateTime(Calendar val) {
		return DatatypeConverter.printDateTime(val);
	}

	public String printDecimal(BigDecimal val) {
		return DatatypeConverter.printDecimal(val);
	}

	public String printDouble(double val) {
		return DatatypeConverter.printDouble(val);
	}

	public String printFloat(float val) {
		return DatatypeConverter.printFloat(val);
	}

	public String printAnySimpleType(String val) {
		return DatatypeConverter.printAnySimpleType(val);
	}

	public String printDate(Calendar val) {
		return DatatypeConverter.printDate(val);
	}

	public String printBase64Binary(byte[] val) {
		return DatatypeConverter.printBase64Binary(val);
	}

	public String printByte(byte val) {
		return DatatypeConverter.printByte(val);
	}

	/**
	 * Hex printing emits two characters per byte, so a three-byte array becomes a six-character
	 * string.
	 */
	public String printHexBinary(byte[] val) {
		return DatatypeConverter.printHexBinary(val);
	}


}
