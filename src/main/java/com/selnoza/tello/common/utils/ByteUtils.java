/*
 * Static helpers that read little-endian integers of one to four bytes from the start of an array,
 * copy sub-ranges and print bytes as hex; the class extends ByteUtils2. Each reader starts at
 * index 0, so callers slice with copyRange first.
 */
package com.selnoza.tello.common.utils;

public class ByteUtils extends ByteUtils2
{
	/**
	 * type is the width in bytes, and any other value returns 0. Widths 1–3 come back
	 * non-negative; width 4 comes back as a signed int.
	 */
	public static int toIntByType(byte[] bytes, int type)
	{
		if(type == 1)
		{
			return readUint8(bytes);
		}else if(type == 2)
		{
			return readUint16LE(bytes);
		}else if(type == 3)
		{
			return readInt24LE(bytes);
		}else if(type == 4)
		{
			return readInt32LE(bytes);
		}

		return 0;
	}

	public static int readInt32LE(byte[] bytes)
	{
		// {0x01,0,0,0x80} gives 0x80000001, a negative int, since the top byte carries the sign.
		return (bytes[3] & 0xff) << 24 | (bytes[2] & 0xff) << 16 | (bytes[1] & 0xff) << 8 | (bytes[0] & 0xff) << 0;
	}

	public static int readUint8(byte[] bytes)
	{
		int low = bytes [ 0 ] & 0xff;
		return low;
	}

	public static int readUint16LE(byte[] bytes)
	{
		int low = bytes [ 0 ] & 0xff;
		int high = bytes [ 1 ] & 0xff;
		return (high << 8 | low) ;
	}

	public static int readInt16LE(byte[] bytes)
	{
		int low = bytes[0] & 0xff;
		int high = bytes[1] & 0xff;

		// Fills the upper 16 bits with ones: {0xFE,0xFF} gives -2.
		if ( bytes[1] < 0 )
		{
			return 0xffff0000 | high << 8 | low ;
		} else {
			return high << 8 | low;
		}
	}

	public static int readInt24LE(byte[] bytes)
	{
		int low = bytes[0] & 0xff;
		int mid = bytes[1] & 0xff;
		int high = bytes[2] & 0xff;

		return high << 16 | mid << 8 | low;
	}

	public static byte[] copyRange(byte[] source, int start, int size)
	{
		byte[] ret = new byte[size];
		System.arraycopy(source, start, ret, 0, size);

		return ret;
	}

	public static String toHexString(byte[] stream)
	{
		return toHexStringFrom(stream, 0);

	}

	public static String toHexStringFrom(byte[] stream, int start)
	{
		String ret = "";

		if(stream != null && stream.length > 0)
		{
			StringBuilder hexString = new StringBuilder("");

			for (int i = start, len = stream.length; i < len; i++)
			{

				String hexByte = Integer.toHexString(stream[i] & 0xFF);
				if(hexByte.length() < 2)
					hexString.append(0);

				hexString.append(hexByte);
			}

			ret = hexString.toString();
		}

		return ret;
	}

	public static int unsignedByte(byte b)
	{
		if( b < 0 )
			return 256 + b;
		else
			return b;
	}

	public static int unsignedShort(byte b1, byte b2)
	{
		return (b2 & 0xff) << 8 | unsignedByte(b1);
	}

	/**
	 * One bit per byte, least significant first: value 6 with size 4 gives {0,1,1,0}. size must
	 * cover the highest set bit, and must be at least 1 even for value 0.
	 */
	public static byte[] toLittleEndianBits(long value, int size)
	{
		byte[] bytes = new byte[size];

		// Stores one bit per byte, least significant bit first
		int i = 0;
		do {

			bytes[i++] = (byte) (value & 1);
			value = value >>> 1;
		} while (value != 0);

		return bytes;
	}
}
