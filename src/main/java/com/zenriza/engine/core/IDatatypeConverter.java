/*
 * Declares conversions between text and Java values: each parse method turns a string into a typed
 * value, and each print method turns a value back into a string.
 */
package com.zenriza.engine.core;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;

public interface IDatatypeConverter
{
	short parseShort(String lexicalXSDUnsignedShort);

	int parseInt(String lexicalXSDUnsignedInt);

	BigInteger parseInteger(String lexicalXSDInteger);

	String parseString(String lexicalXSDString);

	float parseFloat(String lexicalXSDFloat);

	byte parseByte(String lexicalXSDByte);

	/**
	 * Hex and base64 text both decode to a byte array; printHexBinary and printBase64Binary give
	 * the reverse.
	 */
	byte[] parseHexBinary(String lexicalXSDHexBinary);

	byte[] parseBase64Binary(String lexicalXSDBase64Binary);

	long parseLong(String lexicalXSDLong);

	double parseDouble(String lexicalXSDDouble);

	BigDecimal parseDecimal(String lexicalXSDDecimal);

	/**
	 * Time, date and date-time text are all returned as a Calendar.
	 */
	Calendar parseTime(String lexicalXSDTime);

	boolean parseBoolean(String lexicalXSDBoolean);

	Calendar parseDate(String lexicalXSDDate);

	Calendar parseDateTime(String lexicalXSDDateTime);

	String printBoolean(boolean val);

	String printDateTime(Calendar val);

	String printDecimal(BigDecimal val);

	String printDouble(double val);

	String printFloat(float val);

	String printAnySimpleType(String val);

	String printDate(Calendar val);

	String printBase64Binary(byte[] val);

	String printByte(byte val);

	String printHexBinary(byte[] val);
}
